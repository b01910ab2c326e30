package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Play services' {@code com.google.android.gms.ads.identifier.AdvertisingIdClient}.
 * This machine has no Google Play services, so by default the lookup throws
 * {@link GooglePlayServicesNotAvailableException}, as on a device without them; a test's own call to
 * {@link #setAdvertisingId(String)} makes it answer an id.
 */
public class AdvertisingIdClient {

    /** The error code of missing Play services. */
    public static final int SERVICE_MISSING = 1;

    private static volatile String advertisingId;
    private static volatile int lookups;

    /** The advertising id and whether the user limited ad tracking. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        lookups++;
        String id = advertisingId;
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        return new Info(id, false);
    }

    /** Stand-in only, for tests: the id lookups answer from now on; null means no Play services. */
    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    /** Stand-in only: how many lookups it was asked for. */
    public static int getLookupCount() {
        return lookups;
    }

    /** Stand-in only, for tests: no Play services again, and no lookups counted. */
    public static void reset() {
        advertisingId = null;
        lookups = 0;
    }
}
