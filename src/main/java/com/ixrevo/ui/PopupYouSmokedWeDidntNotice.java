/*
 * Asks whether the user smoked a cigarette that was not detected, and on yes records one at the
 * current time. The yes handler is guarded by isPressed. popupIfNeeded may first show a configured
 * message dialog, and when it does, recording waits for the dialog's OK button.
 * smokedButWeDidntNoticed runs on a background thread. Inside a lock on the static Lock it
 * requests sensor data from the watch, adds the cigarette to CigaretteManager and reports it to
 * SyncService, and afterwards it asks AlertEngineManager for an alert.
 */
package com.ixrevo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.data.interfaces.CigaretteInfo;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.MyApp;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.managers.AlertEngineManager;
import com.ixrevo.smokebeat.ui.BaseActivity;
import com.ixrevo.smokebeat.ui.components.YesNoButtonWithFont;

import java.util.Locale;

import ixrevo.com.comutils.logger.Logger;

public class PopupYouSmokedWeDidntNotice extends BaseActivity {
    private YesNoButtonWithFont yes1, no1, yes2, no2;
    /**
     * Set by the first yes tap and reset only when the configured dialog is cancelled, so further
     * taps cannot start a second recording.
     */
    private boolean isPressed = false;
    Toolbar toolbar;
    public ProgressDialog progress = null;
    CigaretteInfo ci = null;
    TextView popupText;
    /**
     * Static monitor held by smokedButWeDidntNoticed around the watch request, storage and sync,
     * so two recordings from this class do not interleave those steps.
     */
    public static String Lock = "sendlock";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup24);

        isPressed = false;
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

        final Button incorrectBtn = (Button) findViewById(R.id.incorrectBtn);
        incorrectBtn.setText(" " + getResources().getString(R.string.no) + " ");
        incorrectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupYouSmokedWeDidntNotice.this.finish();
            }
        });

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupYouSmokedWeDidntNotice.this.finish();
            }
        });

        final Button correctBtn = (Button) findViewById(R.id.correctBtn);
        correctBtn.setText(" " + getResources().getString(R.string.yes) + " ");
        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupIfNeeded returns true only after showing its dialog, so this branch records
                // immediately only when no dialog appeared.
                if (isPressed == false) {
                    isPressed = true;
                    if (!popupIfNeeded()) {
                        // Recording starts on a new thread while the UI switches at once to the
                        // recorded message and an OK button; finishing the activity does not wait
                        // for the thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                smokedButWeDidntNoticed();
                            }
                        }).start();
                        incorrectBtn.setVisibility(View.GONE);
                        correctBtn.setVisibility(View.GONE);
                        findViewById(R.id.place_holder_view).setVisibility(View.GONE);

                        popupText.setText(R.string.cigarette_recorded);
                        findViewById(R.id.ok_button).setVisibility(View.VISIBLE);
                        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupYouSmokedWeDidntNotice.this.finish();
                            }
                        });
                    }
                }
            }
        });

        popupText = (TextView) findViewById(R.id.popupText);
        String popupQuestion = getResources().getString(R.string.popup_have_you_smoked);
        // Only French ("fra") and Spanish ("spa") locales get the 14sp size; other languages keep
        // the layout's size.
        String lang = Locale.getDefault().getISO3Language();
        if (lang.equals("fra") || lang.equals("spa")) {
            popupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        popupText.setText(Html.fromHtml(popupQuestion));



        Button okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupYouSmokedWeDidntNotice.this.finish();
            }
        });

    }

    public void smokedButWeDidntNoticed() {
        Logger.d("sendToWatch SmokedButWeDidntNoticed start");
        // Each step below reads its time from this one CigaretteInfo, built with 0 and null.
        ci = new CigaretteInfo(0, null);

        synchronized (Lock) {
            Logger.d("sendToWatch SmokedButWeDidntNoticed start 1");
            Logger.d("sendToWatch SmokedButWeDidntNoticed SendCigFile");
            CommunicationManager.getInstance().requestSensorDataFromWatch(ci.getCurrentTime().getTime());


            CigaretteManager.getInstance().onCigarette(ci.getCurrentTime().getTime(), false, false);

            Intent intentService = new Intent(this, SyncService.class);
            intentService.setAction("action_smoked");
            intentService.putExtra("really_smoked", "sbdn");
            // The session id is derived from the cigarette time. really_smoked carries "sbdn",
            // which keeps this path distinct from the "s"/"ns" answers.
            intentService.putExtra("time_of_cig", CigaretteManager.generateSessionId(ci.getCurrentTime().getTime()));
            ActivityCompat.startForegroundService(this, intentService);
        }
        // Runs after the lock is released and uses the application instance as context rather than
        // this activity, which may already have finished.
        AlertEngineManager.getInstance().makeAlertIfNeeded(MyApp.instance);
    }

    public boolean popupIfNeeded() {
        // The dialog appears only when the acm flag is true, acmnum is non-zero (it is the divisor
        // below) and the message is non-empty; any failed check returns false so the caller
        // records straight away.
        if (Configuration.getInstance().getSurfConfig().getAcm() != null && Configuration.getInstance().getSurfConfig().getAcm() == true) {
            if (Configuration.getInstance().getSurfConfig().getAcmnum() != 0) {
                // The count is taken before the new cigarette is stored. With acmnum 5, a count of
                // 10 gives 10 % 5 == 0 and shows the dialog, a count of 7 does not, and an empty
                // store (count 0) also matches.
                int cigaretteNumber = CigaretteManager.getInstance().getAll().size();
                int num = Configuration.getInstance().getSurfConfig().getAcmnum();

                if (cigaretteNumber % num == 0) {
                    String msg = Configuration.getInstance().getSurfConfig().getAcmtext();
                    if (msg != null && !msg.equals("")) {
                        ContextThemeWrapper dialogContext = new ContextThemeWrapper(this, R.style.AppTheme);
                        AlertDialog dialog = new AlertDialog.Builder(dialogContext).create();

                        dialog.setMessage(msg);
                        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Recording runs off the UI thread, as on the button path,
                                        // and the activity finishes without waiting for it.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                smokedButWeDidntNoticed();
                                            }
                                        }).start();
                                        PopupYouSmokedWeDidntNotice.this.finish();
                                    }
                                }
                        );
                        // Dismissed with back or an outside tap, nothing is recorded and yes asks
                        // again.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isPressed = false;
                            }
                        });
                        dialog.show();
                        // True leaves recording to the dialog's OK button, or to nothing if the
                        // dialog is cancelled.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps the two yes/no pairs to a code: yes,yes is 1; yes,no is 2; no,yes is 3; anything else
     * is 4.
     */
    private int getAnswers() {
        if (yes1.isSelected() && yes2.isSelected())
            return 1;
        if (yes1.isSelected() && no2.isSelected())
            return 2;
        if (no1.isSelected() && yes2.isSelected())
            return 3;

        return 4; //no,no
    }
}
