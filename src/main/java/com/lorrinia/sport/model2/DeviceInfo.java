/*
 * Holds one camera's connection details and its current settings as a mutable bean with no
 * validation. The constructor gives the first settings group fixed starting values and stores the
 * network name, network password and firmware version it is given. It also sets uid to empty and
 * password to DEFAULT_PASSWORD; fields it does not touch start at Java defaults. Callers then
 * update fields one at a time through setters, which store any value unchanged, and toString
 * reports the connection fields and the first settings group.
 */
package com.lorrinia.sport.model2;

public class DeviceInfo {
    /**
     * Named values for the mode field. The constructor's starting mode of 0 equals MODE_OFF, and
     * setMode stores any int, so nothing limits mode to these four.
     */
    public static final int MODE_OFF = 0;
    public static final int MODE_AUTO = -1;
    public static final int MODE_ON = 1;
    public static final int MODE_LOCKED = 2;

    /**
     * Starting password for each new instance; setPassword changes one instance's copy, never this
     * constant.
     */
    public static final String DEFAULT_PASSWORD = "12345";

    /**
     * Starts as an empty string rather than null, so calling string methods on it does not throw
     * until setUid stores null.
     */
    private String uid;
    private String password; // default is 12345
    private String ssid;
    private String ssidPwd;
    /**
     * sid, ip and port are not set by the constructor, so they read 0, null and 0 until their
     * setters run.
     */
    private int sid;
    private String ip;
    private int port;
    private int state;

    /**
     * Settings kept as integer codes. The constructor starts photoQuality at 2, exposure at 3,
     * bootRecord, watermark and devType at 1, and the rest of this group at 0.
     */
    private int recordQuality;
    private int recordDuration;
    private int photoQuality;
    private int whiteBalance;
    private int exposure;
    private int bootRecord;
    private int recordSound;
    private int language;
    private int watermark;
    private int recordSwitch;
    private int devType;
    /**
     * Taken from the constructor argument as given, so it may be null.
     */
    private String firmwareVersion;

    /**
     * Both times start at 0; no code here checks that endTime comes after startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Starts at 0, which equals MODE_OFF.
     */
    private int mode;

    /**
     * contrast, saturation and sharpness are set to 0 by the constructor.
     */
    private int contrast;
    private int saturation;
    private int sharpness;


    /**
     * Both resolution codes are 0 after construction.
     */
    private int recordResolution;
    private int photoResolution;

    /**
     * frameRate, bitrate, zoom, noise and sensor all start at 0; their setters store any int,
     * including negatives.
     */
    private int frameRate;
    private int bitrate;
    private int zoom;
    private int noise;                          //噪点
    private int sensor;                         //传感器

    // TF card capacity in MiB, as the camera reports it
    private long tfRemain;
    /**
     * Full capacity in the same unit as tfRemain. Both are 0 until set, so a ratio such as
     * tfRemain / tfTotal in long arithmetic throws ArithmeticException before setTfTotal runs.
     */
    private long tfTotal;

    /**
     * The constructor leaves this group alone, so each field starts at the Java default of 0.
     */
    private int recordDelayTime;
    private int slowRecordVideoSize;
    private int recordOption;
    private int captureTiming;
    private int captureAuto;
    private int captureTrajectory;
    private int lightSource;
    private int brightness;
    private int cameraOption;
    private int screenProtection;

