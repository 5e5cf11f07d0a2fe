package com.norterix.entity.model;

/**
 * Tracking values of a page, built by BaseEplusUtils and handed to EPlusTracker.
 */
public class BaseEplus {
}
