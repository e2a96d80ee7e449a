package com.brarera.iqos.reader.sync;

/**
 * Holds timing and feature configuration for device reading operations.
 *
 */
public class TimingConfig {
    /**
     * Read timeout for a device response, 30000 ms = 30 s.
     */
    long responseTimeoutMs = 30000;

    /**
     * Computed once from responseTimeoutMs when the object is built: 30000 - 5000 = 25000 ms.
     * Changing responseTimeoutMs afterwards does not update it.
     */
    long shortTimeoutMs = responseTimeoutMs - 5000;

    int initialDelayMs = 5_000;

    int retryDelayMs = 500;

    int waitTimeoutMs = 3_000;

    int backoffMs = 500;

    /**
     * Interval between polling cycles in milliseconds, 5 min
     */
    long pollIntervalMs = 300000;

    long idleTimeoutMs = 6000;

    int chunkSize = 2000;

    /**
     * Flag to enable/disable lifecycle data collection
     */
    boolean lifeDataEnabled = false;

    /**
     * Flag to enable/disable error logging features
     */
    public boolean errorLogEnabled = false;

    /**
     * Flag to enable/disable usage statistics collection
     */
    public boolean usageStatsEnabled = false;

    /**
     * Maximum age in milliseconds, 600_000 ms = 10 min. Only read and written through its getter
     * and setter.
     */
    private long maxAgeMs = 600_000;

    /**
     * Same 10 min default as maxAgeMs, set independently.
     */
    private long maxIdleMs = 600_000;

    private boolean retryEnabled = true;

    public long getMaxAgeMs() {
        return maxAgeMs;
    }

    public void setPollIntervalMs(long pollIntervalMs) {
        this.pollIntervalMs = pollIntervalMs;
    }

    public void setLifeDataEnabled(boolean lifeDataEnabled) {
        this.lifeDataEnabled = lifeDataEnabled;
    }

    public long getMaxIdleMs() {
        return maxIdleMs;
    }

    public void setMaxAgeMs(long maxAgeMs) {
        this.maxAgeMs = maxAgeMs;
    }

    public void setErrorLogEnabled(boolean errorLogEnabled) {
        this.errorLogEnabled = errorLogEnabled;
    }

    public void setUsageStatsEnabled(boolean usageStatsEnabled) {
        this.usageStatsEnabled = usageStatsEnabled;
    }

    public void setMaxIdleMs(long maxIdleMs) {
        this.maxIdleMs = maxIdleMs;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }
}
