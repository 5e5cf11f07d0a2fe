/*
 * A checked exception that only carries a message to Exception.
 */
package com.norterix.net.exceptions;

public class ApiCodeException extends Exception {
    public ApiCodeException(String message) {
        super(message);
    }
}
