/*
 * Collects game analytics and sends events to up to three sinks: a SingularManager, a Matomo
 * Tracker and a backend event-record endpoint reached through PlatformAPI.eventRecord. The
 * constructor works out the endpoint domain, app id and version, and the device identifiers, then
 * builds the SingularManager. Each event method builds a GameTrackingData from the OS, service id,
 * channel and current userSn, and forwards it to the sinks whose flags are on. CustomEventRecord
 * is the shared path to the backend. setCustomerUserId should run before gameStartEvent, which
 * drops calls made while no user id is set.
 */
package games.h365.sdk.dataanalyst;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;
import games.h365.sdk.R;
import games.h365.sdk.api.PlatformAPI;
import games.h365.sdk.dataanalyst.Singular.SingularCustomConfig;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

public class DataAnalystManager {
    private static final String TAG = "DataAnalystManager";

    private Activity activity;
    private Context context;
    private PlatformConfig config;
    private Gson gson = new Gson();
    private SingularManager singularManager;
    private DataAnalystConfigData dataAnalystConfigData;
    private Tracker tracker;
    private String os = "Android";
    /**
     * Stays empty until setCustomerUserId gets a non-empty id, so events sent earlier carry the
     * empty string.
     */
    private String userSn = "";


    /**
     * Goes with every backend event record and stays empty until setServiceToken is called.
     */
    private String serviceToken = "";
    /**
     * All three sinks start enabled. The setters below only flip these flags, and each event
     * method checks them at call time.
     */
    private boolean isSingularOn = true;
    private boolean isMatomoOn = true;
    private boolean isCustomEventRecordOn = true;

    /**
     * Limits gameStartEvent to at most one send per instance.
     */
    boolean isGameStarted = false;

    /**
     * While this is empty, every backend record is skipped; see CustomEventRecord.
     */
    String eventRecordDomainURL = "";
//此建構子需要傳入 Activity、Context、PlatformConfig 和 PlatformEnvironment 四個參數，用來設定資料收集所需的環境
    public DataAnalystManager(Activity activity, Context context, PlatformConfig config, PlatformEnvironment environment) {
        this.activity = activity;
        this.context = context;
        this.config = config;

        // 調試：檢查 PlatformConfig 內容
        Log.i(TAG, "DataAnalystManager Config:" +
                "\nplatformName: " + config.getPlatformName() +
                "\nmerchantId: " + config.getMerchantId() +
                "\nserviceId: " + config.getServiceId() +
                "\nchannel: " + config.getChannel() +
                "\nisHideLogo: " + config.getIsHideLogo());

        // 調試：檢查 PlatformEnvironment 內容
        Log.i(TAG, "DataAnalystManager Environment:" +
                "\nisSandbox: " + environment.isSandbox() +
                "\nf2eDomain: " + environment.getF2EDomain() +
                "\napiDomain: " + environment.getApiDomain() +
                "\nloginDomain: " + environment.getLoginDomain());

        // In sandbox the API domain is used directly. Otherwise the domain comes from the host
        // app's manifest meta-data key EVENT_RECORD_DOMAIN_URL. Missing meta-data or a missing key
        // leaves it empty, and backend records are then skipped.
        if(environment.isSandbox()){
            eventRecordDomainURL = environment.getApiDomain();
        }else{
            try {
                //取得開發端App的manifest方式
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    eventRecordDomainURL = ai.metaData.getString("EVENT_RECORD_DOMAIN_URL", "");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG,"manifest's event record url is null");
            }
        }

        String appId = this.context.getPackageName();
        String appVersionName = "";

