/*
 * Collects device, game and session identifiers and writes them as one JSON object. init prepares
 * the id providers, sets the runtime from marker entries in the app's files directory and applies
 * an optional model file. It must run before any JSON is built, because the builders read runtime
 * and the model fields. Each JSON call picks the base or the full key set from the
 * privacy-agreement preference, appends UID and closes the object, and a JSON error gives "{}".
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DeviceInfo {

    private static final String ORIGIN_TAG = "Origin";
    private static final String GAME_BOX_TAG = "GameBox";
    private static final String YIWAN_TAG = "YiWan";
    private static final String MODEL_JSON_PATH = "/mnt/sdcard/model.json";
    private final ChannelProvider channelProvider = new ChannelProvider();
    private final UdidProvider udidProvider = new UdidProvider();
    // 获取系统里的设备码
    private final DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
    // 设备型号，可由model.json覆盖
    String deviceModel = SystemInfo.model;

    // 设备型号版本，可由model.json覆盖
    String systemVersion = SystemInfo.version;

    // sm设备码
    private final SmDeviceIdProvider smIdProvider = new SmDeviceIdProvider();
    /**
     * Set only by detectRuntime and read by both JSON builders for the RUNTIME key.
     */
    private String runtime;

    String getChannel() {
        return channelProvider.getChannel();
    }

    void saveUdid(String udid) {
        udidProvider.saveUdid(udid);
    }

    String getDeviceId() {
        return deviceIdProvider.getDeviceId();
    }

    /**
     * The providers are initialised before the log line below, because that line builds the device
     * JSON, which reads their values together with runtime and the model fields.
     */
    void init() {
        smIdProvider.init();
        channelProvider.init();
        udidProvider.init();
        detectRuntime();
        loadModelFile();
        Logger.debug("DeviceProvider inited: %s", getDeviceInfoJson());
    }

    String getDeviceInfoJson() {
        try {
            // 检查隐私，若用户不同意，则仅提供基本设备信息
            JSONStringer deviceConfig;
            // The preference defaults to true when unset, so only the base key set is sent until
            // it has been stored as false.
            if (PrefsHelper.getBoolean("key_need_agree", true)) {
                deviceConfig = buildBaseJson();
            } else {
                deviceConfig = buildFullJson();
            }
            OperateSession session = OperateSession.getInstance();
            // Falls back to an empty UID when there is no user or the user has no uid.
            String uid = session.getUser() != null && session.getUser().uid != null
                    ? session.getUser().uid : "";
            // The builders leave the object open, so UID can be added here before endObject closes
            // it.
            return deviceConfig.key("UID")
                    .value(uid)
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    void loadModelFile() {
        if (FileUtil.exists(MODEL_JSON_PATH)) {
            String json = FileUtil.readText(MODEL_JSON_PATH);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Carriage returns, newlines and tabs are removed before parsing.
                    JSONObject jsonObject = new JSONObject(json.replaceAll("[\r\n\t]", ""));
                    // A missing model key keeps the current model, but a missing version key sets
                    // systemVersion to the empty string rather than keeping the system value.
                    deviceModel = jsonObject.optString("model", deviceModel);
                    systemVersion = jsonObject.optString("version", "");
                } catch (JSONException e) {
                    Logger.debugObject(e.getMessage());
                }
            }
        }

    }

    void detectRuntime() {
        // Origin is the default. Two marker entries are checked in order and the first one found
        // sets the tag, so with both present the result is GameBox.
        this.runtime = ORIGIN_TAG;
        File file = AppContext.getContext().getFilesDir();
        if (new File(file, "com.m4399.gamecenter").exists()) {
            runtime = GAME_BOX_TAG;
        } else if (new File(file, "com.diskplay.app").exists()) {
            runtime = YIWAN_TAG;
        }
    }

    /**
     * Writes the keys sent without agreement and returns the writer with its object still open;
     * callers must add their own keys and call endObject. With no config, GAME_KEY and DEBUG are
     * empty strings.
     */
    private JSONStringer buildBaseJson() throws JSONException {
        OperateSession session = OperateSession.getInstance();
        OperateConfig config = OperateCenter.getInstance().getConfig();

        JSONStringer writer = new JSONStringer();
        writer
                .object()
                .key("DEVICE_IDENTIFIER")
                .value(getDeviceId())
                .key("PLATFORM_TYPE")
                .value("Android")
                .key("SDK_VERSION")
                .value(OperateSession.getSdkVersion())
                .key("GAME_KEY")
                .value(config == null ? "" : config.getGameKey())
                .key("GAME_VERSION")
                .value(AppVersionUtil.gameVersion())
                .key("BID")
                .value(AppContext.getContext().getPackageName())
                .key("RUNTIME")
                .value(runtime)
                .key("CANAL_IDENTIFIER")
                .value(getChannel())
                .key("UDID")
                .value(getUdid())
                .key("DEBUG")
                .value(config == null ? "" : String.valueOf(config.isDebugEnabled()))
                .key("GAME_BOX_VERSION")
                .value(AppVersionUtil.gameBoxVersion())
                .key("VIP_INFO")
                .value(session.getUser() == null ? "" : session.getUser().vipInfo)
                .key("TEAM")
                .value(session.getGameInfo() == null || session.getGameInfo().team == null
                        ? "" : session.getGameInfo().team.id);

        // SERVER_SERIAL is added only for a logged-in user with a non-empty serial.
        String serverSerial = session.getUser() != null ? session.getUser().serverSerial : "";
        if (!TextUtils.isEmpty(serverSerial)) {
            writer.key("SERVER_SERIAL").value(serverSerial);
        }

        return writer;
    }

    /**
     * Follows the same open-object rule as buildBaseJson, and adds screen size, model, both
     * version fields, network type and, when non-empty, the SM device id.
     */
    private JSONStringer buildFullJson() throws JSONException {
        OperateSession session = OperateSession.getInstance();
        OperateConfig config = OperateCenter.getInstance().getConfig();

        JSONStringer writer = new JSONStringer();
        writer
                .object()
                .key("DEVICE_IDENTIFIER")
                .value(getDeviceId())
                .key("SCREEN_RESOLUTION")
                .value(ResourceHelper.getScreenWidth() + "*" + ResourceHelper.getScreenHeight())
                .key("DEVICE_MODEL")
                .value(deviceModel)
                .key("DEVICE_MODEL_VERSION")
                .value(systemVersion)
                .key("SYSTEM_VERSION")
                .value(SystemInfo.version)
                .key("PLATFORM_TYPE")
                .value("Android")
                .key("SDK_VERSION")
                .value(OperateSession.getSdkVersion())
                .key("GAME_KEY")
                .value(config == null ? "" : config.getGameKey())
                .key("GAME_VERSION")
                .value(AppVersionUtil.gameVersion())
                .key("BID")
                .value(AppContext.getContext().getPackageName())
                .key("RUNTIME")
                .value(runtime)
                .key("CANAL_IDENTIFIER")
                .value(getChannel())
                .key("UDID")
                .value(getUdid())
                .key("DEBUG")
                .value(config == null ? "" : String.valueOf(config.isDebugEnabled()))
                .key("NETWORK_TYPE")
                .value(SystemInfo.networkType())
                .key("GAME_BOX_VERSION")
                .value(AppVersionUtil.gameBoxVersion())
                .key("VIP_INFO")
                .value(session.getUser() == null ? "" : session.getUser().vipInfo)
                .key("TEAM")
                .value(session.getGameInfo() == null || session.getGameInfo().team == null
                        ? "" : session.getGameInfo().team.id);

        String smId = smIdProvider.getSmId();
        if (!TextUtils.isEmpty(smId)) {
            writer.key("DEVICE_IDENTIFIER_SM").value(smId);
        }

        String serverSerial = session.getUser() != null ? session.getUser().serverSerial : "";
        if (!TextUtils.isEmpty(serverSerial)) {
            writer.key("SERVER_SERIAL").value(serverSerial);
        }

        return writer;
    }

    String getUdid() {
        return udidProvider.getUdid();
    }

    /**
     * Same as getDeviceInfoJson, except that the caller supplies the UID and it is written as
     * given.
     */
    String toJsonWithUid(String uid) {
        try {
            // 检查隐私，若用户不同意，则仅提供基本设备信息
            JSONStringer deviceConfig;
            if (PrefsHelper.getBoolean("key_need_agree", true)) {
                deviceConfig = buildBaseJson();
            } else {
                deviceConfig = buildFullJson();
            }
            return deviceConfig.key("UID").value(uid).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "{}";
    }

}
