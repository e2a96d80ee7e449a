/*
 * Gson holder for a service error whose message text sits in a nested value object.
 */
package com.obdefen.support.webservices.error;

import com.google.gson.annotations.SerializedName;

class ServiceError {

    @SerializedName("message")
    private ErrorValue message;

    String getMessage() {
        return message == null ? null : message.getValue();
    }
}
