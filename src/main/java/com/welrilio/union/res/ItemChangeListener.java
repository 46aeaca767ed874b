/*
 * Single-method callback through which a web view reports its page's query state.
 */
package com.welrilio.union.res;

/**
 * Told by a web view whether the page it loaded has a query ("?" in the URL: 1, else 0).
 */
@FunctionalInterface
public interface ItemChangeListener {
    void change(int state);
}
