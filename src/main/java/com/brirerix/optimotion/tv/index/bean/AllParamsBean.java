package com.brirerix.optimotion.tv.index.bean;

/**
 * One config param from the server: its display name and its value.
 */
public class AllParamsBean {
    private String configName;
    private String configValue;

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue() {
        return configValue;
    }
}
