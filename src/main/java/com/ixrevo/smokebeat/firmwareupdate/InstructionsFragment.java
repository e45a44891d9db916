/*
 * Shows the firmware update instructions screen and fills its version label with the server
 * firmware version stored in the "smokebeat" preferences.
 */
package com.ixrevo.smokebeat.firmwareupdate;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;

public class InstructionsFragment extends Fragment {
    public InstructionsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.instructions_fragment, container, false);
        // UpdateCompleteFragment reads the same "server_firmware" key; if it was never stored, the
        // default empty string is formatted into the label.
        String versionOTA = MyApp.instance.getSharedPreferences("smokebeat", MyApp.MODE_PRIVATE).getString("server_firmware", "");

        String ota_version = getString(R.string.new_version_ota, versionOTA);
        ((TextView) v.findViewById(R.id.ota_version)).setText(ota_version);
        return v;
    }
}
