/*
 * Queues requests for the backend as stored network messages and works through them on a
 * background executor. Public entry points turn a DTO (via Gson), a file path or nothing into a
 * Message keyed by a target string, then pass it to the base class's add methods. Each sendNext
 * run pops one NET message, maps its target to a handler, and the handler makes the Retrofit call
 * and reports the outcome through onSentSucceed, onSentFailedByServer or onSentFailedByNetwork.
 * Several handlers also apply the response to local state: configuration, smoking history, daily
 * tips and firmware files. When the store is empty the waiting listener is told and the scheduled
 * job is cleared, so startSendingNetworkMessages can schedule a new network-bound job.
 */
package com.ixrevo.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.managers.UserInfoManager;
import com.ixrevo.services.model.AgreeDTO;
import com.ixrevo.services.model.BandDeviceInfoUpdateReq;
import com.ixrevo.services.model.BandDownloadReq;
import com.ixrevo.services.model.CigTimeStampsDTO;
import com.ixrevo.services.model.ConfigDataRequestDTO;
import com.ixrevo.services.model.ConfigDataResponseDTO;
import com.ixrevo.services.model.DailyTipDTO;
import com.ixrevo.services.model.DailyTipsDTO;
import com.ixrevo.services.model.DownloadConfigDTO;
import com.ixrevo.services.model.EventDTO;
import com.ixrevo.services.model.HandVersion;
import com.ixrevo.services.model.HeartbeatDTO;
import com.ixrevo.services.model.LatestVersionRes;
import com.ixrevo.services.model.LocationDTO;
import com.ixrevo.services.model.SessionExtDTO;
import com.ixrevo.services.model.TokenDTO;
import com.ixrevo.services.model.UpdateUserDTO;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.firmwareupdate.DfuActivity;
import com.ixrevo.smokebeat.managers.EventManager;
import com.ixrevo.smokebeat.managers.SendLogsManager;
import com.ixrevo.smokebeat.network.NetworkSchedulerJobService;
import com.ixrevo.smokebeat.network.NetworkSenderBase;
import com.ixrevo.smokebeat.network.data.DownloadFirmwareData;
import com.ixrevo.smokebeat.utils.FileUtils;
import com.ixrevo.statistics.StatisticsManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper;
import ixrevo.com.comutils.bluetooth.model.CommunicationType;
import ixrevo.com.comutils.bluetooth.model.FileNetworkMessage;
import ixrevo.com.comutils.bluetooth.model.LargeNetworkMessage;
import ixrevo.com.comutils.bluetooth.model.Message;
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.bluetooth.model.SmallNetworkMessage;
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher;
import ixrevo.com.comutils.logger.Logger;

public class NetworkSender extends NetworkSenderBase {

    /**
     * Log tag prefix; getTag adds the current thread name to it.
     */
    private static final String TAG = NetworkSender.class.getSimpleName();

    /**
     * Target strings saved in each queued Message and matched again in sendNext, so a stored
     * message is routed by this text. Changing a value means messages already saved under the old
     * text no longer reach their handler. Some targets that sendNext handles are matched by string
     * literals and have no constant here.
     */
    public static final String SEND_LOG = "send_log";
    public static final String SEND_WEAR_LOG = "send_wear_log";
    public static final String SEND_CIG_DATA = "send_cig_data";
    public static final String SEND_CIG_SENSORS = "send_cig_sensors";
    public static final String GET_CIG_HISTORY = "get_cigs_history";
    public static final String SEND_EVENT = "send_event";
    public static final String GET_CFG = "get_cfg";
    public static final String GET_CONFIG_DATA = "get_config_data";
    public static final String SEND_HEARTBEAT = "send_heartbeat";
    public static final String GET_DAILY_TIPS = "get_daily_tips";
    public static final String UPDATE_USER_INFO = "update_user_info";
    public static final String UPDATE_USER_FCM_TOKEN = "update_user_fcm_token";
    public static final String GET_LAST_FIRMWARE_NAME = "last_firmware_name";
    public static final String DOWNLOAD_FIRMWARE = "download_firmware";
    public static final String DELETE_USER = "delete_uesr";
    public static final String USER_CONCENT = "user_concent";

    /**
     * Lazily created single instance, shared by every caller so all of them feed the same queue
     * and state held in the base class.
     */
    private static NetworkSender instance;




    /**
     * Creates the sender on first call and returns the same object afterwards; the constructor is
     * private, so this is the only way to get one.
     */
    public static NetworkSender getInstance() {
        if (instance == null)
            instance = new NetworkSender();

        return instance;
    }

    private NetworkSender() {

    }

    /**
     * Adds the running thread's name to every log tag, so lines logged from the executor, the
     * Retrofit callback threads and the caller's thread can be told apart.
     */
    private String getTag() {
        return TAG + " , " + Thread.currentThread().getName();
    }

