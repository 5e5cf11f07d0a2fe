// Stand-in for ConvenientBanner (not served by Maven Central): only the members this app calls.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for each page.
 */
public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
