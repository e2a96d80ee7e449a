/*
 * Accepts new text to show while keeping the target's configured styling.
 */
package com.obdefen.support.configurable.contracts;

public interface StyledTextTarget {
    void setTextSaveStyle(CharSequence text);
}
