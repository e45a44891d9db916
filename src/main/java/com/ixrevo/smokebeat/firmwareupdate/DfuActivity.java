package com.ixrevo.smokebeat.firmwareupdate;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.BaseActivity;

import java.io.File;

/**
 * Firmware update screen, opened from the "firmware update available" notification once NetworkSender
 * has stored the checked file under the "smokebeat" preference ota_path. It shows InstructionsFragment,
 * then on start_update the UpdatingFragment, and at the end UpdateCompleteFragment with the result.
 */
public class DfuActivity extends BaseActivity implements UpdatingFragment.OnCompleteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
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

    /**
     * The UpdatingFragment's views are ready: its progress views follow the transfer of the file at
     * ota_path; without that file the update ends as failed.
     */
    @Override
    public void onComplete() {
        UpdatingFragment updating = (UpdatingFragment) getFragmentManager().findFragmentById(R.id.dfu_container);
        String path = getSharedPreferences("smokebeat", MODE_PRIVATE).getString("ota_path", null);
        if (path == null || !new File(path).exists()) {
            showResult(false);
            return;
        }
        updating.getWaitingProgress().setVisibility(View.VISIBLE);
        // The transfer itself needs a DFU library for the band, which is not part of this tree;
        // it ends by calling showResult.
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
