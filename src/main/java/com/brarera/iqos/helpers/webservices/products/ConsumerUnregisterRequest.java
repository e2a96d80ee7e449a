/*
 * Builds an authenticated DELETE to ConsumerProductsAsync that unregisters one device. The
 * device's identifiers are captured at construction. createParams then picks ProductID or
 * codentifyid to identify the device and adds ConsumerID when present. The headers carry a
 * consumer id and the selected country code.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest.HttpMethod;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.http.RequestConfig.RequestConfigBuilder;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class ConsumerUnregisterRequest extends AuthWebService {

    private final String productId;
    private final String consumerId;
    private final String codentifyId;
    private final DeviceInfo storedItem;

    public ConsumerUnregisterRequest(DeviceInfo device, WebserviceCallback callback, Context context) {
        // The argument order is device first, then consumer id, which is the reverse of
        // ConsumerRegisterRequest.
        this(device, null, callback, context);
    }

    public ConsumerUnregisterRequest(DeviceInfo device, String consumerId, WebserviceCallback
            callback, Context context) {
        super(createConfig(), callback, context);
        productId = device.getProductId();
        codentifyId = device.getCodeIdentify();
        storedItem = device;
        this.consumerId = consumerId;
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        HashMap<String, String> result = new HashMap<>();

        String key;
        String value;
        // A ChargerDevice with product id "P1" sends ProductID=P1. A HolderDevice, or a charger
        // whose product id is null, sends codentifyid with the stored codentify id, even if that
        // id is null.
        if (productId != null && storedItem instanceof ChargerDevice) {
            key = "ProductID";
            value = productId;
        } else {
            key = "codentifyid";
            value = codentifyId;
        }

        result.put(key, value);
        if (consumerId != null && !consumerId.isEmpty()) {
            // The key here is "ConsumerID", while the register and products requests use
            // "consumerID".
            result.put("ConsumerID", consumerId);
        }
        return result;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        Map<String, String> headers = new HashMap<>();
        // getConsumerID is inherited from a superclass.
        headers.put("c", getConsumerID());
        String isoCode = SettingsStore.getInstance().getSelectedCountryIso();
        // When no country has been selected, the "m" header falls back to a fixed literal code.
        if (isoCode == null) {
            isoCode = "PMI";
        }
        headers.put("m", isoCode);
        return headers;
    }

    private static RequestConfig createConfig() {
        return new RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerProductsAsync")
                .withMethod(HttpMethod.DELETE)
                .withSecure(true)
                .build();
    }
}
