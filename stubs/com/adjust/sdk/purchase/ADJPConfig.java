package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase verification SDK's {@code ADJPConfig}: app token, environment and
 * log level.
 */
public class ADJPConfig {
    private final String appToken;
    private final String environment;
    private ADJPLogLevel logLevel = ADJPLogLevel.INFO;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public ADJPLogLevel getLogLevel() {
        return logLevel;
    }
}
