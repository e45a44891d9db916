/*
 * Stores confirmed cigarettes at chosen times and checks StatisticsManager's figures against them:
 * cost, life spent, weekly and monthly chart buckets, cigarette-free days, daily improvement and
 * hourly buckets with their percentage split, and finally the MonthSelectionView year and month
 * pick. The default time zone is set to UTC so every day is exactly 24 hours and offsets added to
 * midnight land on the intended hour. All times are taken relative to the current clock, so the
 * data always falls inside the weeks and months being queried.
 */
package com.ixrevo.smokebeat;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.data.Cigarette;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.ui.MonthSelectionView;
import com.ixrevo.statistics.StatisticsManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Money, life lost, improvement, cigarette-free days and the chart buckets, from stored cigarettes. */
@RunWith(AppTestRunner.class)
public class StatisticsRulesTest {
    static {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner tells its choice on layout, as on a phone
    }

    /**
     * In milliseconds: H is 3,600,000 and D is 86,400,000.
     */
    private static final long H = 3_600_000L, D = 24 * H;

    /**
     * Each time becomes its own confirmed Cigarette, inserted one call at a time.
     */
    private static void smoked(long... times) {
        for (long t : times) {
            Cigarette c = new Cigarette();
            c.setTimestamp(t);
            c.setConfirmed(true);
            CigaretteManager.getInstance().insertAll(c);
        }
    }

    /**
     * Midnight of today in the default time zone, which the test sets to UTC before calling this.
     */
    private static Calendar midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void statisticsFollowTheStoredCigarettes() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // whole-hour days
        StatisticsManager stats = StatisticsManager.INSTANCE;
        Configuration.getInstance().getUserConfig().storePriceOf20cig(10f);
        // A price of 10 for 20 makes each cigarette 0.5, and 30 × 0.5 = 15.0.
        assertEquals(15.0, stats.getSmokedCigValueCost(30), 1e-9);
        // 20 × 5.5 = 110 minutes, which is 1 hour 50.
        assertEquals("01:50", stats.getTimeOfLifeSpent(20)); // 5.5 minutes each

        Calendar week = midnight();
        // Start of the current week, then three weeks back, matching getStatisticForTheWeek(3).
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        week.add(Calendar.WEEK_OF_YEAR, -3);
        Calendar month = midnight();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -3);
        int monthsAgo = 3;
        // If the month three back has fewer than 31 days, step back again; for example, one step
        // to a 31-day month makes monthsAgo 4.
        while (month.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) { // a month with a 31st
            month.add(Calendar.MONTH, -1);
            monthsAgo++;
        }
        long now = System.currentTimeMillis();
        // Week: day 1 at 10:00, day 7 at 10:00 and 11:00. Month: the 1st at 10:00, the 9th at
        // 00:00 and the 31st at 23:00. The last cigarette, 3 days and 1 hour ago, gives the 3 free
        // days.
        smoked(week.getTimeInMillis() + 10 * H, week.getTimeInMillis() + 6 * D + 10 * H, week.getTimeInMillis() + 6 * D + 11 * H,
                month.getTimeInMillis() + 10 * H, month.getTimeInMillis() + 8 * D, month.getTimeInMillis() + 30 * D + 23 * H,
                now - 3 * D - H);
        assertEquals("[(1, 1), (7, 2)]", stats.getStatisticForTheWeek(3).toString());   // days of the week
        assertEquals("[(1, 1), (2, 1), (4, 1)]", stats.getStatisticForTheMonth(monthsAgo).toString()); // weeks of the month, the 4th to its end
        assertEquals(3, stats.getCigFreeDays());                                          // since the last one

        long today = midnight().getTimeInMillis();
        // Two days ago: 01:00 to 04:00, four cigarettes; yesterday: 02:10, 02:50 and 13:00, three
        // cigarettes; today: 00:30.
        smoked(today - 2 * D + H, today - 2 * D + 2 * H, today - 2 * D + 3 * H, today - 2 * D + 4 * H,
                today - D + 2 * H + 600_000, today - D + 2 * H + 3_000_000, today - D + 13 * H,
                today + 1_800_000);
        // (4 − 3) / 4 = 25 percent.
        assertEquals(25, stats.calculateDailyImprovement()); // 4 the day before, 3 yesterday
        // yesterday's hours; today's 00:30 belongs to today's chart only
        assertEquals("[(2, 2), (13, 1)]", stats.getStatisticForTheDay(1).toString());
        // Of yesterday's 3 cigarettes, 2 give 66 and 1 gives 33, with fractions cut down to whole
        // numbers; the two at hour 2 fall in the first part and the one at hour 13 in the third.
        assertEquals(Arrays.asList(66, 0, 33, 0), stats.getDayCutPercentage(stats.getStatisticForTheDay(1)));

        // the month picker: January of last year, then this year picked: January stays chosen
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built with null attributes and set as content, so its spinner is laid out and reports
        // its selection.
        MonthSelectionView months = new MonthSelectionView(host, null);
        host.setContentView(months);
        Spinner years = months.findViewById(R.id.year_selection);
        // The entry before the last is last year, since the final check shows the last entry is
        // the current year; the idle lets the selection listener run.
        years.setSelection(years.getCount() - 2);
        AppHost.idle(100);
        // month_1 is the January button.
        months.findViewById(R.id.month_1).performClick();
        years.setSelection(years.getCount() - 1);
        AppHost.idle(100);
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(months.getAnswer());
        // After the year changes, the answer carries the current year while the month stays
        // January.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), chosen.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, chosen.get(Calendar.MONTH));
    }
}
