package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** "I smoked and you didn't notice": stored and sent as sbdn; the configured message first when the configuration asks. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualReportTest {
    /** The sync service the report started, run as Android would, until the server holds that many smoked cigarettes. */
    private static void sent(int smoked) throws Exception {
        Steps.until(() -> AppHost.runStartedService("action_smoked") != null);
        Steps.until(() -> Steps.server.smokingHistory(Steps.user.uid).size() == smoked);
    }

    @Test
    public void aReportIsStoredAndSentAndTheConfiguredMessageComesFirst() throws Exception {
        Steps.register();
        Activity popup = Robolectric.buildActivity(PopupYouSmokedWeDidntNotice.class).setup().get();
        AppHost.screenshot(popup, "manual-report");
        popup.findViewById(R.id.correctBtn).performClick();
        assertEquals(popup.getString(R.string.cigarette_recorded), ((TextView) popup.findViewById(R.id.popupText)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ok_button).getVisibility());
        sent(1);
        assertEquals(1, CigaretteManager.getInstance().getAll().size());
        assertTrue(Steps.user.sessions.stream().anyMatch(s -> "sbdn".equals(s.get("status").getAsString())));
        AppHost.screenshot(popup, "manual-report-recorded");

        // the configuration asks for a message on every cigarette: it comes first, its OK records
        Steps.user.serf.addProperty("acm", true);
        Steps.user.serf.addProperty("acmnum", 1);
        Steps.user.serf.addProperty("acmtext", "Write down what made you smoke");
        Robolectric.buildService(SyncService.class, new Intent(RuntimeEnvironment.getApplication(), SyncService.class).setAction("daily_data_and_cfg")).create().startCommand(0, 1);
        Steps.until(() -> Boolean.TRUE.equals(Configuration.getInstance().getSurfConfig().getAcm()));
        AppHost.idle(2000); // a while later: a cigarette's id is its time to the second
        Activity again = Robolectric.buildActivity(PopupYouSmokedWeDidntNotice.class).setup().get();
        again.findViewById(R.id.correctBtn).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(message.getWindow().getDecorView()).contains("Write down what made you smoke"));
        // put away with back: nothing is recorded, and yes asks again
        message.onBackPressed();
        AppHost.idle(100);
        again.findViewById(R.id.correctBtn).performClick();
        assertNotSame(message, ShadowDialog.getLatestDialog());
        assertEquals(1, CigaretteManager.getInstance().getAll().size());
        // OK while another report's recording holds the lock: the tap does not wait for it
        CountDownLatch holding = new CountDownLatch(1), tapped = new CountDownLatch(1);
        boolean[] tapReturned = {false};
        Thread other = new Thread(() -> {
            synchronized (PopupYouSmokedWeDidntNotice.Lock) {
                holding.countDown();
                try { tapReturned[0] = tapped.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
        });
        other.start();
        holding.await();
        Steps.press(DialogInterface.BUTTON_NEUTRAL);
        tapped.countDown();
        other.join();
        assertTrue(tapReturned[0]);
        assertTrue(again.isFinishing());
        sent(2);
        assertEquals(2, CigaretteManager.getInstance().getAll().size());
    }
}
