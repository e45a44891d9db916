/*
 * Asks the user to confirm or reject the first cigarette in CigaretteManager's unconfirmed list.
 * onCreate loads that list into mCigsList, which the click handlers and getSmokingIntent read
 * later, and closes the popup when the list is null or empty. Either answer first starts
 * SyncService in the foreground with an action_smoked intent. It then updates the local record,
 * deleting the cigarette on reject or marking it confirmed on confirm, dismisses the smoking
 * notification and finishes. getCigText builds the readable time that follows the question.
 */
package com.ixrevo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrevo.data.Cigarette;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.components.YesNoButtonWithFont;
import com.ixrevo.smokebeat.utils.GeneralUtils;

import java.util.List;

import ixrevo.com.comutils.extensions.ExtensionsKt;

public class PopupYouSmokeActivity extends Activity {
    /**
     * Full date pattern, used only when the cigarette is neither today nor yesterday; TIME_FORMAT
     * gives just hours and minutes for those two cases.
     */
    private final String DATE_FORMAT = "yyyy.MM.dd - HH:mm";
    private final String TIME_FORMAT = "HH:mm";
    private List<Cigarette> mCigsList;

    private YesNoButtonWithFont yes1, no1, yes2, no2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup24);

        // Loaded once here; every later use reads element 0, so the popup handles one cigarette
        // even when several are unconfirmed.
        mCigsList = CigaretteManager.getInstance().getUnconfirmed();
        if (mCigsList == null || mCigsList.size() == 0) {
            // finish() only schedules the close and onCreate keeps running, which is why the text
            // step below checks the list again.
            finish();
        }

        yes1 = (YesNoButtonWithFont) findViewById(R.id.yes1);
        no1 = (YesNoButtonWithFont) findViewById(R.id.no1);
        yes2 = (YesNoButtonWithFont) findViewById(R.id.yes2);
        no2 = (YesNoButtonWithFont) findViewById(R.id.no2);

        yes1.setSelected(true);
        yes1.setCorrespondingBtn(no1);

        no1.setCorrespondingBtn(yes1);

        no2.setSelected(true);
        no2.setCorrespondingBtn(yes2);

        yes2.setCorrespondingBtn(no2);

        Button incorrectBtn = (Button) findViewById(R.id.incorrectBtn);
        incorrectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentService = getSmokingIntent(false);
                ActivityCompat.startForegroundService(PopupYouSmokeActivity.this, intentService);
                // A reject is reported as "ns" to SyncService, and the local cigarette is then
                // deleted outright rather than marked.
                CigaretteManager.getInstance().delete(mCigsList.get(0));
                Notifications.dismissNotifications(PopupYouSmokeActivity.this, Notifications.notificationIdSmoking);

                finish();
            }
        });

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button correctBtn = (Button) findViewById(R.id.correctBtn);
        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentService = getSmokingIntent(true);
                ActivityCompat.startForegroundService(PopupYouSmokeActivity.this, intentService);
                // Confirmation locates the cigarette by its timestamp in milliseconds, while the
                // sync intent identifies it by its server id.
                CigaretteManager.getInstance().markConfirmed(mCigsList.get(0).getTimestamp().getTime());
                Notifications.dismissNotifications(PopupYouSmokeActivity.this, Notifications.notificationIdSmoking);

                finish();
            }
        });

        TextView popupText = (TextView) findViewById(R.id.popupText);
        if (mCigsList == null || mCigsList.size() == 0) {
            finish();
        } else {
            // The current time is passed in so getCigText chooses today, yesterday or dated
            // wording relative to now.
            String popupQuestion = getCigText(mCigsList.get(0), System.currentTimeMillis());
            popupText.setText(Html.fromHtml(getResources().getString(R.string.popup_you_smoked) + " " + popupQuestion));
        }

    }

    @NonNull
    public Intent getSmokingIntent(boolean smoked) {
        Intent intentService = new Intent(this, SyncService.class);
        intentService.setAction("action_smoked");
        intentService.putExtra("really_smoked", smoked ? "s" : "ns");
        intentService.putExtra("time_of_cig", mCigsList.get(0).getCigaretteServerId());
        return intentService;
    }

    /**
     * Checks the today case before the yesterday case. A cigarette at 09:30 today yields the
     * today_at text, a space and 09:30, and one that passes the offset-1 check gets yesterday_at
     * with HH:mm. Anything else gets the at label with yyyy.MM.dd - HH:mm.
     */
    private String getCigText(Cigarette cigarette, long timeNow) {
        String resultTime;
        if (GeneralUtils.isSameDay(cigarette.getTimestamp().getTime(), timeNow, 0)) {
            resultTime = getString(R.string.today_at) + " " + ExtensionsKt.formattedDate(TIME_FORMAT, cigarette.getTimestamp());
        } else if (GeneralUtils.isSameDay(cigarette.getTimestamp().getTime(), timeNow, 1)) {
            resultTime = getString(R.string.yesterday_at) + " " + ExtensionsKt.formattedDate(TIME_FORMAT, cigarette.getTimestamp());
        } else {
            resultTime = getString(R.string.at) + " " + ExtensionsKt.formattedDate(DATE_FORMAT, cigarette.getTimestamp());
        }
        return resultTime;
    }

}
