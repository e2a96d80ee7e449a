/*
 * Contract for error values such as ChargerError: an error code, a device-mode reaction, a status
 * code and a string key.
 */
package com.brarera.iqos.reader.error;

import com.brarera.iqos.reader.ReaderCodes.DeviceMode;
import com.brarera.iqos.reader.ReaderCodes.ErrorCode;
import com.brarera.iqos.reader.ReaderCodes.StatusCode;

public interface ErrorInfo {

    ErrorCode getErrorCode();

    DeviceMode getReactionType();

    StatusCode getQureDr();

    String getKey();

}
