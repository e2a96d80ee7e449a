/*
 * Builds an authenticated POST to ConsumerProductsAsync that registers one device, with a 7500 ms
 * timeout. The constructor has a side effect: it sets the device's status to REGISTERING and
 * persists that status before the request is ever executed. The request sends the device serial
 * number, plus a consumer id when one is given, and a "c" header read from ConfigStore.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest.HttpMethod;
import com.obdefen.support.webservices.WebserviceCallback;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.http.RequestConfig.RequestConfigBuilder;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.reader.storage.charger.ChargerDeviceRepository;
import com.brarera.iqos.reader.storage.charger.HolderDeviceDao;
import com.brarera.iqos.reader.storage.device.ChargerDevice;
import com.brarera.iqos.reader.storage.device.DeviceInfo;
import com.brarera.iqos.reader.storage.device.DeviceInfo.RegistrationStatus;
import com.brarera.iqos.reader.storage.device.HolderDevice;

import java.util.HashMap;
import java.util.Map;

public class ConsumerRegisterRequest extends AuthWebService {

    private final String deviceSerialNumber;
    private final String codentifyId;
    private final String consumerId;

    public ConsumerRegisterRequest(DeviceInfo device, WebserviceCallback callback, Context context) {
        // Passing a null consumer id means createParams sends no consumerID parameter.
        this(null, device, callback, context);
    }

    public ConsumerRegisterRequest(String consumerId, DeviceInfo device, WebserviceCallback callback, Context context) {
        super(createConfig(), callback, context);
        device.setStatus(RegistrationStatus.REGISTERING);
        // Precondition: the device must be a ChargerDevice or a HolderDevice, because any other
        // DeviceInfo subtype fails the cast below.
        if (device instanceof ChargerDevice) {
            ChargerDeviceRepository.getInstance().updateStatusOf((ChargerDevice) device);
        } else {
            // persist the new status of this device
            HolderDeviceDao.getInstance().updateStatus((HolderDevice) device);
        }
        codentifyId = device.getCodeIdentify();
        deviceSerialNumber = device.getSerialNumber();
        this.consumerId = consumerId;
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The header value comes from ConfigStore, whatever consumerId was passed to the
        // constructor.
        headers.put("c", ConfigStore.getInstance().getConsumerId());
        return headers;
    }

    @Override
    protected Object createBody() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> result = new HashMap<>();

        // DeviceSerialNumber is always put, unlike consumerID, which is added only when non-null
        // and non-empty.
        result.put("DeviceSerialNumber", deviceSerialNumber);
        if (consumerId != null && !consumerId.isEmpty()) {
            result.put("consumerID", consumerId);
        }

        return result;
    }

    private static RequestConfig createConfig() {
        // The products and status requests set no timeout on their builder, while this one sets
        // 7500 ms.
        return new RequestConfigBuilder()
                .withMethod(HttpMethod.POST)
                .withServiceType(ServiceType.CONSUMER)
                .withRelativeUrl("ConsumerProductsAsync")
                .withTimeoutMillis(7500)
                .withSecure(true)
                .build();
    }
}
