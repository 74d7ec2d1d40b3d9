package games.h365.sdk.dataanalyst;

// The app's data sent with each event record, as Gson's JSON
public class DataAnalystConfigData {
    private String advertisingId;
    private String appId;
    private String appVersionName;

    public DataAnalystConfigData(String advertisingId, String appId, String appVersionName) {
        this.advertisingId = advertisingId;
        this.appId = appId;
        this.appVersionName = appVersionName;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}
