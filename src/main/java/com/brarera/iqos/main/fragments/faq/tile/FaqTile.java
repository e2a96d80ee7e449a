/*
 * A grid tile section that shows an icon and its description for one FAQ category. The adapter
 * creates it and then hands it the category map through setArguments. That call makes the
 * presenter bind the map and a click handler to the views made in createView.
 */
package com.brarera.iqos.main.fragments.faq.tile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obdefen.support.configurable.views.ConfigurableImageView;
import com.obdefen.support.configurable.views.ConfigurableTextView;
import com.brarera.iqos.sections.SectionFragment;
import com.brarera.store.PMIAPPM05578.R;

public class FaqTile extends SectionFragment implements FaqTileView {

  /**
   * The presenter holds this tile as its view and reads the arguments and views back through it.
   */
  private FaqTilePresenter presenter = new FaqTilePresenterImpl(this);

  private ConfigurableImageView icon;

  private ConfigurableTextView iconDescription;

  public FaqTile(FragmentActivity fragmentManager, ViewGroup container) {
    super(fragmentManager, container);
  }

  @Override
  protected View createView() {
    View tile = activity.getLayoutInflater().inflate(R.layout.faq_tile, container, false);
    icon = (ConfigurableImageView) tile.findViewById(R.id.tile_icon);
    iconDescription = (ConfigurableTextView) tile.findViewById(R.id.tile_icon_description);
    return tile;
  }

  @Override
  public void setArguments(Bundle args) {
    // Binding runs on every call, so a recycled tile is rebound with the new category's map.
    super.setArguments(args);
    presenter.bindTile();
  }

  @Override
  protected void initContent() {
  }

  @Override
  protected String getDefaultSectionName() {
    return null;
  }

  /**
   * The icon serves as the title view; the presenter sets the control map and the click handler on
   * it.
   */
  @Override
  public ConfigurableImageView getTitleView() {
    return icon;
  }

  @Override
  public ConfigurableTextView getIconDescription() {
    return iconDescription;
  }
}
