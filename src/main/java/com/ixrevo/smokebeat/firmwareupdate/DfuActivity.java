package com.ixrevo.smokebeat.firmwareupdate;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ixrevo.communication.BLEMessageHandler;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.BaseActivity;

import java.io.File;

import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration;
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Firmware update screen, opened from the "firmware update available" notification once NetworkSender
 * has stored the checked file under the "smokebeat" preference ota_path. It shows InstructionsFragment,
 * then on start_update the UpdatingFragment, and at the end UpdateCompleteFragment with the result.
 */
public class DfuActivity extends BaseActivity implements UpdatingFragment.OnCompleteListener {

    /** Follows the transfer that DfuService runs: the updating page's views, then the result. */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            UpdatingFragment updating = updating();
            if (updating != null) {
                updating.getWaitingProgress().setVisibility(View.GONE);
                updating.getProgressBar().setProgress(percent);
                updating.getTextPercentage().setText(percent + "%");
                updating.getTextUploading().setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            }
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            finishUpdate(true);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            finishUpdate(false);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            finishUpdate(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
        if (savedInstanceState == null) {
            show(new InstructionsFragment());
        }
        findViewById(R.id.start_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                show(new UpdatingFragment());
            }
        });
    }

    @Override
    protected void onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
        super.onDestroy();
    }

    /**
     * The UpdatingFragment's views are ready: its progress views follow the transfer of the file at
     * ota_path to the paired band; without that file the update ends as failed.
     */
    @Override
    public void onComplete() {
        UpdatingFragment updating = updating();
        String path = getSharedPreferences("smokebeat", MODE_PRIVATE).getString("ota_path", null);
        if (path == null || !new File(path).exists()) {
            showResult(false);
            return;
        }
        updating.getWaitingProgress().setVisibility(View.VISIBLE);
        // The band's own messages wait while the update runs (see BLEMessageHandler.isOTARunning).
        BLEMessageHandler.INSTANCE.setOTARunning(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        String address = ((BluetoothLEConfiguration) CommunicationDispatcher.INSTANCE.getActiveManager().getConfiguration()).getDeviceAddress();
        new DfuServiceInitiator(address).setKeepBond(true).setZip(path).start(this, DfuService.class);
    }

    private UpdatingFragment updating() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.dfu_container);
        return fragment instanceof UpdatingFragment ? (UpdatingFragment) fragment : null;
    }

    /** The transfer ended: the band's messages go on (the setter refreshes the connection) and the result shows. */
    private void finishUpdate(boolean success) {
        BLEMessageHandler.INSTANCE.setOTARunning(false);
        showResult(success);
    }

    /** Shows the result screen for a finished update. */
    public void showResult(boolean success) {
        Bundle args = new Bundle();
        args.putBoolean(UpdateCompleteFragment.OTA_SUCCESS, success);
        Fragment fragment = new UpdateCompleteFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.dfu_container, fragment).commit();
    }
}
