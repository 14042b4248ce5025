// Stand-in for Fetch2's com.tonyodev.fetch2core.MutableExtras (tonyofrancis/Fetch).
package com.tonyodev.fetch2core;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableExtras extends Extras {

    public MutableExtras() {
        this(new LinkedHashMap<>());
    }

    public MutableExtras(Map<String, String> data) {
        super(data);
    }

    /**
     * Fetch2's MutableExtras also has putLong and putBoolean.
     */
    public void putString(String key, String value) {
        data.put(key, value);
    }
}
