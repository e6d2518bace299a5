/*
 * Holds fourteen string properties about a device, its operating system and the installed app,
 * each with its own getter and setter, plus two constructors and a toString. An instance is filled
 * either all at once through the full constructor or one property at a time through setters after
 * the no-argument constructor. Nothing is validated or defaulted, so any property may be null or
 * empty.
 */
package com.selrero.push.bean;

/**
 * 设备信息类
 **/
public class DeviceInfo {

    /**
     * Field names start with a capital letter. The constructor parameters start lowercase, so the
     * constructor can assign without this. Each setter's parameter has the same name as its field,
     * so the setters need this.
     */
    private String DeviceName;
    private String SystemName;
    private String SystemVersion;
    private String Model;
    private String Brand;
    private String DeviceId;
    private String DeviceLanguage;
    private String SystemManufacturer;
    private String TimeZone;
    private String AppClientVersion;
    private String BuildNumber;
    private String PackName;
    private String AppId;
    private String ReactNativeVersion;

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String DeviceName) {
        // Without this. the parameter, which shadows the field, would be assigned to itself and
        // the field would stay unchanged.
        this.DeviceName = DeviceName;
    }

    public String getSystemName() {
        return SystemName;
    }

    public void setSystemName(String SystemName) {
        this.SystemName = SystemName;
    }

    public String getSystemVersion() {
        return SystemVersion;
    }

    public void setSystemVersion(String SystemVersion) {
        this.SystemVersion = SystemVersion;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String Brand) {
        this.Brand = Brand;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public String getDeviceLanguage() {
        return DeviceLanguage;
    }

    public void setDeviceLanguage(String DeviceLanguage) {
        this.DeviceLanguage = DeviceLanguage;
    }

    public String getSystemManufacturer() {
        return SystemManufacturer;
    }

    public void setSystemManufacturer(String SystemManufacturer) {
        this.SystemManufacturer = SystemManufacturer;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String TimeZone) {
        // The zone is stored as given, with no parsing or check of its format.
        this.TimeZone = TimeZone;
    }

    public String getAppClientVersion() {
        return AppClientVersion;
    }

    public void setAppClientVersion(String AppClientVersion) {
        this.AppClientVersion = AppClientVersion;
    }

    public String getBuildNumber() {
        return BuildNumber;
    }

    public void setBuildNumber(String BuildNumber) {
        this.BuildNumber = BuildNumber;
    }

    public String getPackName() {
        return PackName;
    }

    public void setPackName(String PackName) {
        this.PackName = PackName;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String AppId) {
        this.AppId = AppId;
    }

    public String getReactNativeVersion() {
        return ReactNativeVersion;
    }

    public void setReactNativeVersion(String ReactNativeVersion) {
        this.ReactNativeVersion = ReactNativeVersion;
    }

    @Override
    public String toString() {
        // Prints every property in field declaration order, each wrapped in single quotes. A null
        // property prints as 'null', which looks the same as the string null; for example, a new
        // default instance starts with DeviceName='null', SystemName='null'.
        return "DeviceInfo{" +
                "DeviceName='" + DeviceName + '\'' +
                ", SystemName='" + SystemName + '\'' +
                ", SystemVersion='" + SystemVersion + '\'' +
                ", Model='" + Model + '\'' +
                ", Brand='" + Brand + '\'' +
                ", DeviceId='" + DeviceId + '\'' +
                ", DeviceLanguage='" + DeviceLanguage + '\'' +
                ", SystemManufacturer='" + SystemManufacturer + '\'' +
                ", TimeZone='" + TimeZone + '\'' +
                ", AppClientVersion='" + AppClientVersion + '\'' +
                ", BuildNumber='" + BuildNumber + '\'' +
                ", PackName='" + PackName + '\'' +
                ", AppId='" + AppId + '\'' +
                ", ReactNativeVersion='" + ReactNativeVersion + '\'' +
                '}';
    }

    /**
     * All fourteen values are positional and in field declaration order. Because every parameter
     * is a String, two swapped arguments still compile and quietly land in the wrong properties,
     * so callers must keep this exact order.
     */
    public DeviceInfo(String deviceName, String systemName, String systemVersion, String model, String brand, String deviceId, String deviceLanguage, String systemManufacturer, String timeZone, String appClientVersion, String buildNumber, String packName, String appId, String reactNativeVersion) {
        // The lowercase parameter names differ from the capitalised fields, so these bare names on
        // the left refer to the fields.
        DeviceName = deviceName;
        SystemName = systemName;
        SystemVersion = systemVersion;
        Model = model;
        Brand = brand;
        DeviceId = deviceId;
        DeviceLanguage = deviceLanguage;
        SystemManufacturer = systemManufacturer;
        TimeZone = timeZone;
        AppClientVersion = appClientVersion;
        BuildNumber = buildNumber;
        PackName = packName;
        AppId = appId;
        ReactNativeVersion = reactNativeVersion;
    }

    /**
     * Leaves every property null until its setter is called.
     */
    public DeviceInfo() {
    }
}
