/*
 * Connects the app to a remote device, either a wearable watch or a BLE band, and routes the
 * messages it receives to the app's managers, broadcasts and server sync. The communication method
 * is stored in shared preferences; the constructor reads it, restores the saved device info and
 * starts the matching transport through CommunicationDispatcher, then registers itself as that
 * transport's listener. Incoming messages arrive in onMessageReceived and are sent to a handler by
 * their target path. Connection callbacks all go through handleConnectionState, which recomputes
 * connectionStatus, persists the active method and broadcasts CONNECTION_STATE_CHANGED_ACTION on
 * the main thread. Subclasses supply the server-facing steps: sendDataToServer, handleEvent and
 * updateServerOnChanges.
 */
package com.ixrevo.smokebeat.communicaton;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.data.interfaces.CigaretteInfo;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.HeartbeatManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.managers.EventManager;
import com.ixrevo.smokebeat.utils.GeneralUtils;
import com.solrofen.smokebeat.BuildConfig;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ixrevo.com.comutils.FileUtils;
import ixrevo.com.comutils.bluetooth.mangers.CommunicatorListener;
import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration;
import ixrevo.com.comutils.bluetooth.model.CommunicationType;
import ixrevo.com.comutils.bluetooth.model.Message;
import ixrevo.com.comutils.bluetooth.model.MessagePriority;
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.bluetooth.model.SmallMessage;
import ixrevo.com.comutils.bluetooth.model.WearableConfiguration;
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher;
import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

/**
 * This class is responsible for communication between app to it remotes
 * remotes can be wearOS watch, smart band related to the app.
 */
public abstract class CommunicationManagerBase extends CommunicatorListener {

    /**
     * Registered only by initBandCommunication for the "connection_lost" action, and unregistered
     * in disconnect only when band communication is active, so registration and removal stay
     * paired for the band case.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BLEMessageHandler.INSTANCE.setConnectedByApplicationLogic();
        }
    };

    /**
     * Intent actions, extras and preference keys shared with other classes; the receiving side
     * must use the same strings.
     */
    public static final String ON_PUFF_PATH_UPDATE_UI = "onPuff_ui_update";

    public static final String BROADCAST_ACTION_ADD_PUFF = "add_puff";
    public static final String PUFF_TIME = "puff_time";

    /**
     * Event type codes passed to handleEvent and handleOnCig; getMessageType returns TYPE_CIG
     * unless a subclass overrides it.
     */
    public static final int TYPE_CIG = 1;
    public static final int TYPE_PUFF = 2;
    public static final int TYPE_MED = 3;
    public static final int TYPE_DRINKING = 4;
    public static final int TYPE_EATING = 5;
    public static final int TYPE_FALLING = 6;

    /**
     * Pool of three threads used by handleCigFinish, so unzipping and parsing a finished cigarette
     * does not run on the listener's callback thread.
     */
    protected Executor mExecutor;


    /******************Communication/SharedPreferences variables **************************/
    private static final String COMMUNICATION_METHOD = "communication_method";
    /**
     * WEAR and PHONE are the values put in APPLICATION_UPDATE_TARGET_EXTRA to say which side needs
     * the newer app.
     */
    private static final String WEAR = "wear";
    private static final String PHONE = "phone";
    private static final String BAND_ADDRESS = "band_address";

    /**
     * Preference keys written by storeCommunicationState and read back in the constructor to
     * restore RemoteDeviceInfo across restarts.
     */
    public static final String DEVICE = "device";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String FIRMWARE_VER = "firmware";
    public static final String SERVER_FIRMWARE_VER = "server_firmware";

    /**
     * Written with the current time whenever a band moves into CONNECTED from another status.
     */
    public static final String LAST_TIME_CONNECTED = "last_time_connected";

    /******************Communication messages variables **************************/

