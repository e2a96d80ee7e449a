/*
 * Holds the settings for one request. The defaults are GET, a 60000 ms timeout and every flag
 * false. Instances come only from the nested builder, which writes the private fields directly.
 * The URL is either given whole or joined from a service type's base URL and a relative path, and
 * the builder refuses to mix the two styles.
 */
package com.brarera.iqos.helpers.webservices.http;

import com.obdefen.support.webservices.RequestListener;
import com.obdefen.support.webservices.WebserviceRequest;
import com.brarera.iqos.services.ServiceType;

public class RequestConfig {

    private String url;
    private WebserviceRequest.HttpMethod method = WebserviceRequest.HttpMethod.GET;
    private RequestListener listener;
    /**
     * HttpRequestTask uses this as the read timeout; its connect timeout is fixed separately.
     */
    private int timeoutMillis = 60000;
    private boolean secure;
    private boolean cacheable;
    private boolean offline;
    private boolean logging;
    /**
     * When true, HttpRequestTask writes a 2xx body to a cache file and reports the file's path
     * instead of the text.
     */
    private boolean retryable;
    private boolean background;

    private RequestConfig() {

    }

    public String getUrl() {
        return url;
    }

    public WebserviceRequest.HttpMethod getMethod() {
        return method;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isLogging() {
        return logging;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public RequestListener getListener() {
        return listener;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isBackground() {return background;}

    /**
     * build returns the builder's own instance, not a copy. Any with calls made on the same
     * builder after build still change that config.
     */
    public static class RequestConfigBuilder {

        private RequestConfig config;
        /**
         * serviceType and relativeUrl stay on the builder and become config.url only when build
         * runs.
         */
        private ServiceType serviceType;
        private String relativeUrl;

        public RequestConfigBuilder() {
            config = new RequestConfig();
        }

        public RequestConfigBuilder withTimeoutMillis(int timeoutMillis) {
            config.timeoutMillis = timeoutMillis;
            return this;
        }

        public RequestConfigBuilder withMethod(WebserviceRequest.HttpMethod method) {
            config.method = method;
            return this;
        }

        public RequestConfigBuilder withListener(RequestListener listener) {
            config.listener = listener;
            return this;
        }

        public RequestConfigBuilder withServiceType(ServiceType serviceType) {
            // This refuses once a full URL is set, and withFullUrl refuses the other way round, so
            // each config uses only one URL style.
            if (config.url != null) {
                throw new IllegalArgumentException("Full URL was already set");
            }
            this.serviceType = serviceType;
            return this;
        }

        public RequestConfigBuilder withRelativeUrl(String relativeUrl) {
            if (config.url != null) {
                throw new IllegalArgumentException("Full URL was already set");
            }
            this.relativeUrl = relativeUrl;
            return this;
        }

        public RequestConfigBuilder withSecure(boolean secure) {
            config.secure = secure;
            return this;
        }

        public RequestConfig build() {
            if (config.url == null) {
                // The two parts are joined with nothing between them: a base ending in / plus
                // SearchLocation gives base/SearchLocation. A URL that is already set, whether
                // full or from an earlier build, is kept.
                config.url = serviceType.getUrl() + relativeUrl;
            }
            return config;
        }

        public RequestConfigBuilder withFullUrl(String url) {
            if (serviceType != null || relativeUrl != null) {
                throw new IllegalArgumentException("RRPService or relative URL was already set");
            }
            config.url = url;
            return this;
        }

        public RequestConfigBuilder withCacheable(boolean cacheable) {
            config.cacheable = cacheable;
            return this;
        }

        public RequestConfigBuilder withLogging(boolean logging) {
            config.logging = logging;
            return this;
        }

        public RequestConfigBuilder withRetryable(boolean retryable) {
            config.retryable = retryable;
            return this;
        }

        public RequestConfigBuilder withOffline(boolean offline) {
            config.offline = offline;
            return this;
        }

        public RequestConfigBuilder withBackground(boolean background) {
            config.background = background;
            return this;
        }
    }
}
