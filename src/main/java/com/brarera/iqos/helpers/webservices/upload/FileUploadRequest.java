/*
 * Uploads the debug log archive by HTTP PUT to a full URL supplied by the caller, sending the
 * archive file's raw bytes as the body with no parameters or custom headers.
 */
package com.brarera.iqos.helpers.webservices.upload;

import android.content.Context;
import android.util.Log;

import com.brarera.iqos.helpers.logging.DebugLogger;
import com.brarera.iqos.helpers.webservices.AuthWebService;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.obdefen.support.webservices.ContentType;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class FileUploadRequest extends AuthWebService {
    private static final String TAG = "a";

    public FileUploadRequest(String url, WebserviceCallback callback, Context context) {
        super(buildRequest(url), callback, context);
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
        // The archive file is read when the body is built, not when the request is created;
        // try-with-resources closes the stream on both the success and the error path.
        try (FileInputStream stream = new FileInputStream(DebugLogger.getLogArchive())) {
            return org.apache.commons.io.IOUtils.toByteArray(stream);
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            // If the file cannot be opened or read, the error is logged and the body is null.
            return null;
        }
    }

    @Override
    protected Map<String, String> createCustomHeaders() {
        return null;
    }
}
