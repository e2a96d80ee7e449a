/*
 * A single trigger that fills a view from its arguments.
 */
package com.brarera.iqos.main.fragments.smallvideo;

public interface ContentLoader {

    void load();
}