    //location of messages which are received from the watch
    private static final String ON_PUFF_PATH = "onPuff";
    /**
     * Target keys are matched with contains(), not equality, so a target only has to include the
     * key somewhere in its path.
     */
    private static final String ON_CIGARETTE_PATH = "onCigarette";
    public static final String ON_CIG_FINISH_PATH = "onFinishCigarette";
    public static final String ON_PDS_FINISH_PATH = "onPDSFinish";
    public static final String APPLICATION_UPDATE_REQUIRED = "com.ixrevo.smokebeat.update";
    public static final String APPLICATION_UPDATE_TARGET_EXTRA = "update_target_extra";
    private static final String HEART_BEAT_REPLY_PATH = "HeartBeatReply";
    private static final String CIG_FILE_PATH = "cig_file";

    private static final String LOG_FILE_PATH = "log_file_path";
    private static final String CFG_PATH = "cfg";
    private static final String ENABLE_LOG_PATH = "enable_log";
    private static final String SEND_LOGS_TO_SERVER = "send_log_to_server";
    private static final String SEND_PDS_TO_SERVER = "send_pds_to_server";

    private static final String SENSOR_DATA_FILE_PATH = "sensor_data_file_path";

    private static final String HEARTBEAT_CONFIG = "heartbeat_config";


    //location of messages which are send to the watch
    private static final String SEND_CIG_FILE_PATH = "send_cig_file_path";

    /******************Broadcast messages variables************************/

    //location of messages which are broadcasting the app
    public static final String CONNECTION_STATE_CHANGED_ACTION = "com.ixrevo.smokebeat.connection_changed";

    public static final String CONNECTION_DEVICES_FOUND = "com.ixrevo.smokebeat.devices_found";
    public static final String CONNECTION_DEVICES_EXTRA = "devices_extra";

    public static final String CONNECTION_NO_DEVICES_FOUND = "com.ixrevo.smokebeat.no_devices_found";


    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> messagesToSend = new SparseArray<>(5);

    /**
     * This Enum determine the connection between the phone and the remote device.
     */
    public enum ConnectionStatus {
        /**
         * Only NOT_CONNECTED and CONNECTED are assigned by the code below.
         */
        NOT_CONNECTED,
        ONE_SIDED,
        CONNECTED
    }

    /**
     * Shared status that handleConnectionState and isRemoteConnected both overwrite;
     * handleConnectionState compares against the previous value to detect a band's first connect
     * and disconnect.
     */
    public ConnectionStatus connectionStatus = ConnectionStatus.NOT_CONNECTED;

    public CommunicationManagerBase(){
        // The method is read before the executor is created, but the executor is created before
        // the early return, so mExecutor is set even when no communication is defined.
        String method = getCommunicationMethod();
        mExecutor = Executors.newFixedThreadPool(3);
        if(method.equals("disconnected")){
            Logger.i(getTAG(),"Communication not defined");
            return;
        }

        // Restores the last saved remote device identity before the transport starts; each value
        // falls back to an empty string when nothing was stored.
        RemoteDeviceInfo.INSTANCE.setDevice(ExtensionsKt.getPrefs(MyApp.instance).getString(DEVICE,""));
        RemoteDeviceInfo.INSTANCE.setManufacturer(ExtensionsKt.getPrefs(MyApp.instance).getString(MANUFACTURER,""));
        RemoteDeviceInfo.INSTANCE.setModel(ExtensionsKt.getPrefs(MyApp.instance).getString(MODEL,""));

        initCommunication();
    }

    private void initCommunication(){
        // Rereads the preference instead of taking it from the constructor; any value other than
        // "wear" or "band" starts no transport.
        String method = getCommunicationMethod();
        if(method.equals("wear")){
            initWatchCommunication();
        } else if (method.equals("band")) {
            initBandCommunication();
        }
    }

    @NonNull
    public String getCommunicationMethod(){
        return ExtensionsKt.getPrefs(MyApp.instance).getString(COMMUNICATION_METHOD, "disconnected");
    }

