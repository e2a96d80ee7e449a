/*
 * Asks a gateway which firmware updates exist for one device, through a single POST to its
 * FirmwareUpdateGateway path on the consumer service. The request settings are fixed at
 * construction: secure when an auth token is stored at that moment, cacheable otherwise. The body
 * carries the device's serial number and current software revision, both read from the DeviceInfo
 * storage, and the request adds no custom headers or parameters. Replies reach a
 * FirmwareUpdateCallback.
 */
package com.brarera.iqos.helpers.webservices.firmware;

import android.content.Context;

import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.firmware.request.ActionRequest;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.reader.storage.device.DeviceInfo;

import java.util.Map;

public class FirmwareUpdateService extends AuthWebService {
    private DeviceInfo storage;

    public FirmwareUpdateService(DeviceInfo storage, FirmwareUpdateCallback callback, Context context) {
        // buildRequestConfig has to be static because it runs inside the super call, before
        // storage is assigned.
        super(buildRequestConfig(), callback, context);
        this.storage = storage;
    }

    private static RequestConfig buildRequestConfig() {
        RequestConfig.RequestConfigBuilder builder = new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER)
                .withMethod(WebserviceRequest.HttpMethod.POST)
                .withRelativeUrl("FirmwareUpdateGateway");

        if (SettingsStore.getInstance().hasAuthToken()) {
            builder.withSecure(true);
        } else {
            builder.withCacheable(true);
        }
        return builder.build();
    }

    // The gateway forwards this GET request to the device firmware endpoint
    @Override
    protected Object createBody() {
        String currFirmwareVersion;
        currFirmwareVersion = storage.getSoftwareRevision();
        ActionRequest actionRequest = new ActionRequest();

        // The values are joined as they are: serial ABC1 and revision 2.0 give
        // /devices/ABC1/firmware?version=2.0.
        actionRequest.setUrlAction("/devices/"+storage.getSerialNumber()+"/firmware?version="+currFirmwareVersion);
        actionRequest.setHttpMethod("GET");

        // The body is returned as a JSON String, so the task writes it out as UTF-8 bytes.
        return JsonUtils.getGson().toJson(actionRequest);
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }
}