        // If the package lookup fails, the version stays the empty string and construction carries
        // on.
        try {
            appVersionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // DataAnalystConfigData 包含了這次 APP 的資訊，包括 advertisingId、appId 和 appVersionName 3個欄位
        dataAnalystConfigData = new DataAnalystConfigData("", appId, appVersionName);
        // The advertisingId field does not hold one id: it becomes the Gson JSON of the getSSAID,
        // getGAID and getAppSetId values together. That JSON is later embedded in each backend
        // payload's metaData.
        dataAnalystConfigData.setAdvertisingId(gson.toJson(new SingularCustomConfig(
                SystemInfo.getSSAID(activity),
                SystemInfo.getGAID(),
                SystemInfo.getAppSetId()
        )));

        //調試：檢查 appVersionName 的內容
        Log.i(TAG, "advertisingId : " +
                "\nappId : " + appId +
                "\nappVersionName : " + appVersionName);

        // 調試：檢查 PlatformConfig 內容
        Log.i(TAG, "=== PlatformConfig 内容检查 ===");
        Log.i(TAG, "platformName: [" + config.getPlatformName() + "]");
        Log.i(TAG, "merchantId: [" + config.getMerchantId() + "]");
        Log.i(TAG, "serviceId: [" + config.getServiceId() + "]");
        Log.i(TAG, "channel: [" + config.getChannel() + "]");
        Log.i(TAG, "isHideLogo: [" + config.getIsHideLogo() + "]");
        Log.i(TAG, "=== PlatformConfig 内容检查结束 ===");

        // 檢查是否所有欄位都為空
        if (config.getPlatformName().isEmpty() &&
                config.getMerchantId().isEmpty() &&
                config.getServiceId().isEmpty() &&
                config.getChannel().isEmpty()) {
            Log.w(TAG, "警告: PlatformConfig 所有字段都为空");
        } else {
            Log.i(TAG, "PlatformConfig 字段检查通过");
        }

        // The SingularManager takes its API key and secret from the SDK's string resources. It is
        // created even if isSingularOn is later switched off.
        String singularApiKey = activity.getResources().getString(R.string.singularApiKey);
        String singularSecret = activity.getResources().getString(R.string.singularSecret);

        singularManager = new SingularManager(singularApiKey, singularSecret, this.context);
    }

    // 封裝資料分析訊息訊息
    public DataAnalystConfigData getDataAnalystConfigData() {
        return dataAnalystConfigData;
    }
    //封裝 Singular 資料收集功能
    public SingularManager getSingularManager() {
        return singularManager;
    }

