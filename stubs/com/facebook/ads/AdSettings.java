package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's {@code com.facebook.ads.AdSettings}: records the
 * data processing options it is told.
 */
public final class AdSettings {
    private static String[] dataProcessingOptions;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options != null ? options.clone() : null;
    }

    /** Stand-in only: the options last set, or null if none were. */
    public static String[] getDataProcessingOptions() {
        return dataProcessingOptions != null ? dataProcessingOptions.clone() : null;
    }

    /** Stand-in only, for tests: forgets the options. */
    public static void reset() {
        dataProcessingOptions = null;
    }
}
