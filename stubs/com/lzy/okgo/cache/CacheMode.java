// Stand-in for OkGo's cache mode (obfuscated e.p.a.c.b); the stand-in never caches.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
