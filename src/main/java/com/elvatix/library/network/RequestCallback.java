/*
 * Result handler for NetworkClient.get, called on the main thread.
 */
package com.elvatix.library.network;

import com.elvatix.library.network.volley.VolleyError;

public interface RequestCallback<T> {

    void onSuccess(T response);

    void onError(VolleyError error);
}
