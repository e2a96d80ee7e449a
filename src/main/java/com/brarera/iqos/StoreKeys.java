package com.brarera.iqos;

import com.brarera.store.PMIAPPM05578.R;

/**
 * Store keys the build knows, each naming its service-credentials string.
 */
public final class StoreKeys {

    private StoreKeys() {
    }

    public static final class StringResources {

        private StringResources() {
        }

        public static final int PRD = R.string.PRD;
    }
}