    public void initBandCommunication(){
        // Notification channels are an Android O API, so the channel is created only behind this
        // version check and before the band manager that uses the notification decorator is set
        // up.
        if(ExtensionsKt.isVersionAbove(Build.VERSION_CODES.O)){
            BLEMessageHandler.INSTANCE.createMainNotificationChannel();
        }

        // Builds the BLE configuration from the app version name and code, the saved band address
        // (empty when none was stored), a fixed service UUID and the characteristic lists supplied
        // by BLEMessageHandler.
        CommunicationDispatcher.initializeCommunication(new BluetoothLEConfiguration(BuildConfig.VERSION_NAME, String.valueOf(BuildConfig.VERSION_CODE),
                ExtensionsKt.getPrefs(MyApp.instance).getString(BAND_ADDRESS,""), "Ixrevo Smartband", UUID.fromString("563F0000-7469-7853-6D6F-6B6542656174"),
                BLEMessageHandler.INSTANCE.getCharacteristicsToListen(), BLEMessageHandler.INSTANCE.getCharacteristicsToReadFile(), BLEMessageHandler.INSTANCE.getCharacteristicsToRead()), MyApp.instance);
        // BLEMessageHandler decorates the manager's notifications, and this object receives its
        // callbacks; both are attached to whatever manager the dispatcher has just made active.
        CommunicationDispatcher.INSTANCE.getActiveManager().setNotificationDecorator(BLEMessageHandler.INSTANCE);
        CommunicationDispatcher.INSTANCE.getActiveManager().addListener(this);
        MyApp.instance.registerReceiver(broadcastReceiver, new IntentFilter("connection_lost"));

    }

    public void initWatchCommunication(){
        // The wearable transport is set up from the app version name and code, the number 1 and a
        // package string; unlike the band path it registers no receiver and creates no
        // notification channel.
        CommunicationDispatcher.initializeCommunication(new WearableConfiguration(BuildConfig.VERSION_NAME, String.valueOf(BuildConfig.VERSION_CODE), 1
                ,"com.ixrevo.smokebeat"),  MyApp.instance);
        CommunicationDispatcher.INSTANCE.getActiveManager().addListener(this);
    }

    private void storeCommunicationState(String method){
        // Going to "disconnected" removes the saved device identity and band address, so the next
        // constructor restores nothing and starts no transport.
        if("disconnected".equals(method)){
            ExtensionsKt.getEditor(MyApp.instance).putString(COMMUNICATION_METHOD, method)
                    .remove(DEVICE)
                    .remove(MANUFACTURER)
                    .remove(MODEL)
                    .remove(BAND_ADDRESS)
                    .apply();
        }else {
            // Persists the current RemoteDeviceInfo and the active manager's remote address under
            // the given method; this is what the constructor and initBandCommunication read back
            // on the next start.
            ExtensionsKt.getEditor(MyApp.instance).putString(COMMUNICATION_METHOD, method)
                    .putString(DEVICE, RemoteDeviceInfo.INSTANCE.getDevice())
                    .putString(MANUFACTURER, RemoteDeviceInfo.INSTANCE.getManufacturer())
                    .putString(MODEL, RemoteDeviceInfo.INSTANCE.getModel())
                    .putString(BAND_ADDRESS, CommunicationDispatcher.INSTANCE.getActiveManager().getRemoteDeviceAddress())
                    .apply();
        }

    }

    public boolean isCommunicationDefined(){
        return !"disconnected".equals(getCommunicationMethod());
    }

    /**
     * Stores "disconnected" first, then removes the band-only receiver and the firmware update
     * notification, and only then asks the dispatcher to disconnect.
     */
    public void disconnect(){
        storeCommunicationState("disconnected");
        if(isBandCommunication()){
            MyApp.instance.unregisterReceiver(broadcastReceiver);
            Notifications.dismissNotifications(MyApp.instance, Notifications.notificationIdFirmwareUpdate);
        }
        CommunicationDispatcher.INSTANCE.disconnect(MyApp.instance);
    }

    public void sendCfgFile(){
        Logger.d(getTAG(),"sendCfgFile");

        // Sent only for wear, only when the configuration text is non-empty, and at HIGH priority;
        // the other send methods below use the SmallMessage default priority.
        String cfgFile = Configuration.getInstance().getCfgConfig().getCfgData();
        if(!TextUtils.isEmpty(cfgFile) && isWearCommunication()) {
            CommunicationDispatcher.INSTANCE.getActiveManager().sendMessage(new SmallMessage(CFG_PATH,cfgFile, MessagePriority.HIGH));
        }
    }

