/*
 * Stand-in for OkGo's cache modes (com.lzy.okgo.cache.CacheMode): this app asks for no cache, and
 * the stand-in caches nothing.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
