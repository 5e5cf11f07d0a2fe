/*
 * Signals that a sheet has stored the user's choice in the session order and been hidden.
 */
package com.norterix.bottomsheet.controller;

public interface SheetCompletionListener {
    void onComplete();
}