    public void sendEnableLog(boolean enable){
        Logger.d(getTAG(),"sendEnableLog");
        if(isWearCommunication()) {
            CommunicationDispatcher.INSTANCE.getActiveManager().sendMessage(new SmallMessage(ENABLE_LOG_PATH, Boolean.toString(enable)));
        }
    }

    public void requestLogsFromWatch(){
        Logger.d(getTAG(),"requestLogsFromWatch");
        if(isWearCommunication()) {
            // The request carries no content; the target path alone tells the watch what to do.
            CommunicationDispatcher.INSTANCE.getActiveManager().sendMessage(new SmallMessage(SEND_LOGS_TO_SERVER, null));
        }
    }
    public void requestPDSFromWatch(boolean sendData){
        Logger.d(getTAG(),"requestPDSFromWatch");
        if(isWearCommunication()) {
            CommunicationDispatcher.INSTANCE.getActiveManager().sendMessage(new SmallMessage(SEND_PDS_TO_SERVER, Boolean.toString(sendData)));
        }
    }
    public void requestSensorDataFromWatch(long cigID){
        Logger.d(getTAG(),"requestSensorDataFromWatch");
        if(isWearCommunication()) {
            // The cigarette id is sent as decimal text, for example 1234 becomes "1234".
            CommunicationDispatcher.INSTANCE.getActiveManager().sendMessage(new SmallMessage(SEND_CIG_FILE_PATH,String.valueOf(cigID)));
        }
    }

    public void sendHeartBeatConfig(String heartbeatConfig){
        Logger.d(getTAG(),"sendHeartBeatConfig");
        if(isWearCommunication()) {
            CommunicationDispatcher.INSTANCE.getActiveManager().sendMessage(new SmallMessage(HEARTBEAT_CONFIG, heartbeatConfig));
        }
    }

    /**
     * Called from handleConnectionState only when a band moves into CONNECTED from another status.
     */
    protected abstract void updateServerOnChanges();


    @Override
    public void onMessageReceived(@NotNull Message message) {
        // Runs the base listener's handling before any routing done here.
        super.onMessageReceived(message);
        //verify connection, could be that we only get this event
        if(isWearCommunication()){
            handleConnectionState();
        }

        // BLE messages are handed whole to BLEMessageHandler; the target checks below apply only
        // to other communication types.
        if (message.getComType() == CommunicationType.BLE.getValue() ) {
            BLEMessageHandler.INSTANCE.handleBLEMessage(message);
        } else {
            // The first branch whose key the target contains wins, so the order of these checks
            // decides the outcome for targets that hold more than one key.
            if (message.getTarget().contains(HEART_BEAT_REPLY_PATH)) {
                if (message.getContent() != null) {
                    String heartBeatData = parseMessage(message);
                    sendHeartBeatToServer(heartBeatData);
                }
            } else if (message.getTarget().contains(ON_PUFF_PATH)) {//app got a new puff
                handlePuff(parseMessage(message));
            } else if (message.getTarget().contains(ON_CIGARETTE_PATH)) {//app got a new cig
                parseMessage(message);

                String parsedMessage = parseMessage(message);
                // handleMessage must return text that Long.valueOf can parse, or a
                // NumberFormatException is thrown; by default it returns the parsed data
                // unchanged.
                handleEvent(getMessageType(parsedMessage), Long.valueOf(handleMessage(parsedMessage)));

            } else if (message.getTarget().contains(LOG_FILE_PATH)) {//got logs from watch

                // Log archives go to a "wearlogs" folder under app storage, named by date, for
                // example 2_digit parts as yyyy_MM_dd.zip, so a second log from the same day
                // reuses the same file name.
                String dir = GeneralUtils.getStorageForFilesDir(MyApp.instance, "wearlogs").getAbsolutePath() + "/" + ExtensionsKt.formattedDate("yyyy_MM_dd") + ".zip";

                FileUtils.saveToFile(dir, message.getContent());

                File zippedFile = new File(dir);
                // An empty or missing file has length 0, so only a written, non-empty archive is
                // handed to SyncService.
                if (zippedFile.length() > 0) {
                    //sending the zipped file to server thru the sync service so it will take place in the background
                    Intent intent = new Intent(MyApp.instance.getBaseContext(), SyncService.class);
                    intent.setAction("send_wear_log");
                    intent.putExtra("wear_file_path", dir);
                    // The upload is started as a foreground service with action "send_wear_log"
                    // and the archive path as an extra, so it runs outside this listener.
                    ContextCompat.startForegroundService(MyApp.instance.getBaseContext(), intent);
                } else {
                    Logger.d(getTAG(), "zipped file size is 0. Not sending");
                }

            } else if (message.getTarget().contains(CIG_FILE_PATH)) {
                // Takes the second-to-last '/' segment of the target; for "a/cig_file/123/x" the
                // split gives four parts and index 2 yields "123". A target needs at least one '/'
                // for the index to be valid.
                String target = message.getTarget().split("/")[message.getTarget().split("/").length - 2];
                // Sensor file data is forwarded only when it has content and the user
                // configuration allows sending data to the server.
                if (message.getContent() != null && Configuration.getInstance().getUserConfig().shouldSendDataToServer()){
                    sendDataToServer(message,target);
                }
            } else if (message.getTarget().contains(ON_CIG_FINISH_PATH) || message.getTarget().contains(ON_PDS_FINISH_PATH)) {
                // Passes the raw content rather than parseMessage output; handleCigFinish unzips
                // it itself and reads its "data" object.
                handleCigFinish(message.getContent(),message.getTarget());
            }
        }
    }

