/*
 * Records detected cigarettes in the local database, reports finished smoking sessions and raw
 * device data to the server, and fetches the user's smoking history. onCigarette builds a
 * Cigarette with a timestamp-derived session id, then hands insertion, notification, event
 * logging, broadcasting, alerting and location refresh to one background executor. The same
 * executor also runs the startup unconfirmed check, insertHistory and sendRawData in submission
 * order. onCigaretteFinish and the public sendCigaretteToServer build a SessionExtDTO through
 * getSessionExtDTO and pass it to NetworkSender. The DAO overrides forward to AppDatabase's DAO on
 * the caller's thread.
 */
package com.ixrevo.managers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.data.AppDatabase;
import com.ixrevo.data.Cigarette;
import com.ixrevo.data.CigaretteDao;
import com.ixrevo.data.interfaces.CigaretteInfo;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.model.CigTimeStampsDTO;
import com.ixrevo.services.model.PuffDTO;
import com.ixrevo.services.model.SessionExtDTO;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.managers.AlertEngineManager;
import com.ixrevo.smokebeat.managers.EventManager;
import com.ixrevo.smokebeat.managers.LocationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.extensions.ExtensionsKt;
import ixrevo.com.comutils.logger.Logger;

public class CigaretteManager implements CigaretteDao {

    /**
     * Created lazily in getInstance; constructing it also queues the startup check for unconfirmed
     * cigarettes.
     */
    private static CigaretteManager instance;
    /**
     * Broadcast action sent after each cigarette from onCigarette has been stored, so receivers
     * can re-read the database and find it.
     */
    public static final String CIG_ACTION_ON_CIG = "action_on_cig";
    /**
     * Static and separate from ConfigManager's own list even though it holds the same listener
     * type; a listener added here gets only the smoking-history callbacks from getCigarettesData
     * and must also register with ConfigManager to get that class's callbacks.
     */
    private static ArrayList<ConfigManager.IConfigListener> listeners = new ArrayList<>();
    /**
     * One worker thread, so queued tasks run one at a time in submission order; a task that calls
     * onCigarette, as insertHistory does, queues new tasks that start only after it ends.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Status codes written into the status field of server payloads; onCigaretteFinish picks
     * between the pds and ps codes.
     */
    public static final String STATUS_NOT_SMOKED = "ns";
    public static final String STATUS_PROBABLY_DIDNT_SMOKED = "pds";
    public static final String STATUS_PROBABLY_SMOKED = "ps";
    public static final String STATUS_DATA = "data";
    public static final String STATUS_SMOKED = "s";
    public static final String STATUS_SMOKED_BUT_DIDNT_NOTICE = "sbdn";
    private static final String SESSION_ID_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private CigaretteManager() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, off the thread that first calls getInstance. A
                // notification is raised only when stored unconfirmed cigarettes exist and the
                // configuration allows questions; the count shown comes from a second query.
                List<Cigarette> unconfirmed = getUnconfirmed();
                boolean show_question_to_user = Configuration.getInstance().getGenerealConfig().showQuestionToUser();

