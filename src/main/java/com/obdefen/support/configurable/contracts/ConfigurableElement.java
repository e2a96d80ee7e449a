/*
 * Contract for views that are configured by section and report the parameters used to look up
 * their configuration.
 */
package com.obdefen.support.configurable.contracts;

import java.util.HashMap;

public interface ConfigurableElement {
    void setSection(String section);

    void setReversed(Boolean reversed);

    String getSection();

    HashMap<String, String> getConfigParams();
}
