/*
 * Shows the questions of one FAQ category under a title inside a scroll view, with a back arrow in
 * the toolbar. The presenter reads the fragment's arguments and fills the title and list through
 * the getters, so the views are bound before loadQuestions runs. The scroll offset is saved on
 * pause and restored on resume.
 */
package com.brarera.iqos.main.fragments.faq.questions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.main.activities.main.navigation.NonScrollListView;
import com.brarera.iqos.main.fragments.BaseFragment;
import com.brarera.store.PMIAPPM05578.R;

public class FaqQuestionsFragment extends BaseFragment implements FaqQuestionsView {

  private ScrollView scrollView;

  private ConfigurableTextView title;

  private NonScrollListView listView;

  /**
   * Vertical offset saved in onPause; it lives only in this field, not in saved instance state.
   */
  private int scrollPosition;

  FaqQuestionsPresenter presenter = new FaqQuestionsPresenterImpl(this);

  public FaqQuestionsFragment() {
    screenName = "FAQ_CATEGORY";
  }

  /**
   * Back navigation goes through the activity; once the fragment is detached, getActivity returns
   * null and the click does nothing.
   */
  private void goBack(View view) {
    Activity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  @Override
  public ConfigurableTextView getTitle() {
    return title;
  }

  @Override
  public ListView getListView() {
    return listView;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_faq_questions, container, false);
    scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view);
    title = (ConfigurableTextView) contentView.findViewById(R.id.faq_category_title);
    listView = (NonScrollListView) contentView.findViewById(R.id.list_view);

    // The arguments may be null, and the presenter then falls back to its default section and
    // list.
    presenter.loadQuestions(getArguments());

    setNavigationIcon(R.drawable.back);
    setNavigationClickListener((View view) -> goBack(view));
    showToolbarMenu(false);
    return contentView;
  }
  
  @Override
  public void onPause() {
    super.onPause();
    scrollPosition = scrollView.getScrollY();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Posted so that the scroll runs after layout, when the content has its full height to scroll
    // within.
    scrollView.post(() -> scrollView.scrollTo(0, scrollPosition));
  }

}
