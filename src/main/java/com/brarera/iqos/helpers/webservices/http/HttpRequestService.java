/*
 * Decides whether a request goes out. In test mode, or when no network is available, it fails at
 * once through the callback. Otherwise it builds an HttpRequestTask and hands it to the shared
 * task runner, which performs the call and reports on the same callback.
 */
package com.brarera.iqos.helpers.webservices.http;

import android.content.Context;

import com.obdefen.support.executor.TaskRunnerProvider;
import com.obdefen.support.webservices.AbstractWebserviceManager;
import com.obdefen.support.webservices.DemoModeException;
import com.obdefen.support.webservices.NetworkException;
import com.obdefen.support.webservices.WebserviceCallback;
import com.obdefen.support.webservices.WebserviceManager;
import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.config.ConfigManager;

import java.util.Map;

public class HttpRequestService extends AbstractWebserviceManager {

    private static final String TAG = "c";
    private static HttpRequestService instance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static WebserviceManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestService();
        }
        return instance;
    }

    @Override
    public void send(RequestConfig config, Map<String, String> headers, Map<String, String> params, Object body, WebserviceCallback callback, Context context) {
        // This runs before the checks below, so it also happens for requests that are then
        // refused.
        super.send(config, headers, params, body, callback, context);

        if (BuildFlags.isTestMode()) {
            callback.onFailure(new DemoModeException("Demo mode: success"));
            return;
        }

        if (!isNetworkAvailable(context)) {
            callback.onFailure(new NetworkException(ConfigManager.getInstance().getText("CONNECTION_ERROR_TEXT")));
            return;
        }

        // The task constructor takes params before headers, the reverse of this method's order.
        HttpRequestTask task = new HttpRequestTask(config, params, headers, body, callback, context);
        TaskRunnerProvider.getTaskRunner().execute(task);
    }
}
