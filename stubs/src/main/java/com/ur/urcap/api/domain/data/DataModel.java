// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.domain.data;

/**
 * A typed get returns the stored value when it is of that type or converts to it, else the
 * default.
 */
public interface DataModel {
    void set(String key, int value);

    void set(String key, boolean value);

    void set(String key, String value);

    void set(String key, String[] value);

    int get(String key, int defaultValue);

    boolean get(String key, boolean defaultValue);

    String get(String key, String defaultValue);

    String[] get(String key, String[] defaultValue);

    boolean isSet(String key);

    void remove(String key);
}
