package com.lorvera.rhsdk;

import java.util.Properties;

/**
 * The SDK settings read from assets/developer_config.properties. A missing key reads as null, or
 * as false for getBoolean.
 */
public class SDKParams {
    private final Properties properties;

    public SDKParams(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(properties.getProperty(key));
    }
}
