/*
 * Plain holder for one scanned network: the constructor sets name, password, level, capabilities
 * and the locked flag, while saved starts false and is set afterwards through setSaved.
 */
package com.lorrinia.sport.model2;

/**
 * Wi-Fi扫描结果的一行：名称、信号等级(0-2)、加密方式、是否加密、是否已保存。
 * WEP/PSK/EAP are matched inside ScanResult.capabilities; WPA/WEP/OPEN are what the scan stores as
 * the entry's capabilities.
 */
public class ScanWifiInfo {
    public static final String WEP = "WEP";
    public static final String PSK = "PSK";
    public static final String EAP = "EAP";
    public static final String WPA = "WPA";
    public static final String OPEN = "OPEN";

    private String name;
    private String password;
    private int level;
    private String capabilities;
    private boolean locked;
    /**
     * Not set by the constructor, so it stays false until setSaved(true) is called.
     */
    private boolean saved;

    /**
     * level is stored unchecked, so the 0 to 2 range described on getLevel holds only if the
     * caller passes a value in that range.
     */
    public ScanWifiInfo(String name, String password, int level, String capabilities, boolean locked) {
        this.name = name;
        this.password = password;
        this.level = level;
        this.capabilities = capabilities;
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    /**
     * @return 信号等级：0低，1中，2高
     */
    public int getLevel() {
        return level;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
