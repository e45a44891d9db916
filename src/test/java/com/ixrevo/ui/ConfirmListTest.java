/*
 * Stores two unconfirmed cigarettes, opens the confirmation list and answers its rows through the
 * buttons. A quick double tap on yes for the first row must start exactly one action_smoked
 * service and remove only that row. Tapping no on the remaining row deletes it; with nothing left
 * the screen finishes, and one stored cigarette remains.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The list of detected cigarettes to confirm: each row is answered once, yes keeps it, no deletes it, and the screen closes when none is left. */
@RunWith(AppTestRunner.class)
public class ConfirmListTest {
    /**
     * Idles a second so the RecyclerView lays out, then returns the view at position 0, which is
     * whatever row is still first after earlier answers.
     */
    private static View row(RecyclerView rows) {
        AppHost.idle(1000);
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void eachRowIsAnsweredOnce() throws Exception {
        CigaretteManager cigarettes = CigaretteManager.getInstance();
        long now = System.currentTimeMillis();
        cigarettes.onCigarette(now - 60_000, false);
        cigarettes.onCigarette(now, false);
        Steps.until(() -> cigarettes.getUnconfirmed().size() == 2);
        Activity list = Robolectric.buildActivity(CigaretteConfirmActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        // yes tapped twice quickly on one row: one answer, the other row stays
        View first = row(rows);
        first.findViewById(R.id.btn_yes).performClick();
        first.findViewById(R.id.btn_yes).performClick();
        int answers = 0;
        // Drains every service the app started and counts only those with action_smoked, so
        // unrelated started services do not change the count.
        for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if ("action_smoked".equals(sent.getAction())) answers++;
        assertEquals(1, answers);
        assertEquals(1, cigarettes.getUnconfirmed().size());
        assertEquals(1, rows.getAdapter().getItemCount());

        row(rows).findViewById(R.id.btn_no).performClick();
        assertTrue(list.isFinishing());
        assertEquals(0, cigarettes.getUnconfirmed().size());
        // One cigarette is counted: yes kept the first, and no deleted the second.
        assertEquals(1, cigarettes.countCigarettes());
    }
}
