// Stand-in for Fetch2's com.tonyodev.fetch2core.Extras (tonyofrancis/Fetch): the string key/value
// pairs a Request carries and its Download keeps.
package com.tonyodev.fetch2core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Extras {

    protected final Map<String, String> data;

    public Extras(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getMap() {
        return Collections.unmodifiableMap(data);
    }

    public String getString(String key, String defaultValue) {
        String value = data.get(key);
        return value != null ? value : defaultValue;
    }

    /** A copy: changing it leaves these extras unchanged. */
    public MutableExtras toMutableExtras() {
        return new MutableExtras(new LinkedHashMap<>(data));
    }
}
