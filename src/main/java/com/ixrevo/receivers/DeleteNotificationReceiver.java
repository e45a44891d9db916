/*
 * Turns notification taps into activity launches. "action_click" opens the main screen, carrying
 * over the organization_read string and the is_smoked_notification flag when they are present.
 * "action_click_multiple" opens the cigarette confirmation screen.
 */
package com.ixrevo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrevo.ui.CigaretteConfirmActivity;
import com.ixrevo.ui.MainActivityNew;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction() != null) {
            if (intent.getAction().equals("action_click")) {
                Intent i = new Intent(context, MainActivityNew.class );
                if (intent.hasExtra("organization_read")) {
                    i.putExtra("organization_read", intent.getStringExtra("organization_read"));
                }
                if (intent.hasExtra("is_smoked_notification")) {
                    // Always puts true when the extra exists, whatever value it held.
                    i.putExtra("is_smoked_notification", true);
                }
                // A receiver's context is not an activity, so the new task flag is needed to start
                // one from here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            else if(intent.getAction().equals("action_click_multiple"))
            {
                Intent i = new Intent(context, CigaretteConfirmActivity.class );
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