    /**
     * Stores the three arguments without null checks. For example, new DeviceInfo(a, b, c) yields
     * ssid a, ssidPwd b, firmwareVersion c, an empty uid, password DEFAULT_PASSWORD, exposure 3
     * and mode 0; sid, ip, port and the TF card fields keep their defaults.
     */
    public DeviceInfo(String ssid, String ssidPwd, String firmwareVersion) {
        state = 0;
        mode = 0;
        recordQuality = 0;
        recordDuration = 0;
        photoQuality = 2;
        whiteBalance = 0;
        exposure = 3;
        bootRecord = 1;
        recordSound = 0;
        language = 0;
        watermark = 1;
        recordSwitch = 0;
        devType = 1;
        startTime = 0L;
        endTime = 0L;
        contrast = 0;
        saturation = 0;
        sharpness = 0;
        recordResolution = 0;
        photoResolution = 0;
        frameRate = 0;
        bitrate = 0;
        zoom = 0;
        noise = 0;
        sensor = 0;

        this.ssid = ssid;
        this.ssidPwd = ssidPwd;
        this.firmwareVersion = firmwareVersion;
        this.uid = "";
        this.password = DEFAULT_PASSWORD;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsidPwd() {
        return ssidPwd;
    }

    public void setSsidPwd(String ssidPwd) {
        this.ssidPwd = ssidPwd;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Replaces the starting empty uid; a null argument is stored as null.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Overwrites DEFAULT_PASSWORD for this instance only.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Stored as given, with no address format check.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * No range check, so values outside 0 to 65535 are kept as they are.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Stores the value unchanged; a code other than the four MODE_ constants is kept too.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSensor() {
        return sensor;
    }

    public void setSensor(int sensor) {
        this.sensor = sensor;
    }

    public int getNoise() {
        return noise;
    }

    public void setNoise(int noise) {
        this.noise = noise;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getRecordResolution() {
        return recordResolution;
    }

    public void setRecordResolution(int recordResolution) {
        this.recordResolution = recordResolution;
    }

    public int getPhotoResolution() {
        return photoResolution;
    }

    public void setPhotoResolution(int photoResolution) {
        this.photoResolution = photoResolution;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(int recordQuality) {
        this.recordQuality = recordQuality;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public int getPhotoQuality() {
        return photoQuality;
    }

    /**
     * Replaces the starting value 2 with any int.
     */
    public void setPhotoQuality(int photoQuality) {
        this.photoQuality = photoQuality;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public int getExposure() {
        return exposure;
    }

    /**
     * Replaces the starting exposure of 3 with any int.
     */
    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getBootRecord() {
        return bootRecord;
    }

    public void setBootRecord(int bootRecord) {
        this.bootRecord = bootRecord;
    }

    public int getRecordSound() {
        return recordSound;
    }

    public void setRecordSound(int recordSound) {
        this.recordSound = recordSound;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getWatermark() {
        return watermark;
    }

    public void setWatermark(int watermark) {
        this.watermark = watermark;
    }

    public int getRecordSwitch() {
        return recordSwitch;
    }

    public void setRecordSwitch(int recordSwitch) {
        this.recordSwitch = recordSwitch;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * Returns the constructor argument unless setFirmwareVersion has replaced it; may be null.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Value in MiB per the field comment; it is 0 until setTfRemain runs, because the constructor
     * does not set it.
     */
    public long getTfRemain() {
        return tfRemain;
    }

    public void setTfRemain(long tfRemain) {
        this.tfRemain = tfRemain;
    }

    public long getTfTotal() {
        return tfTotal;
    }

    /**
     * No check that the total is above 0 or at least tfRemain.
     */
    public void setTfTotal(long tfTotal) {
        this.tfTotal = tfTotal;
    }

    public int getRecordDelayTime() {
        return recordDelayTime;
    }

    public void setRecordDelayTime(int recordDelayTime) {
        this.recordDelayTime = recordDelayTime;
    }

    public int getSlowRecordVideoSize() {
        return slowRecordVideoSize;
    }

    public void setSlowRecordVideoSize(int slowRecordVideoSize) {
        this.slowRecordVideoSize = slowRecordVideoSize;
    }

    public int getRecordOption() {
        return recordOption;
    }

    public void setRecordOption(int recordOption) {
        this.recordOption = recordOption;
    }

    public int getCaptureTiming() {
        return captureTiming;
    }

    public void setCaptureTiming(int captureTiming) {
        this.captureTiming = captureTiming;
    }

    public int getCaptureAuto() {
        return captureAuto;
    }

    public void setCaptureAuto(int captureAuto) {
        this.captureAuto = captureAuto;
    }

    public int getCaptureTrajectory() {
        return captureTrajectory;
    }

    public void setCaptureTrajectory(int captureTrajectory) {
        this.captureTrajectory = captureTrajectory;
    }

    public int getLightSource() {
        return lightSource;
    }

    public void setLightSource(int lightSource) {
        this.lightSource = lightSource;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getCameraOption() {
        return cameraOption;
    }

    public void setCameraOption(int cameraOption) {
        this.cameraOption = cameraOption;
    }

    public void setScreenProtection(int screenProtection) {
        this.screenProtection = screenProtection;
    }

    @Override
    public String toString() {
        // Builds one line labelled CCDevice with snake_case keys such as record_quality. Fields
        // declared after firmwareVersion, from startTime through screenProtection, do not appear.
        return "CCDevice [uid=" + uid + ", password=" + password + ", ssid=" + ssid + ", ssidpwd=" + this.ssidPwd + ", sid=" + sid
                + ", ip=" + ip + ", port=" + port + ", state=" + state + ", record_quality="
                + recordQuality + ", record_duration=" + recordDuration + ", photo_quality=" + photoQuality + ", white_balance=" + whiteBalance + ", exposure="
                + exposure + ", boot_record=" + bootRecord + ", record_sound=" + recordSound + ", language=" + language + ", watermark=" + watermark + ", record_switch=" + recordSwitch
                + ", dev_type=" + devType + ", firmware_version=" + firmwareVersion + "]";
    }
}
