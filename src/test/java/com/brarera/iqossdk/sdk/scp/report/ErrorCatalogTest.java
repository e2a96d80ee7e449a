/*
 * Checks that ErrorCatalog names the set bits of its two masks in ascending bit order.
 */
package com.brarera.iqossdk.sdk.scp.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ErrorCatalogTest {
    @Test
    public void namesSetBitsInAscendingOrder() {
        ErrorCatalog catalog = new ErrorCatalog((1L << 0) | (1L << 15) | (1L << 27) | (1L << 30), 1L << 1);
        // Four bits are set but only three names are expected, so one of those bits is expected to
        // yield no name.
        assertEquals(Arrays.asList("ERR_I2C_BUS", "ERROR_LOW_BATT", "SELF_TEST_FAIL"), catalog.getActiveErrors());
        assertEquals(Collections.singletonList("SELF_TEST_HCM_SWITCHES"), catalog.getActiveSelfTests());
    }
}
