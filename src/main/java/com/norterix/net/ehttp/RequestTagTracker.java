package com.norterix.net.ehttp;

/**
 * Keeps the tags of the requests in flight for one host, so they can be cancelled together.
 */
public interface RequestTagTracker {
    void addTag(String tag);

    void removeTag(String tag);
}
