/*
 * Result of checking one named config screen: its key differences and whether it loaded.
 */
package com.brarera.iqos.helpers.screen;

import java.util.List;

public interface Screen {

    List<String> getUnexpectedKeys();

    List<String> getMissingKeys();

    List<String> getMismatchedKeys();

    String getScreenName();

    boolean isLoaded();
}
