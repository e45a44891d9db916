package com.ixrevo.smokebeat.firmwareupdate;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Sends the firmware file to the band (Nordic DFU); its notification opens DfuActivity. */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }
}
