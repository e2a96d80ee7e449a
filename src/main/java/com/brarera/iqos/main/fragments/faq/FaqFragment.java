/*
 * Shows the FAQ screen as a two-column grid of category tiles with an optional contact-us block,
 * and leaves the loading to a presenter that reads the views back through the getters.
 * onCreateView binds the views first, then may ask for the footer, then asks the presenter to
 * load. The presenter remembers a footer request, so this order puts the footer into the adapter
 * it builds.
 */
package com.brarera.iqos.main.fragments.faq;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import com.obdefen.support.configurable.views.ConfigurableLinearLayout;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class FaqFragment extends BaseFragment implements FaqView {

  private RecyclerView recyclerView;

  /**
   * Created at field initialisation with this fragment as its view, but loadContent only reaches
   * the views after onCreateView has bound them.
   */
  private FaqPresenter presenter = new FaqPresenterImpl(this);

  private ConfigurableLinearLayout contactUsSection;

  public FaqFragment() {
    // This name keys the config section read below and again by the presenter's adapter.
    screenName = "FAQ";
  }

  @Override
  public void showFooter() {
    presenter.showFooter();
  }

  @Override
  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @Override
  public ConfigurableLinearLayout getContactUsSection() {
    return contactUsSection;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.faq_category, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    contactUsSection = (ConfigurableLinearLayout) view.findViewById(R.id.contact_us_section);
    // The health warning sits after the tiles when the section places it at the content's bottom.
    Map<String, Object> section = ConfigManager.getInstance().getPopupSection(screenName);
    // A missing section or any hw_mode other than content_bottom leaves the footer off.
    if (section != null && "content_bottom".equals(ObjectUtils.toMap(section.get("HW")).get("hw_mode"))) {
      showFooter();
    }
    presenter.loadContent();
    return view;
  }

}
