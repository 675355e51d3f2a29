/*
 * Checked exception carrying a failure message, passed to RequestCallback.onError.
 */
package com.elvatix.library.network.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
