/*
 * Builds an authenticated GET request to the consumer service's ProductDiagnostic endpoint for one
 * device error log entry. The constructor works out the device's codentify and consumer
 * identifiers, either from a device passed in or from the device attached to the entry. It also
 * stores the entry's error code and the current language from settings. createParams later turns
 * these fields into query parameters, and no body or custom headers are sent.
 */
package com.brarera.iqos.helpers.webservices.diagnostic;

import android.content.Context;

import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.ErrorLogEntry;
import com.brarera.iqos.reader.storage.device.HolderDevice;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;

import java.util.HashMap;
import java.util.Map;

public class ProductDiagnosticRequest extends AuthWebService {

    /**
     * Set in the constructor; stays null when neither the passed device nor the entry's device
     * supplies it.
     */
    private String consumerCodentifyId;
    private String consumerId;
    private String deviceErrorCode;
    private String language;

    /**
     * Passes no device, so both identifiers are taken from the entry itself.
     */
    public ProductDiagnosticRequest(ErrorLogEntry entry, final WebserviceCallback callback, Context context) {
        this(entry, null, callback, context);
    }

    public ProductDiagnosticRequest(ErrorLogEntry entry, DeviceInfo deviceInfo, final WebserviceCallback callback, Context context) {
        // buildRequest must be static because it runs inside the super call, before any field of
        // this instance is set.
        super(buildRequest(), callback, context);

        if (deviceInfo != null) {
            // A DeviceInfo that is neither a charger nor a holder leaves consumerId null but still
            // supplies the codentify id on the next branch's last line.
            if (deviceInfo instanceof ChargerDevice) {
                consumerId = ((ChargerDevice) deviceInfo).getConsumerId();
            } else if (deviceInfo instanceof HolderDevice) {
                consumerId = ((HolderDevice) deviceInfo).getConsumerId();
            }
            consumerCodentifyId = deviceInfo.getCodeIdentify();

        } else {
            // No device given: take it from the error entry
            if (entry.isHolderError()) {
                // Used when the entry reports a holder error; a null holder leaves both
                // identifiers null.
                HolderDevice holder = entry.getHolderDevice();
                if (holder != null) {
                    consumerCodentifyId = holder.getCodeIdentify();
                    consumerId = holder.getConsumerId();
                }
            } else {
                // Any entry that is not a holder error is looked up as a charger error, with the
                // same null handling.
                ChargerDevice charger = entry.getChargerDevice();
                if (charger != null) {
                    consumerCodentifyId = charger.getCodeIdentify();
                    consumerId = charger.getConsumerId();
                }
            }
        }

        deviceErrorCode = entry.getQureDr();
        // The language is read once, when the request is built, so a settings change afterwards
        // does not reach this request.
        language = SettingsStore.getInstance().getLanguage();
    }

    private static RequestConfig buildRequest() {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.GET)
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ProductDiagnostic")
                .withSecure(true).build();
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        // HashMap accepts null values, so an identifier that was never resolved is still put under
        // its key as null.
        params.put("CodentifyID", consumerCodentifyId);
        params.put("DeviceErrorCode", deviceErrorCode);
        params.put("Language", language);

        // ConsumerID is added only in retail builds; other builds send just the three keys above.
        if (BuildFlags.isRetail()) {
            params.put("ConsumerID", consumerId);
        }

        return params;
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }
}
