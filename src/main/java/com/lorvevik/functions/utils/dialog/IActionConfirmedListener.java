/*
 * A single callback invoked when an action has been confirmed.
 */
package com.lorvevik.functions.utils.dialog;

public interface IActionConfirmedListener {
    void actionConfirmed();
}
