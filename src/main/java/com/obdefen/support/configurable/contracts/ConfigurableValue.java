/*
 * A validatable field whose value can be written as well as read.
 */
package com.obdefen.support.configurable.contracts;

public interface ConfigurableValue extends ValidatableField {
    void setValue(Object value);

    @Override
    Object getValue();
}
