package games.h365.sdk.dataanalyst;

// The game and user that an event belongs to, as Gson's JSON
public class GameTrackingData {
    private String os;
    private String serviceId;
    private String channel;
    private String userSn;

    public GameTrackingData(String os, String serviceId, String channel, String userSn) {
        this.os = os;
        this.serviceId = serviceId;
        this.channel = channel;
        this.userSn = userSn;
    }
}
