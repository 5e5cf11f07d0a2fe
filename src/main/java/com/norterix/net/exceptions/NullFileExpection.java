/*
 * A checked exception that only carries a message to Exception.
 */
package com.norterix.net.exceptions;

public class NullFileExpection extends Exception {
    public NullFileExpection(String message) {
        super(message);
    }
}
