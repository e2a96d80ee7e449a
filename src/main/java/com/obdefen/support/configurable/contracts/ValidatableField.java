/*
 * Form field that reports its validity, key and value, and takes a listener for validity updates.
 */
package com.obdefen.support.configurable.contracts;

public interface ValidatableField {
    void setValidationChangeListener(ValidationListener listener);

    boolean isValid();

    String getKey();

    Object getValue();
}
