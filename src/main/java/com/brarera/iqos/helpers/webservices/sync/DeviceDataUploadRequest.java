/*
 * Uploads device data for synchronization by HTTP PUT to a full URL supplied by the caller.
 * createBody puts each non-empty list of the SyncPayload into one JSON object as a JSON array
 * under its own key. The lists are charger errors, experiences, holder and charger life data, and
 * charger and holder error logs. The object's text is then zipped as the only entry,
 * DeviceData.json, and the archive bytes are returned. StorageSyncCallback marks these same six
 * payload lists as synchronized after a successful upload.
 */
package com.brarera.iqos.helpers.webservices.sync;

import android.content.Context;
import android.util.Log;

import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.brarera.iqos.helpers.config.JsonUtils;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.sync.payload.SyncPayload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class DeviceDataUploadRequest extends AuthWebService {
    private static final String TAG = "c";
    /**
     * Read only when createBody runs, so changes to its lists after construction still reach the
     * body.
     */
    private SyncPayload payload;

    public DeviceDataUploadRequest(String url, SyncPayload payload, WebserviceCallback callback, Context context) {
        super(buildRequest(url), callback, context);
        this.payload = payload;
    }

    private static RequestConfig buildRequest(String url) {
        return new RequestConfig.RequestConfigBuilder()
                .withMethod(WebserviceRequest.HttpMethod.PUT)
                .withListener(ContentType.EMPTY)
                .withFullUrl(url)
                .build();
    }

    @Override
    protected Map<String, String> createParams() {
        return null;
    }

    @Override
    protected Object createBody() {
        // Keys are added in the order below; a JSONException stops at the list that fails, and
        // keys already put stay in the body.
        JSONObject obj = new JSONObject();

        try {
            // A null or empty list is left out, so its key is absent instead of holding an empty
            // array; if every list is empty, the zipped text is "{}".
            if (payload.getChargerErrors() != null && payload.getChargerErrors().size() > 0) {
                // The JsonUtils.toJson output is parsed back into a JSONArray so it nests as a
                // real array and not as a quoted string.
                obj.put("errors", JSONArrayInstrumentation.init(JsonUtils.toJson(payload.getChargerErrors())));
            }
            if (payload.getExperiences() != null && payload.getExperiences().size() > 0) {
                obj.put("experiences", JSONArrayInstrumentation.init(JsonUtils.toJson(payload.getExperiences())));
            }
            if (payload.getHolderLifeData() != null && payload.getHolderLifeData().size() > 0) {
                obj.put("holderlifedata", JSONArrayInstrumentation.init(JsonUtils.toJson(payload.getHolderLifeData())));
            }
            if (payload.getChargerLifeData() != null && payload.getChargerLifeData().size() > 0) {
                obj.put("chargerlifedata", JSONArrayInstrumentation.init(JsonUtils.toJson(payload.getChargerLifeData())));
            }
            if (payload.getChargerErrorLogs() != null && payload.getChargerErrorLogs().size() > 0) {
                // Charger error logs go under "errorlogs" while holder error logs use
                // "holdererrorlogs"; the keys do not follow the getter names.
                obj.put("errorlogs", JSONArrayInstrumentation.init(JsonUtils.toJson(payload.getChargerErrorLogs())));
            }
            if (payload.getHolderErrorLogs() != null && payload.getHolderErrorLogs().size() > 0) {
                obj.put("holdererrorlogs", JSONArrayInstrumentation.init(JsonUtils.toJson(payload.getHolderErrorLogs())));
            }
        } catch (JSONException ex) {

        }


        // The body is the JSON zipped as a single entry
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        // The zip stream writes into the byte buffer, which holds a complete archive only after
        // the zip stream is closed below.
        ZipOutputStream zos = new ZipOutputStream(baoStream);
        ZipEntry file = new ZipEntry("DeviceData.json");
        try {
            // obj is always a JSONObject here, so the instrumentation helper's toString is the
            // branch that runs.
            String fileData = (obj instanceof JSONObject)?JSONObjectInstrumentation.toString(obj):obj.toString();
            zos.putNextEntry(file);
            zos.write(fileData.getBytes());
            zos.closeEntry();
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        } finally {
            // Closing the zip stream writes the archive's closing records into the buffer, and
            // only then does toByteArray return a complete zip.
            IoUtils.closeQuietly(zos);
            IoUtils.closeQuietly(baoStream);
        }
        return baoStream.toByteArray();
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }
}
