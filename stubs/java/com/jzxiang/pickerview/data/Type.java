// Stand-in for pickerview (a fork, not served by Maven Central): only the members this app calls.
package com.jzxiang.pickerview.data;

/**
 * YEAR: one column (the first adapter); YEAR_MONTH: two columns (first and second adapter).
 */
public enum Type {
    YEAR, YEAR_MONTH
}