    // 封裝 Matomo 資料收集功能
    public synchronized Tracker getTracker() {
        // The tracker is built once from the matomoApiUrl and matomoSiteId resources and reused
        // after that. synchronized keeps two threads from each building one. When activity is
        // null, nothing is built and the current field, possibly null, is returned.
        if(this.activity !=null) {
            String matomoApiUrl = activity.getResources().getString(R.string.matomoApiUrl);
            int matomoSiteId = activity.getResources().getInteger(R.integer.matomoSiteId);

            if (this.tracker == null) {
                this.tracker = TrackerBuilder.createDefault(matomoApiUrl, matomoSiteId).build(Matomo.getInstance(this.context));
            }
        }

        return tracker;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    /**
     * 將使用者 ID 參數設定到已開啟的資料收集套件（Singular、Matomo）和自訂事件中進行資料分析
     * @param userSn
     */
    public void setCustomerUserId(String userSn) {
        // Null or empty ids are ignored outright, so any earlier id stays in place and nothing is
        // recorded.
        if(userSn == null || userSn.isEmpty()) {
            return;
        }
        this.userSn = userSn;

        if(isSingularOn){
            singularManager.setCustomerUserId(this.userSn);
        }
        if(isMatomoOn){
            getTracker().setUserId(this.userSn);
        }

        // The id also reaches the backend as the value of a "setUserId" record.
        CustomEventRecord("setUserId", userSn);
    }

    // 遊戲安裝事件，用來追蹤遊戲下載
    public void gameInstallEvent() {
        // 調試信息：檢查關鍵變數
        Log.i(TAG, "=== gameInstallEvent 调试信息 ===");
        Log.i(TAG, "this.userSn: [" + this.userSn + "]");
        Log.i(TAG, "this.os: [" + this.os + "]");
        Log.i(TAG, "this.config.getServiceId(): [" + this.config.getServiceId() + "]");
        Log.i(TAG, "this.config.getChannel(): [" + this.config.getChannel() + "]");

        // Unlike gameStartEvent, install does not wait for a user id, so userSn may be empty in
        // both the Matomo name and the backend record. Singular is not called for this event.
        GameTrackingData data = new GameTrackingData(
                os,
                this.config.getServiceId(),
                this.config.getChannel(),
                this.userSn
        );

        // 調試：檢查 GameTrackingData 對象序列化後的 JSON
        Log.i(TAG, "GameTrackingData JSON: " + gson.toJson(data));

        if(isMatomoOn){
            TrackHelper.track()
                    .event("ActivityTracking", "gameInstall")
                    .name(gson.toJson(data))
                    .with(getTracker());
        }

        CustomEventRecord("gameInstall", null);
    }

    /**
     * <p>
     *     Call this function when the game is opened.
     * </p>
     * <p>The event is sent only once, and only after the user ID has been set.</p>
     */
    public void gameStartEvent() {
        // The flag is set only after sending. A call made before setCustomerUserId is therefore
        // dropped rather than queued, and a later call still sends the event.
        if (isGameStarted) return;
        if (this.userSn == null || this.userSn.isEmpty()) return;

        GameTrackingData data = new GameTrackingData(
                os,
                this.config.getServiceId(),
                this.config.getChannel(),
                this.userSn
        );

        if(isMatomoOn){
            TrackHelper.track()
                    .event("ActivityTracking", "gameStart")
                    .name(gson.toJson(data))
                    .with(getTracker());
        }

        CustomEventRecord("gameStart", null);

        isGameStarted = true;
    }

    /**
     * To use the Singular ad tracking function, please call this function when newly registering user
     */
    public void completedRegistrationEvent() {
        // Singular receives only the platform name, while Matomo and the backend receive the
        // tracking data built here.
        GameTrackingData data = new GameTrackingData(
                os,
                this.config.getServiceId(),
                this.config.getChannel(),
                this.userSn
        );

        if(isSingularOn){
            singularManager.completedRegistrationEvent(this.config.getPlatformName());
        }

        if(isMatomoOn) {
            TrackHelper.track()
                    .event("ActivityTracking", "gameRegister")
                    .name(gson.toJson(data))
                    .with(getTracker());
        }

        CustomEventRecord("gameRegister", null);
    }

    /**
     * To use the Singular ad tracking function, please call this function when user logs in.
     */
    public void loginEvent() {
        GameTrackingData data = new GameTrackingData(
                os,
                this.config.getServiceId(),
                this.config.getChannel(),
                this.userSn
        );

        if(isSingularOn){
            singularManager.loginEvent();
        }

        if(isMatomoOn) {
            TrackHelper.track()
                    .event("ActivityTracking", "gameLogin")
                    .name(gson.toJson(data))
                    .with(getTracker());
        }

        CustomEventRecord("gameLogin", null);
    }

    /**
     * When an event record tracking function is used, this function can be called to record a player's level and score
     * @param level
     * @param score
     */
    //關卡達成於事件記錄： 記錄玩家達成的關卡和獲得的分數
    public void levelAchievedEvent(int level, int score) {
        // The record value is the JSON text of both numbers; for example, levelAchievedEvent(3,
        // 1200) sends eventValue {"level":3,"score":1200}. These custom events go only to the
        // backend, never to Singular or Matomo.
        try {
            JSONObject json = new JSONObject();

            json.put("level", level);
            json.put("score", score);

            CustomEventRecord("levelAchievedEvent", json.toString());
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * When an event record tracking function is used, this function can be called to record a player's step completion
     * @param stepId
     * @param stepName
     * @param isSuccess
     */
    public void stepCompletionEvent(String stepId, String stepName, boolean isSuccess) {
        // A null stepId or stepName drops that key from the JSON, because org.json's put removes a
        // mapping when given null.
        try {
            JSONObject json = new JSONObject();

            json.put("stepId", stepId);
            json.put("stepName", stepName);
            json.put("isSuccess", isSuccess);

            CustomEventRecord("stepCompletionEvent", json.toString());
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * When an event record tracking function is used, this function can be called to record a player's tutorial progress within the game.
     * @param tutorialId
     * @param tutorialName
     */
    public void tutorialCompletionEvent(String tutorialId, String tutorialName) {
        try {
            JSONObject json = new JSONObject();

            json.put("tutorialId", tutorialId);
            json.put("tutorialName", tutorialName);

            CustomEventRecord("tutorialCompletionEvent", json.toString());
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * When an event record tracking function is used, this function can be called to record the moment when a player initiates the purchase process
     * @param itemId
     * @param itemName
     * @param price
     * @param currency
     * @param quantity
     */
    public void initiatedCheckoutEvent(String itemId, String itemName, double price, String currency, int quantity) {
        // Android's JSONObject rejects a NaN or infinite price with JSONException, so such a
        // checkout is logged and not recorded.
        try {
            JSONObject json = new JSONObject();

            json.put("itemId", itemId);
            json.put("itemName", itemName);
            json.put("price", price);
            json.put("currency", currency);
            json.put("quantity", quantity);

            CustomEventRecord("initiatedCheckoutEvent", json.toString());
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * When an event record tracking function is used, this function can be called to record the player's interaction with advertisements
     */
    public void showAdsEvent() {
        // Sent with no value, so the backend payload has no eventValue key.
        CustomEventRecord("showAdsEvent", null);
    }

    public void setSingularOn(boolean singularOn) {
        isSingularOn = singularOn;
        Log.d(TAG,"setSingularOn : "+isSingularOn);
    }

    public void setMatomoOn(boolean matomoOn) {
        isMatomoOn = matomoOn;
        Log.d(TAG,"setMatomoOn : "+isMatomoOn);
    }

    //開關是否要打API到後台
    public void setCustomEventRecordOn(boolean customEventRecordOn) {
        // Switching this off stops only backend records; Singular and Matomo calls are unaffected.
        isCustomEventRecordOn = customEventRecordOn;

        Log.d(TAG,"setCustomEventRecordOn : " + isCustomEventRecordOn);
    }

    /**
     * 自定義事件記錄： 透過 PlatformAPI 發送至後台.
     * @param eventTypeName
     * @param eventValue
     */
    private void CustomEventRecord(String eventTypeName, String eventValue) {
        // 調試信息：檢查關鍵變數
        Log.i(TAG, "=== CustomEventRecord 调试信息 ===");
        Log.i(TAG, "eventTypeName: [" + eventTypeName + "]");
        Log.i(TAG, "eventValue: [" + eventValue + "]");
        Log.i(TAG, "isCustomEventRecordOn: [" + isCustomEventRecordOn + "]");
        Log.i(TAG, "eventRecordDomainURL: [" + eventRecordDomainURL + "]");
        Log.i(TAG, "this.userSn: [" + this.userSn + "]");

        // Both conditions are checked on each call, so enabling the flag or setting a domain later
        // takes effect from the next event.
        if(!isCustomEventRecordOn || eventRecordDomainURL.isEmpty()) {
            Log.w(TAG, "CustomEventRecord 被跳过 - isCustomEventRecordOn: " + isCustomEventRecordOn + ", eventRecordDomainURL: " + eventRecordDomainURL);
            return;
        }

        // Built from the current userSn at call time, with the same fields the Matomo events use.
        GameTrackingData data = new GameTrackingData(
                os,
                this.config.getServiceId(),
                this.config.getChannel(),
                this.userSn
        );

        // 調試：檢查 GameTrackingData 對象序列化後的 JSON
        Log.i(TAG, "GameTrackingData for CustomEventRecord: " + gson.toJson(data));

        try {
            JSONObject payload = new JSONObject();

            payload.put("eventName", eventTypeName);
            // A null eventValue removes the key rather than writing JSON null, because put drops
            // mappings for null values.
            payload.put("eventValue", eventValue);
            payload.put("eventData", gson.toJson(data));
            // Milliseconds since the Unix epoch, from the device clock.
            payload.put("timestamp", System.currentTimeMillis());
            payload.put("sdkVersion", activity.getString(R.string.version));
            payload.put("metaData", gson.toJson(dataAnalystConfigData));

            // 調試：檢查最終發送的完整 JSON payload
            Log.i(TAG, "=== 发送到后端的完整数据 ===");
            Log.i(TAG, payload.toString());

            // A JSONException while building the payload skips this call, and the event is dropped
            // without any log line.
            PlatformAPI.eventRecord(
                    eventRecordDomainURL,
                    serviceToken,
                    payload
            );
        }
        catch(JSONException e) {
            // No process
        }
    }

    /**
     * Overrides the domain chosen in the constructor; passing an empty string turns off backend
     * records.
     */
    public void SetEventRecordDomainURL(String eventRecordDomainURL){
        this.eventRecordDomainURL = eventRecordDomainURL;
    }
}
