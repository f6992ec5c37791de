/*
 * Hands out one process-wide Otto event Bus that is created at class load and returned by
 * getInstance.
 */
package com.squareup;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static Bus BUS = new Bus();

    public static Bus getInstance() {
        if (BUS == null) {
            BUS = new Bus();
        }
        return BUS;
    }
}