                if (unconfirmed != null && !unconfirmed.isEmpty() && show_question_to_user) {
                    Notifications.createSmokingNotification(MyApp.instance,
                            MyApp.instance.getString(R.string.notification_we_cought_you),
                            getInstance().getUnconfirmed().size(), false);
                }

            }
        });
    }

    public static CigaretteManager getInstance() {
        if (instance == null) {
            instance = new CigaretteManager();
        }
        return instance;
    }

    /**
     * Skips a listener already present by equals, so registering twice doesn't cause duplicate
     * callbacks.
     */
    public static void setListener(ConfigManager.IConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConfigManager.IConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Success passes response.body() to every listener; Retrofit also calls onResponse for HTTP
     * error codes, in which case the body is null. Only transport failures reach
     * onCigarettesFailed.
     */
    public void getCigarettesData() {
        NetworkManager.getInstance()
                .getSessionApiWrapper()
                .getSmokingHistory(Configuration.getInstance().getUserConfig().getUserId(),
                        new Callback<CigTimeStampsDTO>() {
                            @Override
                            public void onResponse(Call<CigTimeStampsDTO> call, Response<CigTimeStampsDTO> response) {
                                for (ConfigManager.IConfigListener listener : listeners) {
                                    listener.onCigarettesSessionsReceived(response.body());
                                }
                            }

                            @Override
                            public void onFailure(Call<CigTimeStampsDTO> call, Throwable t) {
                                for (ConfigManager.IConfigListener listener : listeners) {
                                    listener.onCigarettesFailed();
                                }
                            }
                        });

    }

    /**
     * These overloads default willNotify to true and bandTime to 0; for example onCigarette(t,
     * false) becomes onCigarette(t, false, true, 0).
     */
    public void onCigarette(long timestamp, boolean isPds, int bandTime) {
        onCigarette(timestamp, isPds, true, bandTime);
    }

    public void onCigarette(long timestamp, boolean isPds) {
        onCigarette(timestamp, isPds, true);
    }


    public void onCigarette(long timestamp, boolean isPds, boolean willNotify) {
        onCigarette(timestamp, isPds, willNotify, 0);
    }

    /**
     * The user's cigarette count rises at once on the caller's thread, while storage and side
     * effects run later on the executor. confirmed is set to !willNotify, so cigarettes that raise
     * a question stay unconfirmed until markConfirmed, and silent imports are stored already
     * confirmed.
     */
    public void onCigarette(long timestamp, boolean isPds, boolean willNotify, int bandTime) {
        Cigarette cigarette = new Cigarette();
        Configuration.getInstance().getUserConfig().addCig();
        // The id comes from generateSessionId, the same routine used for server payloads, so a
        // payload built from an equal timestamp carries an equal id.
        cigarette.setCigaretteServerId(generateSessionId(timestamp));
        cigarette.setPDS(isPds);
        cigarette.setConfirmed(!willNotify);
        cigarette.setTimestamp(timestamp);
        cigarette.setBandTime(bandTime);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Insert comes first so the getUnconfirmed count below includes this cigarette and
                // broadcast receivers find it stored.
                AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().insertAll(cigarette);
                boolean show_question_to_user = Configuration.getInstance().getGenerealConfig().showQuestionToUser();
                // Both the caller's willNotify and the configuration flag must allow it; with
                // willNotify false no notification appears even if the configuration allows
                // questions.
                if (willNotify && show_question_to_user) {
                    Notifications.createSmokingNotification(MyApp.instance,
                            MyApp.instance.getString(R.string.notification_we_cought_you),
                            getInstance().getUnconfirmed().size(), true);
                }
                EventManager.getInstance().insertEvent("cigarette", timestamp, "");
                MyApp.instance.sendBroadcast(new Intent(CIG_ACTION_ON_CIG));
                AlertEngineManager.getInstance().makeAlertIfNeeded(MyApp.instance);
                LocationManager.INSTANCE.updateLocation();
            }
        });
    }

    /**
     * isPds true sends STATUS_PROBABLY_DIDNT_SMOKED and logs "pds finished"; false sends
     * STATUS_PROBABLY_SMOKED and logs "cigarette finished". The event is stamped with the
     * cigarette's own time, not the current clock.
     */
    public void onCigaretteFinish(CigaretteInfo cigarette, boolean isPds) {

        String curTimeType;
        if (isPds) {
            sendCigaretteToServer(cigarette, STATUS_PROBABLY_DIDNT_SMOKED);
            curTimeType = "pds finished";
        } else {
            curTimeType = "cigarette finished";
            sendCigaretteToServer(cigarette, STATUS_PROBABLY_SMOKED);

        }

        EventManager.getInstance().insertEvent(curTimeType, cigarette.getCurrentTime().getTime(), "");
    }

    /**
     * Turns each puff into a PuffDTO, leaving the list empty when the puff array is null, and
     * attaches them to a session whose curTime is the session id made from the cigarette's time.
     * numOfPufs is taken from the cigarette itself, not from the list size.
     */
    private void sendCigaretteToServer(final CigaretteInfo cigarette, final String status) {
        PackageInfo pInfo = null;
        try {
            pInfo = MyApp.instance.getPackageManager().getPackageInfo(MyApp.instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = "";
        if (pInfo != null) {
            appVersion = pInfo.versionName;
        }
        JSONArray puffData = new JSONArray();
        SessionExtDTO sessionExtDTO;
        List<PuffDTO> puffs = new ArrayList<>();

        if (cigarette.getPuffs() != null) {
            for (int i = 0; i < cigarette.getPuffs().length; i++) {
                puffData.put(cigarette.getPuffs()[i].getJSONObject());
                puffs.add(cigarette.getPuffs()[i].convertPuffToDTO());
            }
        }

        sessionExtDTO = getSessionExtDTO(status, generateSessionId(cigarette.getCurrentTime().getTime()));
        sessionExtDTO.setPuffs(puffs);
        sessionExtDTO.setNumOfPufs(cigarette.getNumOfPufs());
        // Handed to NetworkSender's storeCigDtoToDb under the "send_cig_data" key rather than sent
        // directly as sendRawData does.
        NetworkSender.getInstance().storeCigDtoToDb(MyApp.instance, "send_cig_data", sessionExtDTO);
    }

    /**
     * Same query as getAll, run synchronously on the caller's thread.
     */
    public List<Cigarette> getAllCigarette() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getAll();
    }



    /**
     * Same query as countCigarettes, run on the caller's thread.
     */
    public int getCigarettesCount() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().countCigarettes();
    }

    /**
     * Sends a session with no puffs; icurrTime goes into curTime unchanged, so the caller must
     * pass text already formatted like generateSessionId output.
     */
    public void sendCigaretteToServer(String status, String icurrTime) {
        SessionExtDTO sessionExtDTO = getSessionExtDTO(status, icurrTime);
        NetworkSender.getInstance().storeCigDtoToDb(MyApp.instance, "send_cig_data", sessionExtDTO);

    }

    @NonNull
    public SessionExtDTO getSessionExtDTO(String status, String icurrTime) {
        String appVersion = "3.4.3.1";
        try {
            appVersion = MyApp.instance.getPackageManager().getPackageInfo(MyApp.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SessionExtDTO sessionExtDTO = new SessionExtDTO();
        sessionExtDTO.setSessionTs(new Date(System.currentTimeMillis()));
        sessionExtDTO.setStatus(status);
        sessionExtDTO.setDeviceType(RemoteDeviceInfo.INSTANCE.getModel());
        sessionExtDTO.setDeviceSN("");
        sessionExtDTO.setMobileSN("");
        sessionExtDTO.setCfgName(Configuration.getInstance().getCfgConfig().getCfgName());
        sessionExtDTO.setPosLat(LocationManager.INSTANCE.getLatitude());
        sessionExtDTO.setPosLong(LocationManager.INSTANCE.getLongtitude());
        sessionExtDTO.setAppVersion(appVersion);
        sessionExtDTO.setTimezone(ExtensionsKt.getTimeZone());
        sessionExtDTO.setActivity("");
        sessionExtDTO.setCurTime(icurrTime);
        return sessionExtDTO;
    }

    /**
     * Formats the timestamp with SESSION_ID_FORMAT and appends the fixed suffix ".777", giving
     * text shaped like yyyy-MM-dd HH:mm:ss.777.
     */
    public static String generateSessionId(long timestamp) {
        String sessionId = ExtensionsKt.formattedDate(SESSION_ID_FORMAT, new Date(timestamp)) + ".777";
        Logger.d("sessionId = " + sessionId);

        return sessionId;
    }

    /**
     * Each DAO override fetches the DAO from AppDatabase and runs the call synchronously on the
     * caller's thread, unlike onCigarette, which stores through the executor.
     */
    @Override
    public List<Cigarette> getAll() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getAll();
    }

    @Override
    public int countCigarettes() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().countCigarettes();
    }

    @Override
    public void insertAll(Cigarette... cigarettes) {
        AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().insertAll(cigarettes);
    }

    @Override
    public void delete(Cigarette cigarette) {
        AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().delete(cigarette);
    }

    @Override
    public void update(Cigarette cigarette) {
        AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().update(cigarette);
    }

    @Override
    public void markConfirmed(long timestamp) {
        AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().markConfirmed(timestamp);
    }

    @Override
    public List<Cigarette> getUnconfirmed() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getUnconfirmed();
    }

    @Override
    public Cigarette getByBandTime(int bandTime) {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getByBandTime(bandTime);
    }

    @Override
    public List<Cigarette> getTotalCigCountToday() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountToday();
    }

    @Override
    public List<Cigarette> getTotalCigCountThisMonth() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountThisMonth();
    }

    @Override
    public List<Cigarette> getTotalCigCountThisWeek() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountThisWeek();
    }

    @Override
    public Long getTotalCigCountNumWeeksAgo(int numOfAgo) {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountNumWeeksAgo(numOfAgo);
    }

    @Override
    public Long getTotalCigCountInPeriodDaysAgo(int periodInDays, int numOfAgo) {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountInPeriodDaysAgo(periodInDays, numOfAgo);
    }

    @Override
    public Long getTotalCigCountNumMonthsAgo(int numOfAgo) {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountNumMonthsAgo(numOfAgo);
    }

    @Override
    public long getTotalCigCountNumInPeriod(long startPeriod, long endPeriod) {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getTotalCigCountNumInPeriod(startPeriod, endPeriod);
    }

    @Override
    public List<Date> getFirstAndLastDates() {
        return AppDatabase.getAppDatabase(MyApp.instance).cigaretteDao().getFirstAndLastDates();
    }

    /**
     * Each date is replayed through onCigarette with willNotify false: stored as confirmed with no
     * question notification, yet each still raises the user count, logs an event, broadcasts, runs
     * the alert check and refreshes location. The replays' tasks run only after this loop task
     * finishes.
     */
    public void insertHistory(final List<Date> cigarettesDates) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                for (Date date : cigarettesDates) {

                    CigaretteManager.this.onCigarette(date.getTime(), false, false);
                }
            }
        });

    }

    /**
     * Builds the raw-data payload as a JSON object by hand and sends it through sendCigaretteData
     * on the executor, without a SessionExtDTO or the storeCigDtoToDb path.
     */
    public void sendRawData(final String status, final JSONArray cigInfoFromWatch, final String icurrTime) {
        Logger.d("sendRawData start " );

        executor.execute(new Runnable() {
            @Override
            public void run() {
                PackageInfo pInfo = null;
                try {
                    pInfo = MyApp.instance.getPackageManager().getPackageInfo(MyApp.instance.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appVersion = "";
                if (pInfo != null) {
                    appVersion = pInfo.versionName;
                }
                JSONObject dataJson = new JSONObject();
                try {
                    // icurrTime must be decimal text of a millisecond value; it is turned into a
                    // session id so curTime matches generateSessionId output. Null or empty text
                    // leaves curTime out.
                    if (icurrTime != null && !icurrTime.equals("")) {
                        dataJson.put("curTime", CigaretteManager.generateSessionId(Long.valueOf(icurrTime)));
                        Logger.d("sendRawData icurrTime = " + icurrTime);
                    } else {
                        Logger.d("sendRawData icurrTime = " + "null");
                    }
                    dataJson.put("sessionTs", System.currentTimeMillis());
                    dataJson.put("status", status);
                    // With band communication the device value is reported, otherwise the model.
                    dataJson.put("deviceType", CommunicationManager.getInstance().isBandCommunication() ? RemoteDeviceInfo.INSTANCE.getDevice() : RemoteDeviceInfo.INSTANCE.getModel());
                    dataJson.put("deviceSN", "");
                    dataJson.put("mobileSN", Build.SERIAL);
                    dataJson.put("timezone", ExtensionsKt.getTimeZone());
                    dataJson.put("cfgName", Configuration.getInstance().getCfgConfig().getCfgName());
                    dataJson.put("appVersion", appVersion);
                    dataJson.put("rawDataList", cigInfoFromWatch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                NetworkSender.getInstance().sendCigaretteData(MyApp.instance, dataJson);

            }
        });
    }
}
