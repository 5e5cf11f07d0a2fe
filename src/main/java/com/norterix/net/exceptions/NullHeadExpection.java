/*
 * A checked exception that only carries a message to Exception.
 */
package com.norterix.net.exceptions;

public class NullHeadExpection extends Exception {
    public NullHeadExpection(String message) {
        super(message);
    }
}
