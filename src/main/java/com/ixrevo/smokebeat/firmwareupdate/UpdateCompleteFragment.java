/*
 * Shows the result screen after a firmware update, picking the success or failure texts, text
 * colours and icons from a boolean in the fragment arguments. On success the top line also
 * includes the server firmware version read from the "smokebeat" preferences.
 */
package com.ixrevo.smokebeat.firmwareupdate;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;

public class UpdateCompleteFragment extends Fragment {
    /**
     * These view references are looked up again in each onCreateView and are null until the view
     * exists.
     */
    TextView top_text, bottom_text;
    ImageView circle, circle_icon;
    /**
     * Argument key for the update result; callers put a boolean under it in the bundle passed to
     * setArguments.
     */
    public static final String OTA_SUCCESS = "ota_success";

    public UpdateCompleteFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Success is the default, so with no arguments, or with the key missing, the success
        // screen is shown.
        boolean result = true;
        if (bundle != null) {
            result = bundle.getBoolean(OTA_SUCCESS, true);
        }
        View view = inflater.inflate(R.layout.update_complete, container, false);
        bottom_text = view.findViewById(R.id.bottom_text);
        top_text = view.findViewById(R.id.top_text);
        circle = view.findViewById(R.id.circle);
        circle_icon = view.findViewById(R.id.circle_icon);
        if (result) {
            // Empty when no server version was stored, so the success text is then formatted with
            // an empty version.
            String versionOTA = MyApp.instance.getSharedPreferences("smokebeat", MyApp.MODE_PRIVATE).getString("server_firmware", "");
            top_text.setText(getString(R.string.firmware_update_success_text, versionOTA));
            top_text.setTextColor(Color.parseColor("#80af41"));
            bottom_text.setText(R.string.firmware_update_success_text_bottom);
            bottom_text.setTextColor(Color.parseColor("#80af41"));
            circle.setImageResource(R.drawable.ellipse_ok);
            circle_icon.setImageResource(R.drawable.v);
        } else {
            top_text.setText(R.string.firmware_update_fail_text);
            top_text.setTextColor(Color.parseColor("#e22630"));
            bottom_text.setText(R.string.firmware_update_fail_text_bottom);
            bottom_text.setTextColor(Color.parseColor("#e22630"));
            circle.setImageResource(R.drawable.ellipse_fail);
            circle_icon.setImageResource(R.drawable.x);
        }
        return view;
    }

}
