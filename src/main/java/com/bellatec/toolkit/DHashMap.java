package com.bellatec.toolkit;

import java.util.HashMap;

/**
 * HashMap whose get returns a default value for a key it does not hold.
 */
public class DHashMap<K, V> extends HashMap<K, V> {
    private V defaultValue;

    public DHashMap() {
    }

    public DHashMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        // A key stored with a null value yields null, not the default.
        return containsKey(key) ? super.get(key) : defaultValue;
    }
}