    protected abstract void sendDataToServer(Message message, String target);

    /**
     * Hook for subclasses to reshape the parsed data before it is converted to a long id; the
     * default returns it unchanged.
     */
    protected String handleMessage(String message) {
        return message;
    }

    /**
     * Hook for subclasses to derive the event type from the parsed data; the default treats every
     * message as TYPE_CIG.
     */
    protected int getMessageType(String parsedMessage) {
        return TYPE_CIG;
    }

    public void handleOnCig(long currTime, int type) {
        Logger.d(getTAG(),"Network onCigarette currTime : " +currTime);
        // Forwards the time and type to CigaretteManager with the boolean argument fixed to false.
        CigaretteManager.getInstance().onCigarette(currTime, false,type);
    }

    public abstract void handleEvent(int type, long cigID);


    public void handlePuff(String puff) {
        Logger.d("Got new puff: " +puff);
        // The puff value goes to in-app receivers through a local broadcast under PUFF_TIME.
        Intent intent = new Intent(BROADCAST_ACTION_ADD_PUFF);
        intent.putExtra(PUFF_TIME,puff);
        LocalBroadcastManager.getInstance(MyApp.instance).sendBroadcast(intent);
        // The event is stored with the phone's current time, and the received puff text is kept as
        // the event's data.
        EventManager.getInstance().insertEvent("puff",System.currentTimeMillis(),puff);
    }

    @NonNull
    public String parseMessage(@NotNull Message message) {
        // File messages arrive zipped and are unzipped before decoding; other messages are decoded
        // as they are.
        byte[] bytesContent = message.isFile() ? ixrevo.com.comutils.FileUtils.unzipBytes(message.getContent()) : message.getContent();
        String msgContent = new String(bytesContent);

        try {
            // The JSON envelope must hold "data", "deviceType" and "serialNumber"; if any is
            // missing, getString throws and the method falls back to returning the whole decoded
            // text.
            JSONObject jObject = new JSONObject(msgContent);

            String data = jObject.getString("data");
            String deviceType = jObject.getString("deviceType");
            String deviceSN = jObject.getString("serialNumber");

            // Each successfully parsed message also updates the stored serial number and device
            // type in the general configuration, as a side effect of parsing.
            Configuration.getInstance().getGenerealConfig().setSN(MyApp.instance, deviceSN);
            String cfg = jObject.optString("cfgName");
            Configuration.getInstance().getGenerealConfig().setDeviceType(deviceType);

            // Data longer than 20 characters is logged as its first 19; a 25-character value logs
            // 19 characters, while a 20-character value is logged whole.
            Logger.d(getTAG(),"message content: " + ((data.length() > 20) ? data.substring(0, 19) : data));

            return data;
        } catch (JSONException e) {
            Logger.e(getTAG(),e.getLocalizedMessage());
            // On a parse failure the raw text is returned, so callers always get a non-null
            // string.
            return msgContent;
        }
    }


