/*
 * A checked exception that only carries a message to Exception.
 */
package com.norterix.net.exceptions;

public class NullResponseException extends Exception {
    public NullResponseException(String message) {
        super(message);
    }
}
