// Stand-in for the platform's hidden com.android.internal.util.Predicate (Fresco 0.12.0 uses it; SDK 35, the Robolectric host here, no longer has it): only the member Fresco calls.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
