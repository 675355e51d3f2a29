/*
 * Result of SDK init: success, or failure with a message.
 */
package com.elvatix.adunion.listener;

public interface OnAuInitListener {

    void onSucceed();

    void onFailed(String message);
}
