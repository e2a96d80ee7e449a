/*
 * Contract for binding a tile's config map to its views.
 */
package com.brarera.iqos.main.fragments.faq.tile;

public interface FaqTilePresenter {
	void bindTile();
}
