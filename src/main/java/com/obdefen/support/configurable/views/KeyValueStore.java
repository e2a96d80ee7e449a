/*
 * Contract for reading and writing arbitrary objects by string key.
 */
package com.obdefen.support.configurable.views;

public interface KeyValueStore {
	Object getValue(String key);
	void setValue(String key, Object value);
}
