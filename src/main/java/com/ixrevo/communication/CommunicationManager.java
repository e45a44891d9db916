/*
 * Passes wearable events and sensor data on to the cigarette manager, and tells the server when
 * the band firmware changes. It is a lazily created singleton with a private constructor.
 * handleEvent hands cigarette events to the cigarette manager, sendCigToServer turns a JSON object
 * into a CigaretteInfo, and sendDataToServer parses raw sensor messages on the base class
 * executor. updateServerOnChanges compares the firmware string saved in the preferences with the
 * connected device's version code, and sends a band info update only when they differ.
 */
package com.ixrevo.communication;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.data.interfaces.CigaretteInfo;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.model.BandDeviceInfoUpdateReq;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.communicaton.CommunicationManagerBase;
import com.ixrevo.smokebeat.utils.GeneralUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrevo.com.comutils.bluetooth.model.Message;
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo;
import ixrevo.com.comutils.logger.Logger;

public class CommunicationManager extends CommunicationManagerBase {
    private static CommunicationManager instance;

    public static CommunicationManager getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null)
            instance = new CommunicationManager();
        return instance;
    }

    private CommunicationManager() {
    }


    @Override
    public void handleEvent(int eventType, long time) {
        // Only TYPE_CIG events are acted on; any other event type is ignored.
        if (eventType == TYPE_CIG) handleOnCig(time);
    }

    public void handleOnCig(long currTime) {
        Logger.d(getTAG(), "Network onCigarette currTime : " + currTime);
        // The event time is passed on unchanged, and this path always passes false as the second
        // argument.
        CigaretteManager.getInstance().onCigarette(currTime, false);
    }

    @Override
    public void sendCigToServer(JSONObject obj, String event) {
        CigaretteInfo ciginfo = new CigaretteInfo();
        ciginfo.loadFromJSON(obj);
        // The flag is true only when the event name contains "onPDSFinish". For example
        // "onPDSFinish" gives true, while a name without that substring gives false.
        CigaretteManager.getInstance().onCigaretteFinish(ciginfo, event.contains("onPDSFinish"));
    }

    @Override
    protected void updateServerOnChanges() {

        SharedPreferences preferences = MyApp.instance.getSharedPreferences(Configuration.PREF_NAME, Context.MODE_PRIVATE);
        // The empty default means that on the first run any non-empty version code differs from
        // it, so an update is sent.
        String curFirmware = preferences.getString("firmware", "");
        Logger.d("Check if need to update server on firmware change. current = " + curFirmware + " new Firmware = " + RemoteDeviceInfo.INSTANCE.getApplicationVersionCode());
        if (!curFirmware.equals(RemoteDeviceInfo.INSTANCE.getApplicationVersionCode())) {
            Logger.d("Updating server on new Firmware. Firmware = " + RemoteDeviceInfo.INSTANCE.getApplicationVersionCode());
            BandDeviceInfoUpdateReq req = new BandDeviceInfoUpdateReq();
            req.setManufacturerName(RemoteDeviceInfo.INSTANCE.getManufacturer());
            req.setHardwareRevision(RemoteDeviceInfo.INSTANCE.getCodename());
            req.firmwareRevision(RemoteDeviceInfo.INSTANCE.getApplicationVersionCode());
            req.serialNo(RemoteDeviceInfo.INSTANCE.getDevice());
            req.setModelNumber(RemoteDeviceInfo.INSTANCE.getModel());
            req.bandDeviceStatus(BandDeviceInfoUpdateReq.BandDeviceStatusEnum.INSTALLED);

            // The version is saved before the request is sent, so the next call with the same
            // version finds a match and sends nothing, whatever this request returns.
            preferences.edit().putString("firmware", RemoteDeviceInfo.INSTANCE.getApplicationVersionCode()).apply();
            NetworkSender.getInstance().sendBandInfoUpdate(MyApp.instance, req);
        }
    }


    @Override
    public void sendDataToServer(@NotNull final Message message, final String currTime) {
        // Parsing and forwarding run on the executor rather than on the caller's thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jData = GeneralUtils.getWearSensorsDataAsServerJson(new JSONArray(parseMessage(message)));
                    CigaretteManager.getInstance().sendRawData("data", jData, currTime);
                } catch (JSONException e) {
                    Logger.e(getTAG(), e.getLocalizedMessage());
                }
            }
        });
    }

    @NotNull
    @Override
    public String getTAG() {
        return "CommunicationManager";
    }
}
