/*
 * Mock-backed manager used when ConfigManager's store flag is on. send runs the base request
 * formatting and then hands a MockResponseTask to the shared task runner, so responses come from
 * bundled assets rather than the network. One instance is created lazily on the first getInstance
 * call and reused afterwards.
 */
package com.obdefen.support.webservices;

import android.content.Context;

import com.obdefen.support.executor.TaskRunnerProvider;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;

import java.util.Map;

class QueuedWebserviceManager extends AbstractWebserviceManager {

    private static QueuedWebserviceManager instance;

    private QueuedWebserviceManager() {
    }

    public static WebserviceManager getInstance() {

        if (instance == null) {
            instance = new QueuedWebserviceManager();
        }
        return instance;
    }

    private void startMockTask(final String url, final WebserviceRequest.HttpMethod method,
                               final boolean isContentDownload,
                               final boolean shouldStreamResponseToFile,
                               final WebserviceCallback callback, final Context context) {

        final MockResponseTask task = new MockResponseTask(url, method.name(), isContentDownload,
                shouldStreamResponseToFile, callback, context);
        TaskRunnerProvider.getTaskRunner().execute(task);
    }

    @Override
    public void send(final RequestConfig config, final Map<String, String> headers,
                     final Map<String, String> queryParameters, final Object body,
                     final WebserviceCallback callback, final Context context) {

        super.send(config, headers, queryParameters, body, callback, context);
        // The config's logging flag is passed as the content-download flag and its retryable flag
        // as the stream flag; both being true selects the task's media-file mode.
        startMockTask(config.getUrl(), config.getMethod(), config.isLogging(),
                config.isRetryable(), callback, context);
    }

}
