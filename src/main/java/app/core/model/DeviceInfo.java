package app.core.model;

/**
 * Device details sent with the app's server requests; filled by AppSession.getDeviceInfo().
 */
public class DeviceInfo {
    public String adid;
    public String channel;
    public String platform;
    public String deviceId;
    public String model;
    public String packageName;
    public String headerValue;
    public String details;
}
