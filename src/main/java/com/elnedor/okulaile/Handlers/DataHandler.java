/*
 * A pair of callbacks through which a request task hands back either the parsed response or an
 * error message.
 */
package com.elnedor.okulaile.Handlers;

public interface DataHandler<T> {
    void onSuccess(T response);

    void onFailure(String error);
}
