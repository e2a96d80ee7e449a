/*
 * Uploads one piece of consumer feedback by HTTP PUT to a full URL supplied by the caller.
 * createBody builds a one-element JSON array with the feedback type, comment, timestamp, consumer
 * id and device metadata. It then writes that array's text as the only entry,
 * ConsumerFeedback.json, of an in-memory zip archive, and the archive bytes become the request
 * body. A config default decides whether the consumer id is anonymized.
 */
package com.brarera.iqos.helpers.webservices.sync;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.obdefen.support.misc.IoUtils;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceRequest;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.main.fragments.feedback.FeedbackPresenterImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class ConsumerFeedbackUploadRequest extends AuthWebService {
    /**
     * The log tag is the feedback presenter's class name, not this class's.
     */
    public static final String TAG = FeedbackPresenterImpl.class.getSimpleName();
    private String comment;
    private String feedbackType;

    /**
     * The url is the whole upload target; no service type or relative path is set.
     */
    public ConsumerFeedbackUploadRequest(String url, String comment, String feedbackType, WebserviceCallback callback, Context context) {
        super(buildRequest(url), callback, context);
        this.feedbackType = feedbackType;
        this.comment = comment;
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
        JSONArray objArr = new JSONArray();
        JSONObject obj = new JSONObject();
        JSONObject mobile = new JSONObject();
        try {
            ConfigManager config = ConfigManager.getInstance();
            obj.put("FeedbackType", feedbackType);
            obj.put("Comment", comment);
            // CreateTs is the time the body is built, not the time the request object was created.
            obj.put("CreateTs", DateTime.now());

            // Boolean.TRUE.equals gives false when the config value is missing or is not a
            // Boolean, so anonymization is on only for an explicit true.
            boolean isDataAnonymized = Boolean.TRUE.equals(config.getDefaultValue("ENABLE_DATA_ANONYMIZATION_EXPERIENCE"));
            // The anonymized id is sent when the flag is on, otherwise the regular consumer id;
            // IsAnonymizedData below carries the same flag.
            obj.put("ConsumerId", isDataAnonymized ? getAnonymizedConsumerId() : getConsumerID());
            mobile.put("ApplicationCode", config.getStoreName());
            mobile.put("ApplicationVersion", "IQOS Connect 3.9.1 STORE");
            // For example, a Build.VERSION.RELEASE of "13" gives "Android 13".
            mobile.put("ApplicationHostOS", "Android " + Build.VERSION.RELEASE);
            mobile.put("ApplicationHostOSManufacturer", Build.MANUFACTURER);
            mobile.put("ApplicationHostOSModel", Build.MODEL);
            obj.put("Metadata", mobile);
            obj.put("IsAnonymizedData", isDataAnonymized);
            // The object is added only after every put has run; if one throws, the catch leaves
            // the array empty, so the zipped text is "[]".
            objArr.put(obj);
        } catch (Exception e) {
        }

        // The body is the JSON zipped as a single entry
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        // The zip stream writes into the byte buffer, so the buffer holds a complete archive only
        // after the zip stream is closed in the finally block.
        ZipOutputStream zos = new ZipOutputStream(baoStream);
        ZipEntry file = new ZipEntry("ConsumerFeedback.json");
        try {
            // objArr is always a JSONArray at this point, so the instrumentation helper's toString
            // is the branch that runs.
            String fileData = (objArr instanceof JSONArray)?JSONArrayInstrumentation.toString(objArr):objArr.toString();
            zos.putNextEntry(file);
            // getBytes uses the platform default charset, which on Android is UTF-8.
            zos.write(fileData.getBytes());
            zos.closeEntry();
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        } finally {
            // Closing the zip stream writes the archive's closing records; a ByteArrayOutputStream
            // still returns its contents after close, which is why toByteArray can run after this
            // block.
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