    /**
     * Runs one queue step on mThreadExecutor: pops one NET message from MessagesDBHelper and hands
     * it to its handler. When the store has no NET message it ends the run, telling the listener,
     * clearing the job and resetting isSending. Each handler ends in one of the base-class result
     * methods, which is where the outcome of the popped message is dealt with.
     */
    @Override
    protected synchronized void sendNext(final Context context) {
        mThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Set at the start of each run, so code that checks isSending sees a run in
                // progress from the moment the task starts.
                isSending = true;
                Logger.d(getTag(), "sendNext. Trying to get message from DB");
                // popMessage takes the next NET message; from here on the message is only in this
                // run's hands until a result method is called for it.
                Message message = MessagesDBHelper.getInstance(context).popMessage(CommunicationType.NET);
                if (message != null) {
                    Logger.d(getTag(), "sendNext. Got message : " + message.toString());
                    // Targets are first turned into an index and then dispatched. For example
                    // "send_event" gives 5, and case 5 calls sendEvent. A target matching none of
                    // the cases keeps -1, which no case in the second switch handles, so no
                    // handler runs for that message.
                    int messageTarget = -1;
                    switch (message.getTarget()) {
                        case SEND_LOG:
                            messageTarget = 0;
                            break;
                        case SEND_WEAR_LOG:
                            messageTarget = 1;
                            break;
                        case SEND_CIG_DATA:
                            messageTarget = 2;
                            break;
                        case SEND_CIG_SENSORS:
                            messageTarget = 3;
                            break;
                        case GET_CIG_HISTORY:
                            messageTarget = 4;
                            break;
                        case SEND_EVENT:
                            messageTarget = 5;
                            break;
                        case GET_CFG:
                            messageTarget = 6;
                            break;
                        case GET_CONFIG_DATA:
                            messageTarget = 7;
                            break;
                        case SEND_HEARTBEAT:
                            messageTarget = 8;
                            break;
                        case GET_DAILY_TIPS:
                            messageTarget = 9;
                            break;
                        case UPDATE_USER_INFO:
                            messageTarget = 10;
                            break;
                        case UPDATE_USER_FCM_TOKEN:
                            messageTarget = 11;
                            break;
                        // Matched by literal text, not by a constant of this class; whoever queues
                        // these targets must use exactly this spelling.
                        case "refresh_token":
                            messageTarget = 12;
                            break;
                        case "login_token":
                            messageTarget = 13;
                            break;
                        case USER_CONCENT:
                            messageTarget = 14;
                            break;
                        case "band_update":
                            messageTarget = 15;
                            break;
                        case GET_LAST_FIRMWARE_NAME:
                            messageTarget = 16;
                            break;
                        case DOWNLOAD_FIRMWARE:
                            messageTarget = 17;
                            break;
                        case "send_location":
                            messageTarget = 18;
                            break;
                        case DELETE_USER:
                            messageTarget = 19;
                            break;
                    }
                    // Log, wear-log and sensor messages (0, 1 and 3) hold a file path as their
                    // content, and a File is built from it here. The other targets either carry
                    // JSON that the handler parses or carry no content at all.
                    switch (messageTarget) {
                        case 0:
                            File logFile = (new File(new String(message.getContent())));
                            sendLog(context, message, logFile);
                            break;
                        case 1:
                            File wearLogFile = (new File(new String(message.getContent())));
                            sendWearLog(context, message, wearLogFile);
                            break;
                        case 2:
                            sendCigaretteData(context, message);
                            break;
                        case 3:
                            File zipFile = (new File(new String(message.getContent())));
                            sendCigaretteSensorsData(context, message, zipFile);
                            break;
                        case 4:
                            getCigaretteHistory(context, message);
                            break;
                        case 5:
                            sendEvent(context, message);
                            break;
                        case 6:
                            getCfgRequest(context, message);
                            break;
                        case 7:
                            configRequest(context, message);
                            break;
                        case 8:
                            sendHeartBeatRequest(context, message);
                            break;
                        case 9:
                            dailyTipsRequest(context, message);
                            break;
                        case 10:
                            sendUserUpdate(context, message);
                            break;
                        case 11:
                            sendFCMToken(context, message);
                            break;
                        case 12:
                            sendRefreshTokenRequest(context, message);
                            break;
                        case 13:
                            loginToken(context, message);
                            break;
                        case 14:
                            userConcent(context, message);
                            break;
                        case 15:
                            sendBandInfoUpdate(context, message);
                            break;
                        case 16:
                            getBandLatestFirmwareName(context, message);
                            break;
                        case 17:
                            downLatestFirmware(context, message);
                            break;
                        case 18:
                            sendLocationRequest(context, message);
                            break;
                        case 19:
                            deleteUser(context, message);
                            break;
                    }


                } else {
                    // Queue is empty: this branch wraps up the run instead of sending.
                    Logger.d(getTag(), "sendNext. No More Messages to send");

                    // Both must be set for the listener to be told. The listener and the job are
                    // then cleared, so the next startSendingNetworkMessages call sees mJob as null
                    // and schedules a new job.
                    if (firebaseJobDispatcher != null && mListener != null) {
                        mListener.onFinishRequests();
                        mListener = null;
                        mJob = null;
                    }
                    // Reset before the re-check below, so that startSendingIfIdle sees the sender
                    // as idle.
                    isSending = false;
                    // A message added while this loop was ending saw isSending still set and
                    // started no loop of its own: look once more.
                    if (MessagesDBHelper.getInstance(context).popMessage(CommunicationType.NET) != null) {
                        startSendingIfIdle(context);
                    }
                }


            }
        });
    }

    /**
     * Parses the stored LocationDTO JSON and posts it for the configured user id. On success it
     * records a "location" event holding the longitude and latitude, then reports success. Null
     * content skips the call, and no result method is called.
     */
    private void sendLocationRequest(final Context context, final Message message) {
        if (message.getContent() != null) {
            final LocationDTO dto = new Gson().fromJson(new String(message.getContent()), LocationDTO.class);
            long userId = Configuration.getInstance().getUserConfig().getUserId();
            NetworkManager.getInstance().getUserApiManager().sendLocation(userId, dto, new retrofit2.Callback<Void>() {

                @Override
                public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                    if (response.isSuccessful()) {
                        // The event is only recorded after the server accepted the location, so
                        // the event log lists delivered locations only.
                        EventManager.getInstance().insertEvent("location", System.currentTimeMillis(), "Lon = " + dto.getLon() + " , Lat = " + dto.getLat());
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable e) {
                    onSentFailedByNetwork(message, e);
                }
            });
        }
    }

    /**
     * Wraps the consent flag in an AgreeDTO and queues it as JSON under USER_CONCENT, using the
     * app instance as context; userConcent sends it later.
     */
    public void addUserConcent(boolean userConcent) {
        AgreeDTO agreeDTO = new AgreeDTO();
        agreeDTO.agree(userConcent);
        String messageString = new Gson().toJson(agreeDTO, AgreeDTO.class);

        Message message = new SmallNetworkMessage(USER_CONCENT, messageString.getBytes());
        addUniqueAndStartSending(MyApp.instance, message);
    }

    /**
     * Parses the queued AgreeDTO and posts it with the current user id. Server errors and network
     * failures go to their own result methods. Null content skips the call, and no result method
     * is called.
     */
    private void userConcent(final Context context, final Message message) {
        if (message.getContent() != null) {
            final AgreeDTO agreeDTO = new Gson().fromJson(new String(message.getContent()), AgreeDTO.class);
            long userId = Configuration.getInstance().getUserConfig().getUserId();
            NetworkManager.getInstance().getUserApiManager().userConsent(userId, agreeDTO, new retrofit2.Callback<Void>() {

                @Override
                public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                    if (response.isSuccessful()) {
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable e) {
                    onSentFailedByNetwork(message, e);
                }
            });
        }
    }

    /**
     * Queues a delete request with no content; deleteUser reads the user id only when the message
     * is sent.
     */
    public void addDeleteUser() {
        Message message = new SmallNetworkMessage(DELETE_USER, null);
        addUniqueAndStartSending(MyApp.instance, message);
    }

    /**
     * Asks the server to delete the configured user. Unlike the other handlers, success calls
     * RegistrationManager.clearAllDataAndQuit and not onSentSucceed.
     */
    private void deleteUser(final Context context, final Message message) {
        long userId = Configuration.getInstance().getUserConfig().getUserId();
        NetworkManager.getInstance().getUserApiManager().deleteUser(userId, new retrofit2.Callback<Void>() {

            @Override
            public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                if (response.isSuccessful()) {
                    // Runs only after the server has confirmed the deletion, so local data is kept
                    // whenever the request fails.
                    RegistrationManager.INSTANCE.clearAllDataAndQuit();
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Void> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }


    /**
     * Parses the queued HeartbeatDTO and posts it for the configured user id, reporting the result
     * in the same three ways as the other handlers. Null content skips the call.
     */
    private void sendHeartBeatRequest(final Context context, final Message message) {
        if (message.getContent() != null) {
            final HeartbeatDTO dto = new Gson().fromJson(new String(message.getContent()), HeartbeatDTO.class);
            long userId = Configuration.getInstance().getUserConfig().getUserId();
            NetworkManager.getInstance().getUserApiManager().sendHeartBeat(userId, dto, new retrofit2.Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    if (response.isSuccessful()) {
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    onSentFailedByNetwork(message, e);
                }
            });
        }
    }


    /**
     * Public overload: serializes the token DTO and queues it under UPDATE_USER_FCM_TOKEN. The
     * private overload with the same name sends it.
     */
    public void sendFCMToken(TokenDTO dto) {
        String messageString = new Gson().toJson(dto, TokenDTO.class);

        Message message = new SmallNetworkMessage(UPDATE_USER_FCM_TOKEN, messageString.getBytes());
        addUniqueAndStartSending(MyApp.instance, message);
    }


    /**
     * Sends the queued token through addToken. Unlike most handlers it passes no user id and does
     * not test the content for null before parsing it.
     */
    private void sendFCMToken(final Context context, final Message message) {
        TokenDTO dto = new Gson().fromJson(new String(message.getContent()), TokenDTO.class);

        NetworkManager.getInstance().getUserApiManager().addToken(dto, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Logger.d(getTag(), "Send token succeed ");
                    onSentSucceed(context, null, message);
                } else
                    onSentFailedByServer(response.errorBody(), message);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.w(getTag(), "Send token failed" + t.getLocalizedMessage());
                onSentFailedByNetwork(message, t);
            }
        });

    }


    /**
     * Routes the event through UserInfoManager instead of a direct Retrofit call. The callback's
     * onSuccess still receives a Response that can be unsuccessful, so it checks isSuccessful
     * itself.
     */
    private void sendEvent(final Context context, final Message message) {
        if (message != null) {
            EventDTO dto = new Gson().fromJson(new String(message.getContent()), EventDTO.class);
            UserInfoManager.INSTANCE.sendEvent(dto, new UserInfoManager.IUpdateUserInfo() {
                @Override
                public void onSuccess(Response response) {
                    if (response.isSuccessful()) {
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(int code, @NotNull String errorMessage) {
                    // The failure code and message from UserInfoManager are not passed on; the
                    // network-failure path receives a null throwable.
                    onSentFailedByNetwork(message, null);
                }
            });

        }
    }

    /**
     * Fetches the user's smoking history and stores the returned timestamps locally before
     * reporting success. The message carries no content.
     */
    private void getCigaretteHistory(final Context context, final Message message) {
        long userId = Configuration.getInstance().getUserConfig().getUserId();
        NetworkManager.getInstance().getSessionApiWrapper().getSmokingHistory(userId, new retrofit2.Callback<CigTimeStampsDTO>() {

            @Override
            public void onResponse(retrofit2.Call<CigTimeStampsDTO> call, retrofit2.Response<CigTimeStampsDTO> response) {
                if (response.isSuccessful()) {
                    // Assumes a successful response always has a body; the dates are inserted into
                    // CigaretteManager before the message is marked as sent.
                    List<Date> dates = response.body().getCigTimestamps();
                    CigaretteManager.getInstance().insertHistory(dates);
                    onSentSucceed(context, null, message);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CigTimeStampsDTO> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }

    /**
     * Uploads the sensor zip named by the message content. This is the only handler here that
     * passes the file itself to onSentSucceed, apart from the log handlers.
     */
    private void sendCigaretteSensorsData(final Context context, final Message message, final File file) {
        long userId = Configuration.getInstance().getUserConfig().getUserId();

        NetworkManager.getInstance().getSessionApiWrapper().createDataFromZip(userId, file, new retrofit2.Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                if (response.isSuccessful()) {
                    onSentSucceed(context, file, message);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }

    /**
     * Parses the queued SessionExtDTO and posts it as a new session for the configured user. Null
     * content skips the call, and no result method is called.
     */
    private void sendCigaretteData(final Context context, final Message message) {
        if (message.getContent() != null) {
            final SessionExtDTO dto = new Gson().fromJson(new String(message.getContent()), SessionExtDTO.class);
            long userId = Configuration.getInstance().getUserConfig().getUserId();
            NetworkManager.getInstance().getSessionApiWrapper().createSession(userId, dto, new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    if (response.isSuccessful()) {
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable e) {
                    onSentFailedByNetwork(message, e);

                }
            });
        }
    }

    /**
     * Records a "log" event holding the file size before the upload starts, so the event is logged
     * even if the upload then fails. SendLogsManager performs the upload and reports back through
     * ILogInterface.
     */
    private void sendLog(final Context context, final Message message, final File logFile) {
        EventManager.getInstance().insertEvent("log", System.currentTimeMillis(), "File size = " + logFile.length());
        SendLogsManager.getInstance().sendLogData(new SendLogsManager.ILogInterface() {
            @Override
            public void onLogFileSent(retrofit2.Response<Void> response) {
                if (response.isSuccessful()) {
                    onSentSucceed(context, logFile, message);
                    // Cleared only after a successful upload and after onSentSucceed has run, so a
                    // failed upload leaves the "already_sending_log" flag unchanged.
                    Configuration.getInstance().getGenerealConfig().storeAlreadySendingLog(context, "already_sending_log", false);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onLogFileSentFailed() {
                onSentFailedByNetwork(message, null);
            }
        }, logFile);

    }

    /**
     * Same flow as sendLog for the wear log: a "wear_log" size event first, then the upload. On
     * success the "already_sending_wear_log" flag is cleared.
     */
    private void sendWearLog(final Context context, final Message message, final File logFile) {
        EventManager.getInstance().insertEvent("wear_log", System.currentTimeMillis(), "File size = " + logFile.length());
        SendLogsManager.getInstance().sendWearLogData(new SendLogsManager.IWearLogInterface() {
            @Override
            public void onWearLogFileSent(retrofit2.Response<Void> response) {
                if (response.isSuccessful()) {
                    onSentSucceed(context, logFile, message);
                    Configuration.getInstance().getGenerealConfig().storeAlreadySendingLog(context, "already_sending_wear_log", false);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onWearLogFileSentFailed() {
                onSentFailedByNetwork(message, null);
            }
        }, logFile);

    }

    /**
     * Serializes the session and queues it under the target the caller passes. With SEND_CIG_DATA,
     * sendNext routes it to sendCigaretteData.
     */
    public void storeCigDtoToDb(Context context, String messageTarget, SessionExtDTO sessionDTO) {
        Message message;
        String messageString = new Gson().toJson(sessionDTO);
        message = new SmallNetworkMessage(messageTarget, messageString.getBytes());
        addAndStartSending(context, message);
    }

    /**
     * Queues a history fetch with no content, using addAndStartSending and not the unique variant.
     */
    public void getCigarettesData(Context context) {
        Message message = new SmallNetworkMessage(GET_CIG_HISTORY, null);
        addAndStartSending(context, message);
    }

    /**
     * Serializes the event and queues it under SEND_EVENT for sendEvent.
     */
    public void storeAndSendEvent(Context context, EventDTO dto) {
        String messageString = new Gson().toJson(dto);
        Message message = new SmallNetworkMessage(SEND_EVENT, messageString.getBytes());
        addAndStartSending(context, message);
    }


    /**
     * Queues a config fetch with no content through addUniqueAndStartSending; getCfgRequest
     * handles it.
     */
    public void getCFG(Context context) {
        Message message = new SmallNetworkMessage(GET_CFG, null);
        addUniqueAndStartSending(context, message);
    }

    /**
     * Downloads the stored configuration for the user, merges it into CfgConfig when it is long
     * enough to parse, then pushes the config file to the connected device. If a band is defined,
     * it also resets the hand setting from the band version.
     */
    private void getCfgRequest(final Context context, final Message message) {
        long userId = Configuration.getInstance().getUserConfig().getUserId();
        NetworkManager.getInstance().getConfigApiWrapper().getCfg(userId, new Callback<DownloadConfigDTO>() {

            @Override
            public void onResponse(Call<DownloadConfigDTO> call, retrofit2.Response<DownloadConfigDTO> response) {
                if (response.isSuccessful()) {
                    // A configuration string must be longer than two characters to be parsed. An
                    // empty "{}" has length 2 and is skipped, which leaves the current values in
                    // place.
                    if (response.body().getConfiguration() != null && response.body().getConfiguration().length() > 2) {
                        try {
                            JSONObject jo = new JSONObject(response.body().getConfiguration());
                            Configuration.getInstance().getCfgConfig().update(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Runs on every successful response, even when the body's configuration was
                    // skipped or failed to parse, so the device receives whatever CfgConfig holds
                    // at that moment.
                    CommunicationManager.getInstance().sendCfgFile();
                    // The hand is only changed when a "band" link is defined in
                    // CommunicationDispatcher.
                    if (CommunicationDispatcher.INSTANCE.isCommunicationDefined("band")) {
                        BLEMessageHandler.INSTANCE.changeHand(BLEMessageHandler.INSTANCE.getRightHandAccordingToBandVersion());
                    }
                    // Success is reported even if the JSON failed to parse; parse errors are only
                    // printed.
                    onSentSucceed(context, null, message);

                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(Call<DownloadConfigDTO> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }

    /**
     * Serializes the request and queues it under GET_CONFIG_DATA for configRequest.
     */
    public void getConfigData(Context context, ConfigDataRequestDTO dto) {
        String messageString = new Gson().toJson(dto);
        Message message = new SmallNetworkMessage(GET_CONFIG_DATA, messageString.getBytes());
        addUniqueAndStartSending(context, message);
    }


    /**
     * Serializes the user update and queues it under UPDATE_USER_INFO with the app instance as
     * context; sendUserUpdate sends it.
     */
    public void sendUserInfoToServer(UpdateUserDTO dto) {
        String messageString = new Gson().toJson(dto, UpdateUserDTO.class);
        Message message = new SmallNetworkMessage(UPDATE_USER_INFO, messageString.getBytes());
        addUniqueAndStartSending(MyApp.instance, message);
    }

    /**
     * Parses the queued UpdateUserDTO and calls updateUser, which takes no user id here. Null
     * content skips the call.
     */
    private void sendUserUpdate(final Context context, final Message message) {
        if (message.getContent() != null) {
            final UpdateUserDTO dto = new Gson().fromJson(new String(message.getContent()), UpdateUserDTO.class);
            NetworkManager.getInstance().getUserApiManager().updateUser(dto, new Callback<Void>() {

                @Override
                public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                    if (response.isSuccessful()) {
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable e) {
                    onSentFailedByNetwork(message, e);
                }
            });
        }
    }


    /**
     * Sends the queued ConfigDataRequestDTO. On success it starts updateConfigData with the
     * response body and reports the message as sent at once. Null content skips the call.
     */
    private void configRequest(final Context context, final Message message) {
        if (message.getContent() != null) {
            final ConfigDataRequestDTO dto = new Gson().fromJson(new String(message.getContent()), ConfigDataRequestDTO.class);
            NetworkManager.getInstance().getUserApiManager().getConfiguration(dto, new Callback<ConfigDataResponseDTO>() {

                @Override
                public void onResponse(Call<ConfigDataResponseDTO> call, Response<ConfigDataResponseDTO> response) {
                    if (response.isSuccessful()) {
                        // updateConfigData starts its own thread, so onSentSucceed runs before the
                        // stored values have been written.
                        updateConfigData(context, response.body());
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(Call<ConfigDataResponseDTO> call, Throwable e) {
                    onSentFailedByNetwork(message, e);
                }
            });
        }
    }

    /**
     * Copies each section of the response into its config or statistics holder on a new thread, so
     * these writes stay off the callback thread.
     */
    private void updateConfigData(final Context context, final ConfigDataResponseDTO body) {
        new Thread() {
            @Override
            public void run() {
                Logger.d("Updating dailyData");
                // Each section is taken from the body as is; nothing here checks the values before
                // they are stored.
                Configuration.getInstance().getGenerealConfig().setConfigData(context, body.getConf());
                Configuration.getInstance().getSurfConfig().setSurfData(body.getSerfConfiguration());
                StatisticsManager.INSTANCE.getSmokingStatistics().setLocations(body.getLocations());
                StatisticsManager.INSTANCE.getSmokingStatistics().setStatistics(body.getWorkHome());
                Configuration.getInstance().getUserConfig().storeExternalGoal(body.getExternalGoal());
                Configuration.getInstance().getUserConfig().storeNumOfCigs(body.getRequired());
                // Must come before the next line, which reads the heartbeat config back as JSON
                // and sends it to the device; the other order would send the old values.
                Configuration.getInstance().getHeartBeatConfig().setHeartBeatValues(body.getHeartbeatConfig());
                CommunicationManager.getInstance().sendHeartBeatConfig(Configuration.getInstance().getHeartBeatConfig().getAsJsonString());
            }
        }.start();
    }

    /**
     * Serializes the heartbeat and queues it with addAndStartSending under SEND_HEARTBEAT.
     */
    public void sendHeartBeat(Context context, HeartbeatDTO dto) {
        String messageString = new Gson().toJson(dto);
        Message message = new SmallNetworkMessage(SEND_HEARTBEAT, messageString.getBytes());
        addAndStartSending(context, message);
    }


    /**
     * Queues a tips fetch with no content through addUniqueAndStartSending; dailyTipsRequest
     * handles it.
     */
    public void getDailyTips(Context context) {
        Message message = new SmallNetworkMessage(GET_DAILY_TIPS, null);
        addUniqueAndStartSending(context, message);
    }

    /**
     * Parses the queued BandDeviceInfoUpdateReq and posts it for the configured user through the
     * band API wrapper. Null content skips the call.
     */
    private void sendBandInfoUpdate(final Context context, final Message message) {
        if (message.getContent() != null) {
            final BandDeviceInfoUpdateReq bandInfoUpdateReq = new Gson().fromJson(new String(message.getContent()), BandDeviceInfoUpdateReq.class);
            long userId = Configuration.getInstance().getUserConfig().getUserId();
            NetworkManager.getInstance().getBandApiWrapper().updtaeBandInfo(userId, bandInfoUpdateReq, new Callback<Void>() {

                @Override
                public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
                    if (response.isSuccessful()) {
                        onSentSucceed(context, null, message);
                    } else {
                        onSentFailedByServer(response.errorBody(), message);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable e) {
                    onSentFailedByNetwork(message, e);
                }
            });
        }
    }


    /**
     * Downloads the firmware file for the connected device and checks its MD5 against the checksum
     * saved in the message. Only on a match does it write ota.zip, store its path and the
     * notification flag, and post the update notification that opens DfuActivity.
     */
    private void downLatestFirmware(final Context context, final Message message) {
        long userId = Configuration.getInstance().getUserConfig().getUserId();
        final String device = RemoteDeviceInfo.INSTANCE.getDevice();
        // Content is the DownloadFirmwareData JSON made by generateFirmwareObject: the server
        // checksum together with the request DTO.
        DownloadFirmwareData firmwareData = new Gson().fromJson(new String(message.getContent()), DownloadFirmwareData.class);
        final String serverMD5 = firmwareData.getMD5();
        NetworkManager.getInstance().getBandApiWrapper().downloadLatestFirmware(userId, device, firmwareData.getDto(), new Callback<ResponseBody>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        byte[] body = response.body().bytes();
                        // The whole body is read into memory first, so the checksum covers exactly
                        // the bytes that will be written.
                        String localMD5 = FileUtils.getMD5String(body);
                        Logger.d("Server MD5 = " + serverMD5 + " , Local File MD5 = " + localMD5);
                        if (localMD5.equals(serverMD5)) {
                            Logger.d("MD5 Is matching");
                            // The file name is fixed, so each new download replaces the previous
                            // ota.zip; the returned path is the one stored in preferences.
                            String path = FileUtils.writeFileOnInternalStorage(context, "ota.zip", body);
                            // "ota_path" and "ota_notification" are read again in
                            // getBandLatestFirmwareName, which clears them once the band reports
                            // the latest version.
                            SharedPreferences sharedPref = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
                            sharedPref.edit().putString("ota_path", path).apply();
                            sharedPref.edit().putBoolean("ota_notification", true).apply();
                            Notifications.createTextNotification(context, context.getString(R.string.firmwar_update_available), DfuActivity.class, true, false, Notifications.notificationIdFirmwareUpdate);
                        } else {
                            Logger.d("MD5 Is NOT matching");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached after a match, a mismatch or an IOException, so a bad download is
                    // still reported as sent and is not retried through the queue.
                    onSentSucceed(context, null, message);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }

    /**
     * Queues the download with addUnique, which does not start sending. It is called from a
     * running getBandLatestFirmwareName callback, so the current sendNext loop is already active.
     */
    public void downLatestFirmwareRequest(Context context, DownloadFirmwareData downloadFirmwareRequest) {
        Message message = new SmallNetworkMessage(DOWNLOAD_FIRMWARE, new Gson().toJson(downloadFirmwareRequest, DownloadFirmwareData.class).getBytes());
        addUnique(message, context);
    }


    /**
     * Public overload: queues the band's current firmware string as content; the private overload
     * below sends it.
     */
    public void getBandLatestFirmwareName(Context context, String currBandFirmware) {
        Message message = new SmallNetworkMessage(GET_LAST_FIRMWARE_NAME, currBandFirmware.getBytes());
        addUniqueAndStartSending(context, message);
    }

    /**
     * Builds the download request: the server checksum goes into the wrapper and the watch hand
     * into the DTO.
     */
    private DownloadFirmwareData generateFirmwareObject(String md5) {
        DownloadFirmwareData downloadFirmwareData = new DownloadFirmwareData();
        downloadFirmwareData.setMD5(md5);
        BandDownloadReq dto = new BandDownloadReq();
        // Only the exact text "RIGHT" picks HandVersion.RIGHT; any other stored value, such as
        // "right", picks LEFT.
        dto.setHandVersion(Configuration.getInstance().getUserConfig().getUserWatchHand().equals("RIGHT") ? HandVersion.RIGHT : HandVersion.LEFT);
        downloadFirmwareData.setDto(dto);
        return downloadFirmwareData;
    }

    /**
     * Asks the server for the latest firmware for the current firmware string and compares the
     * answer with the "firmware" value stored in preferences. It then queues a download, clears
     * the pending-update state, or does nothing when the server returns no version.
     */
    private void getBandLatestFirmwareName(final Context context, final Message message) {
        // The content is the firmware string passed to the public overload, not JSON.
        String firmwareName = new String(message.getContent());
        long userId = Configuration.getInstance().getUserConfig().getUserId();
        NetworkManager.getInstance().getBandApiWrapper().getLatestBandVersion(userId, firmwareName, new Callback<LatestVersionRes>() {

            @Override
            public void onResponse(retrofit2.Call<LatestVersionRes> call, retrofit2.Response<LatestVersionRes> response) {
                if (response.isSuccessful()) {
                    String latestFirmware = response.body().getLatestBandFirmwareVersion();
                    String md5 = response.body().getFileCheckSum();
                    SharedPreferences sharedPref = MyApp.instance.getSharedPreferences("smokebeat", Context.MODE_PRIVATE);
                    String currBandFirmware = sharedPref.getString("firmware", "");
                    // Written before the comparison and whatever the answer, so "server_firmware"
                    // always holds the latest answer from the server.
                    sharedPref.edit().putString("server_firmware", latestFirmware).apply();
                    if (latestFirmware != null) {
                        Logger.d("latestFirmware = " + latestFirmware);
                    }
                    Logger.d("Current installed band Firmware = " + currBandFirmware);
                    // Example: stored "firmware" is "1.2" and the server says "1.3", so a download
                    // is queued with the returned MD5. If the server says "1.2", the next branch
                    // runs instead.
                    if (latestFirmware != null && !latestFirmware.equals(currBandFirmware)) {
                        Logger.d("Need to download new firmware : " + latestFirmware);
                        DownloadFirmwareData downloadFirmwareRequest = generateFirmwareObject(md5);
                        downLatestFirmwareRequest(context, downloadFirmwareRequest);
                    } else if (latestFirmware != null && latestFirmware.equals(currBandFirmware)) {
                        Logger.d("Have The latest Firmware : " + latestFirmware + " , Remove notification if exists");
                        Notifications.dismissNotifications(context, Notifications.notificationIdFirmwareUpdate);
                        sharedPref.edit().remove("ota_path").apply();
                        sharedPref.edit().putBoolean("ota_notification", false).apply();
                    }


                    // Reported as sent in all three cases, including when the server returned no
                    // version.
                    onSentSucceed(context, null, message);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<LatestVersionRes> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }


    /**
     * Fetches the user's daily tips and stores them before reporting success. Unlike the other
     * handlers it is public.
     */
    public void dailyTipsRequest(final Context context, final Message message) {
        long userId = Configuration.getInstance().getUserConfig().getUserId();
        NetworkManager.getInstance().getUserApiManager().getDailyTips(userId, new retrofit2.Callback<DailyTipsDTO>() {

            @Override
            public void onResponse(retrofit2.Call<DailyTipsDTO> call, retrofit2.Response<DailyTipsDTO> response) {
                if (response.isSuccessful()) {
                    saveDailyTips(response.body());
                    onSentSucceed(context, null, message);
                } else {
                    onSentFailedByServer(response.errorBody(), message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<DailyTipsDTO> call, Throwable e) {
                onSentFailedByNetwork(message, e);
            }
        });
    }


    /**
     * Stores the tips list as a JSON array string. If the body or its list is null, an empty
     * string is stored, which replaces any tips saved before.
     */
    private void saveDailyTips(DailyTipsDTO dto) {
        String tips = "";
        if (dto != null && dto.getTips() != null) {

            List<DailyTipDTO> dailyTips = dto.getTips();
            tips = new Gson().toJson(dailyTips);
        }
        // Runs in every case, so even a response without tips overwrites what was saved.
        Configuration.getInstance().getUserConfig().storeDailyTips(tips);
    }


    /**
     * Overload that zips the sensor JSON into a file and queues a LargeNetworkMessage under
     * SEND_CIG_SENSORS. The sendNext case for that target builds a File from the message content
     * as a path string.
     */
    public void sendCigaretteData(Context context, JSONObject sensorsData) {
        String zipFilePath = FileUtils.createZipFile(context, sensorsData.toString());
        addAndStartSending(context, new LargeNetworkMessage(SEND_CIG_SENSORS, ixrevo.com.comutils.FileUtils.readFile(zipFilePath)));
    }

    /**
     * Queues a log upload whose content is the file's absolute path. sendNext turns it back into a
     * File for sendLog or sendWearLog, depending on the target the caller passes.
     */
    public void sendLogMessage(Context context, File log, String messageTarget) {
        Message message = new FileNetworkMessage(messageTarget, log.getAbsolutePath());
        addUniqueAndStartSending(context, message);
    }

    /**
     * Builds the "retrier" job for NetworkSchedulerJobService. It is one-shot, kept across
     * reboots, replaces any job with the same tag, waits for any network, and runs 10 to 20
     * seconds after scheduling with exponential retry.
     */
    private Job createJob() {
        Logger.d(getTag(), "create retirer job ");
        return firebaseJobDispatcher.newJobBuilder()
                .setLifetime(Lifetime.FOREVER)
                .setService(NetworkSchedulerJobService.class)
                .setTag("retrier")
                .setReplaceCurrent(true)
                .setRecurring(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.executionWindow(10, 20))
                .build();
    }

    /**
     * Schedules the retrier job only when none is held. The dispatcher is created on first use and
     * reused after that. mJob stays set until sendNext finds the queue empty with a listener
     * present, so repeated calls before then schedule nothing new.
     */
    @Override
    public void startSendingNetworkMessages(Context context) {
        // This guard means that while a job is held, calling again neither schedules nor replaces
        // it.
        if (mJob == null) {
            if (firebaseJobDispatcher == null) {
                firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }
            mJob = createJob();
            Logger.d(getTag(), "scheduling retrier job ");
            firebaseJobDispatcher.schedule(mJob);
        }
    }
}
