package com.brarera.iqos.main.fragments.device.about;

/**
 * Both fields are final and set only here. The data value may be null and is stored as given,
 * without checks.
 */
public class DataHolder {
    private final Object data;
    private final int status;

    /**
     * Holds data together with its status.
     *
     * @param data   the data to hold
     * @param status the status of the data
     */
    public DataHolder(Object data, int status) {
        this.data = data;
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Checks if {@link #getData()} holds usable data.
     *
     * @return {@code false} when {@link #getStatus()} is 4 or 2, otherwise {@code true}
     */
    public boolean isActive() {
        return status != 4 && status != 2;
    }

    @Override
    public String toString() {
        return "DataHolder{" +
                "data=" + data +
                ", status=" + status +
                '}';
    }
}
