/*
 * A BaseCallback subclass whose protected constructor takes a Context and does nothing with it.
 */
package com.brarera.iqos.helpers.webservices.products;

import android.content.Context;

import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;

public class ConsumerBaseRequest extends BaseCallback {

    protected ConsumerBaseRequest(Context context) {
    }
}
