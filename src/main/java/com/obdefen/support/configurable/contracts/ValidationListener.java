/*
 * Callback that receives a field's validity each time the field checks it.
 */
package com.obdefen.support.configurable.contracts;

public interface ValidationListener {
    void validationChanged(boolean isValid);
}