    @Override
    public void onConnectionSuccess() {
        super.onConnectionSuccess();
    }

    @Override
    public void onConnectionFailed() {
        super.onConnectionFailed();
    }

    public void handleCigFinish(final byte[] file, final String target){
        // The work runs on mExecutor, so the caller returns at once and the cigarette is reported
        // on a pool thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(new String(FileUtils.unzipBytes(file)));
                    JSONObject jsonCigInfo = jsonObject.getJSONObject("data");
                    sendCigToServer(jsonCigInfo,target);

                } catch (JSONException e) {
                    // Malformed JSON is only printed; no cigarette is reported and nothing is
                    // passed back to the caller.
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendCigToServer(JSONObject object, String target) {
        CigaretteInfo cigaretteInfo = new CigaretteInfo();
        cigaretteInfo.loadFromJSON(object);
        // The second argument is true when the target contains the PDS finish key, so both finish
        // targets share this path and differ only in this flag.
        CigaretteManager.getInstance().onCigaretteFinish(cigaretteInfo,target.contains(ON_PDS_FINISH_PATH));
    }

    private static void sendHeartBeatToServer(String heartBeatData) {
        // Heartbeat payloads are handed to HeartbeatManager as the data string taken from the
        // message envelope.
        HeartbeatManager.INSTANCE.handelHeartBeatFromWatch(heartBeatData);
    }


    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        super.onConnectionStateChanged(isConnected);
        // The isConnected argument is not used; handleConnectionState asks the active manager
        // directly.
        handleConnectionState();
    }

    public void handleConnectionState(){
        ConnectionStatus newStatus = null;
        if(CommunicationDispatcher.INSTANCE.getActiveManager().getRemoteConnected()){
            // While the remote is connected, the active method and device identity are saved on
            // every call, keeping preferences in step with the dispatcher.
            storeCommunicationState(CommunicationDispatcher.INSTANCE.getActiveManager().getMethod());
            if(isWearCommunication()) {
                // The remote's reported version code minus one is compared with this build; with a
                // remote "42" the value is 41, so a local 41 gives CONNECTED, a local 40 asks for
                // a phone update and a local 43 asks for a wear update.
                int remoteAppVersionCode = Integer.valueOf(RemoteDeviceInfo.INSTANCE.getApplicationVersionCode()) - 1;
                if (remoteAppVersionCode == BuildConfig.VERSION_CODE) {
                    newStatus = ConnectionStatus.CONNECTED;
                } else {
                    newStatus = ConnectionStatus.NOT_CONNECTED;

                    Intent intent = new Intent(APPLICATION_UPDATE_REQUIRED);
                    if (remoteAppVersionCode > BuildConfig.VERSION_CODE) {
                        intent.putExtra(APPLICATION_UPDATE_TARGET_EXTRA, PHONE);
                    } else {
                        intent.putExtra(APPLICATION_UPDATE_TARGET_EXTRA, WEAR);
                    }

                    // A version mismatch leaves the status NOT_CONNECTED and tells app-wide
                    // receivers which side to update.
                    MyApp.instance.sendBroadcast(intent);
                }
            }else{
                newStatus = ConnectionStatus.CONNECTED;
                // The comparison with the previous status makes these steps run once per band
                // connection rather than on every callback while connected.
                if (connectionStatus != ConnectionStatus.CONNECTED){
                    updateServerOnChanges();
                    BLEMessageHandler.INSTANCE.onDeviceConnected();
                    MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE).edit().putLong(LAST_TIME_CONNECTED,System.currentTimeMillis()).apply();
                    BLEMessageHandler.INSTANCE.setConnectedByApplicationLogic();
                }
            }
        } else {
            newStatus = ConnectionStatus.NOT_CONNECTED;
            // Band disconnect handling runs only on a change from a non-NOT_CONNECTED status, so
            // repeated disconnected callbacks do not repeat it.
            if(!isWearCommunication() && connectionStatus != ConnectionStatus.NOT_CONNECTED){
                BLEMessageHandler.INSTANCE.onDeviceDisconnected();
            }
        }

