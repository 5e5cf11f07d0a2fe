/*
 * Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco 0.12.0
 * uses and SDK 35 (the Robolectric host here) no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
