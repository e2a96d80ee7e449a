/*
 * Binds a FAQ tile to its category map and turns a tap into a navigation event. A category with
 * faq_section opens the questions screen for that section. Otherwise section_link names the
 * target, and a tile with neither does nothing on tap.
 */
package com.brarera.iqos.main.fragments.faq.tile;

import android.os.Bundle;
import android.view.View;

import com.brarera.iqos.helpers.config.ObjectUtils;
import com.brarera.iqos.presenter.BasePresenter;

import java.util.Map;

public class FaqTilePresenterImpl extends BasePresenter<FaqTileView> implements FaqTilePresenter {

  public FaqTilePresenterImpl(FaqTileView view) {
    super(view);
  }

  private void openSection(Map sectionMap, View view) {
    Bundle args = getView().getArguments();
    String sectionName = ObjectUtils.castTo(sectionMap.get("faq_section"), String.class);
    String sectionLink;
    if (sectionName != null) {
      sectionLink = "FAQ_CATEGORY";
      // A new bundle is made only when the tile has no arguments.
      if (args == null) {
        args = new Bundle();
      }
      args.putString("ARG_SECTION", sectionName);
    } else {
      sectionLink = ObjectUtils.castTo(sectionMap.get("section_link"), String.class);
    }
    if (sectionLink != null) {
      sendEvent(sectionLink, null, args);
    }
  }

  @Override
  public void bindTile() {
    Bundle args = getView().getArguments();
    if (args != null) {
      Map sectionMap = (Map) args.getSerializable("CONFIG_MAP");
      if (sectionMap != null) {
        getView().getTitleView().setControlMap(sectionMap);
        getView().getIconDescription().setMap(sectionMap);

        // The listener captures this tile's map, so each rebind replaces it with the current
        // category's.
        getView().getTitleView().setOnClickListener((v) -> {
          openSection(sectionMap, v);
        });
      }
    }
  }
}