        Logger.i(getTAG(),"Connection status: " + newStatus.name());

        // The status is stored before the change broadcast is posted, so receivers reading
        // connectionStatus see the new value.
        connectionStatus = newStatus;
        //after we know the status of connection between the phone and the watch, notify the UI if it listens.
        notifyConnectionChange();
    }


    /**
     * Asks the active manager directly whether the remote is connected and updates connectionStatus accordingly.
     * if there is no communication defined return false.
     */
    public boolean isRemoteConnected(){
        // Unlike handleConnectionState, this performs no version check and sends no broadcast, so
        // a connected wear remote with a different version still reports CONNECTED here.
        if(CommunicationDispatcher.INSTANCE.isCommunicationDefined ("any")){
            connectionStatus = CommunicationDispatcher.INSTANCE.getActiveManager().getRemoteConnected() ? ConnectionStatus.CONNECTED : ConnectionStatus.NOT_CONNECTED;
            return connectionStatus == ConnectionStatus.CONNECTED;
        }
        return false;
    }

    @Override
    public void onMessageReceivedByRemote(@NotNull Message message) {
        super.onMessageReceivedByRemote(message);
        // A delivery confirmation from the remote is also treated as proof of a link, so the
        // status is recomputed.
        handleConnectionState();
    }

    private void notifyConnectionChange(){
        // Whatever thread calls handleConnectionState, the broadcast is posted to the main looper
        // and sent from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CONNECTION_STATE_CHANGED_ACTION);
                MyApp.instance.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onDevicesFound(@NotNull String[] newDevices) {
        super.onDevicesFound(newDevices);
        Intent intent = new Intent(CONNECTION_DEVICES_FOUND);
        // The found devices go out as a string array under CONNECTION_DEVICES_EXTRA for the UI to
        // list.
        intent.putExtra(CONNECTION_DEVICES_EXTRA, newDevices);
        MyApp.instance.sendBroadcast(intent);
    }

    @Override
    public void onNoDevicesFound() {
        super.onNoDevicesFound();
        // Sent with no extras so receivers can end a device search with an empty result.
        Intent intent = new Intent(CONNECTION_NO_DEVICES_FOUND);
        MyApp.instance.sendBroadcast(intent);
    }

    @Override
    @NotNull
    public String getTAG() {
        return "CommunicationManager";
    }

    //------------- BAND METHODS -------------//

    public void connectSelectedBLEDevice(String selectedDevice) {
        // The selected device string is passed unchanged to the active manager, which must already
        // exist.
        CommunicationDispatcher.INSTANCE.getActiveManager().connectDevice(selectedDevice);
    }

    /**
     * Whether the wear communication method is defined.
     */
    public boolean isWearCommunication() {
        return CommunicationDispatcher.INSTANCE.isCommunicationDefined("wear");
    }


    /**
     * Whether the band communication method is defined.
     */
    public boolean isBandCommunication() {
        return CommunicationDispatcher.INSTANCE.isCommunicationDefined("band");
    }

    /**
     * Whether Bluetooth is currently on.
     */
    public boolean isBluetoothAvailable(){
        return CommunicationDispatcher.INSTANCE.isBluetoothOn();
    }

    /**
     * Turns Bluetooth on when band communication is defined and Bluetooth is off.
     */
    public void handleBlueToothStaus(){
        // Bluetooth is only ever switched on here, and only for band communication; this method
        // never switches it off.
        if(CommunicationDispatcher.INSTANCE.isCommunicationDefined("band") && !isBluetoothAvailable()){
            CommunicationDispatcher.INSTANCE.getActiveManager().switchBluetooth(true);
        }
    }

}
