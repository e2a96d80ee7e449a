/*
 * Parses a successful HTTP body as a ResponseEnvelope and passes its status code and nested result
 * to the subclass through onFirmwareUpdate. A body that yields no envelope goes to onFailure
 * instead.
 */
package com.brarera.iqos.helpers.webservices.firmware;

import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.brarera.iqos.helpers.webservices.firmware.response.ResponseEnvelope;
import com.brarera.iqos.helpers.webservices.firmware.response.ResultResponse;

public abstract class FirmwareUpdateCallback extends BaseCallback {
    public abstract void onFirmwareUpdate(int statusCode, ResultResponse resultResponse);

    @Override
    public void onSuccess(String responseBody, int statusCode) {
        super.onSuccess(responseBody, statusCode);
        ResponseEnvelope response = JsonUtils.fromJson(responseBody, ResponseEnvelope.class);
        if (response != null) {
            // The code passed on is the envelope's ResponseStatusCode, not the HTTP status.
            // getStatusCode returns Integer and is unboxed to int here, so that key must be
            // present.
            onFirmwareUpdate(response.getStatusCode(), response.getResultResponse());
        } else {
            onFailure(new Exception("Can`t parse json"));
        }
    }
}
