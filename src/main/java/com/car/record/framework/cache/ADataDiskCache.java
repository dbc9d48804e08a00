/*
 * Abstract contract for a keyed disk cache of response text, with a last-modified date and a
 * validity flag; validCaches is one process-wide map that implementations use to mark current
 * files.
 */
package com.car.record.framework.cache;

import java.util.HashMap;

public abstract class ADataDiskCache {

    public final static HashMap<String, Boolean> validCaches = new HashMap<String, Boolean>();

    String cacheKey;

    ADataDiskCache(String key) {
        this.cacheKey = key;
    }

    abstract String getFileName();

    public abstract void write(String content);

    public abstract String read();

    public abstract void setLastModified(String lastModified);

    public abstract String getLastModified();

    public abstract boolean isValid();

    public abstract void markValid();
}
