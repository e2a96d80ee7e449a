/*
 * Builds the FAQ category grid, where a RecyclerView adapter turns configured categories into
 * tiles and may add a trailing footer section built by SectionFactory. A footer request can come
 * before or after loadContent, and the footerRequested flag carries it so that a newly built
 * adapter still gets it. Each bound tile receives its category map as a serialized argument. The
 * contact-us block is shown or hidden from a config flag.
 */
package com.brarera.iqos.main.fragments.faq;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.main.fragments.faq.tile.FaqTile;
import com.brarera.iqos.presenter.BasePresenter;
import com.brarera.iqos.sections.Section;
import com.brarera.iqos.sections.SectionFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FaqPresenterImpl extends BasePresenter<FaqView> implements FaqPresenter {

  /**
   * Set by showFooter and kept so that an adapter created later in loadContent also shows the
   * footer.
   */
  private boolean footerRequested;

  private FaqCategoryAdapter adapter;

  FaqPresenterImpl(FaqView view) {
    super(view);
  }

  @Override
  public void loadContent() {
    GridLayoutManager mLayoutManager = new GridLayoutManager(currentActivity(), 2);
    adapter = new FaqCategoryAdapter(getView().getScreenName(), currentActivity());
    // A request made before this call is applied here, and one made afterwards goes straight to
    // the adapter through showFooter.
    if (footerRequested) {
      adapter.showFooter();
    }
    getView().getRecyclerView().setAdapter(adapter);
    getView().getRecyclerView().setLayoutManager(mLayoutManager);
    // The block is visible only when the nested FAQ_CONTACT flag is true, and otherwise GONE so
    // that it takes no layout space.
    boolean contactUsPresence = ConfigManager.getInstance()
        .isNestedTrue("FAQ_CONTACT", "FAQ_CONTACT_PRESENCE");
    getView().getContactUsSection().setVisibility(contactUsPresence ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showFooter() {
    footerRequested = true;
    // Before loadContent there is no adapter yet, so only the flag is kept.
    if (adapter != null) {
      adapter.showFooter();
    }
  }

  private static class FaqCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    FragmentActivity fragmentManager;

    List<LinkedTreeMap> categories;

    /**
     * Config entries match these keys by index: entry 0 needs FAQ_DEVICE, entry 1 needs FAQ_APP,
     * and any entry at index 2 or later is dropped.
     */
    private String[] categoryKeys = { "FAQ_DEVICE", "FAQ_APP" };

    private boolean footerShown = false;

    FaqCategoryAdapter(String screenName, FragmentActivity fragmentManager) {
      this.fragmentManager = fragmentManager;
      ConfigManager cm = ConfigManager.getInstance();
      Map<String, Object> map = cm.getPopupSection(screenName);
      categories = new ArrayList<>();
      // With no section the category list stays empty, so the grid holds only the footer if one
      // was requested.
      if (map == null) {
        return;
      }
      List<LinkedTreeMap> list = ObjectUtils.toList(map.get("CATEGORIES_LIST"), LinkedTreeMap.class);
      // Only categories whose section is configured are shown
      for (int i = 0; i < list.size(); i++) {
        // For example, with three entries and only FAQ_APP configured, just entry 1 is kept, and
        // it becomes position 0 in categories.
        if (i < categoryKeys.length && cm.getSectionMap(categoryKeys[i]) != null) {
          categories.add(list.get(i));
        }
      }
    }

    void showFooter() {
      footerShown = true;
    }

    @Override
    public int getItemCount() {
      int size = categories.size();
      // When the footer is on it adds one slot after the categories, so two categories give a
      // count of three.
      if (footerShown) {
        size++;
      }
      return size;
    }

    @Override
    public int getItemViewType(int position) {
      // The last item is the footer section when it is shown
      if (footerShown && getItemCount() < position + 2) {
        // The test getItemCount() < position + 2 holds only for the last slot: with a count of 3,
        // position 2 gives 3 < 4 (true) while position 1 gives 3 < 3 (false).
        return SectionFactory.getSectionCode("content_bottom");
      }
      // -1 marks a category tile, which onCreateViewHolder builds as a FaqTile.
      return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The footer slot has no entry in categories, so binding stops here before categories.get
      // would run past the end of the list.
      if (footerShown && getItemCount() < position + 2)
        return;
      Map categoryMap = categories.get(position);
      Bundle args = new Bundle();
      // The category map travels as a Serializable, and setArguments on the tile then starts its
      // binding.
      args.putSerializable("CONFIG_MAP", (Serializable) categoryMap);
      FaqCategoryViewHolder vh = (FaqCategoryViewHolder) holder;
      vh.tileView.setArguments(args);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Section tileView;
      // Any other type is the footer code from getItemViewType, which SectionFactory turns into a
      // section.
      if (viewType == -1) {
        tileView = new FaqTile(fragmentManager, parent);
      } else {
        SectionFactory factory = new SectionFactory(fragmentManager, parent);
        tileView = factory.createSection(viewType);
      }
      return new FaqCategoryViewHolder(tileView);
    }
  }

  /**
   * Keeps the Section so that binding can pass arguments to it, while the RecyclerView holds its
   * root view.
   */
  private static class FaqCategoryViewHolder extends RecyclerView.ViewHolder {
    private final Section tileView;

    public FaqCategoryViewHolder(Section itemView) {
      super(itemView.getView());
      tileView = itemView;
    }
  }
}
