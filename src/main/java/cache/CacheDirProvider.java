/*
 * Bare holder of one public, mutable Context reference.
 */
package cache;

import android.content.Context;

/** Gives the network cache of network.cache.CacheStore its context. */
public class CacheDirProvider {
    public Context context;
}
