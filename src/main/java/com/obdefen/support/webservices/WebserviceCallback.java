package com.obdefen.support.webservices;

/**
 * Receives the outcome of one webservice call: a 2xx body, an error body with its status code, or
 * an exception when no response arrived.
 */
public interface WebserviceCallback {

    void onSuccess(String content, int code);

    void onErrorResponse(String content, int code);

    void onFailure(Exception e);

    /**
     * Other name of onFailure(Exception), kept for callbacks written against it.
     */
    default void onError(Exception e) {
        onFailure(e);
    }

    /**
     * Other name of onErrorResponse, kept for callbacks written against it.
     */
    default void onFailure(String content, int code) {
        onErrorResponse(content, code);
    }

    /**
     * A download's outcome: the path of the received file, or null with the status code when none
     * arrived.
     */
    default void onResult(String file, int code) {
        if (file != null) {
            onSuccess(file, code);
        } else {
            onErrorResponse(null, code);
        }
    }
}
