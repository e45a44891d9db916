/*
 * Checks the main screen's three pager pages against cigarettes stored through CigaretteManager:
 * the counts page with its cigarette-free badge and goal circle, the chart page with its day, week
 * and month views and their date pickers, and the totals page. Every cigarette is placed at an
 * offset from the run's current time, either by at() or by subtracting seconds from the clock, so
 * what each page must show follows from those offsets and a daily goal of 4. One activity lives
 * through the whole run, and each step builds on the stored cigarettes and tab choices of the ones
 * before.
 */
package com.ixrevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.smokebeat.AppTestRunner;
import com.ixrevo.smokebeat.R;


import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's three pages filled from stored cigarettes: counts, goal, charts with pickers, totals. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    static {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner tells its choice on layout, as on a phone
    }

    /**
     * Returns epoch millis for hour:00 on a day counted back from now: monthsAgo months back, with
     * the day pinned to the 3rd when monthsAgo > 0, then daysAgo days back. Example: at(11, 3, 20)
     * run in May goes to June of last year, sets the 3rd, steps back 3 days and lands on 31 May at
     * 20:00. Pinning to the 3rd keeps short months from shifting the result.
     */
    private static long at(int monthsAgo, int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsAgo);
        if (monthsAgo > 0) c.set(Calendar.DAY_OF_MONTH, 3);
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Seconds and milliseconds keep the current clock's values; only the minute is zeroed.
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /**
     * Sums the y of every entry in the chart's single data set, that is, the number of cigarettes
     * it plots; the chart must already have data.
     */
    private static float bars(View page) {
        float sum = 0;
        for (BarEntry e : ((BarChart) page.findViewById(R.id.chart1)).getData().getDataSet().getValues()) sum += e.getY();
        return sum;
    }

    /** Each slot of the chart holds one bar: its records replace the slot's zero. */
    private static boolean oneBarEach(View page) {
        java.util.List<BarEntry> values = ((BarChart) page.findViewById(R.id.chart1)).getData().getDataSet().getValues();
        // Equal counts of distinct x values and of entries mean no slot carries two entries.
        return values.stream().map(BarEntry::getX).distinct().count() == values.size();
    }

    @Test
    public void pagesShowCountsChartsAndTotalsOfTheStoredCigarettes() throws Exception {
        Steps.register();
        // The daily goal of 4 becomes the circle's maximum on the day tab, and 28 = 4 × 7 on the
        // week tab.
        Configuration.getInstance().getUserConfig().storeUserGoal(4f);
        CigaretteManager cigarettes = CigaretteManager.getInstance();
        // A year back today at 10:00; together with the next line it puts two cigarettes in the
        // same month of last year, which the month picker selects below.
        cigarettes.onCigarette(at(12, 0, 10), false, false);
        cigarettes.onCigarette(at(11, 3, 20), false, false); // the last day of that month
        cigarettes.onCigarette(at(0, 10, 0), false, false); // ten whole days ago at any hour of the run
        // Storage is polled rather than assumed, so the screen is built only once all three are
        // stored.
        Steps.until(() -> cigarettes.countCigarettes() == 3);

        ActivityController<MainActivityNew> screen = Robolectric.buildActivity(MainActivityNew.class).setup();
        MainActivityNew main = screen.get();
        AppHost.idle(500);
        ViewPager pager = main.findViewById(R.id.viewpager);
        MainActivityNew.ViewPagerAdapter pages = (MainActivityNew.ViewPagerAdapter) pager.getAdapter();
        View one = pages.getItem(0).getView();
        // ten days free are more than a week: the week's tab shows the cigarette-free badge too
        View badge = one.findViewById(R.id.cig_free_badge);
        ((ViewGroup) one.findViewById(R.id.timeTabs)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Ten days free: the last stored cigarette is at(0, 10, 0), and nothing is newer yet.
        assertEquals("10", ((TextView) badge.findViewById(R.id.cig_free_days)).getText().toString());
        ((ViewGroup) one.findViewById(R.id.timeTabs)).getChildAt(0).performClick();
        // none today, the last 3 days ago: the cigarette-free badge
        cigarettes.onCigarette(at(0, 3, 0), false, false); // three whole days ago at any hour of the run
        // Waits for the badge to change from 10 to 3, since the page updates only after the new
        // cigarette is stored.
        Steps.until(() -> "3".contentEquals(((TextView) badge.findViewById(R.id.cig_free_days)).getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) badge.findViewById(R.id.cig_free_days)).getText().toString());
        AppHost.screenshot(main, "main-cigarette-free");

        cigarettes.onCigarette(System.currentTimeMillis() - 1_000, false, false); // seconds ago: still today just after midnight
        // mainText on the day tab holds today's count, now 1.
        Steps.until(() -> "1".contentEquals(((TextView) one.findViewById(R.id.mainText)).getText()));
        assertEquals(View.GONE, badge.getVisibility());
        android.widget.ProgressBar progress = one.findViewById(R.id.circularProgressbar);
        // Progress 1 of a maximum of 4, the goal stored at the start.
        assertEquals(1, progress.getProgress());
        assertEquals(4, progress.getMax());

        pager.setCurrentItem(1);
        View two = pages.getItem(1).getView();
        // The chart's first view holds only the cigarette from a second ago.
        Steps.until(() -> bars(two) == 1f);
        assertTrue(oneBarEach(two));
        // four more reported on a screen of their own, which pauses the pages: back here, each shows them
        screen.pause();
        // i = 2..5 adds four cigarettes 2 to 5 seconds back: 3 + 1 + 1 + 4 = 9 stored in all.
        for (int i = 2; i <= 5; i++) cigarettes.onCigarette(System.currentTimeMillis() - i * 1_000, false, false);
        Steps.until(() -> cigarettes.countCigarettes() == 9);
        // Resuming is the point where the pages are expected to pick up cigarettes added while
        // they were paused.
        screen.resume();
        // 1 + 4 = 5 today.
        Steps.until(() -> bars(two) == 5f);
        assertTrue(oneBarEach(two));
        // The totals page counts all nine, old ones included.
        assertEquals("9", ((TextView) pages.getItem(2).getView().findViewById(R.id.patterns_total)).getText().toString());
        AppHost.screenshot(main, "main-chart-hours");
        // five today, over the day's 4: the week's circle still holds the week's count
        pager.setCurrentItem(0, false);
        ((ViewGroup) one.findViewById(R.id.timeTabs)).getChildAt(1).performClick();
        // The week's maximum is 28, seven days of the daily goal of 4.
        assertEquals(28, progress.getMax());
        assertEquals(((TextView) one.findViewById(R.id.mainText)).getText().toString(), String.valueOf(progress.getProgress()));
        AppHost.screenshot(main, "main-counts");
        pager.setCurrentItem(1);
        // the day picker: three days back
        two.findViewById(R.id.statistics_date_selection).performClick();
        // The latest dialog is the date picker the click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Noon three days back; only its year, month and day are passed to the picker.
        day.setTimeInMillis(at(0, 3, 12));
        // Calendar.MONTH is 0-based, the same as DatePicker's month, so it is passed through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(500);
        // That day holds only the cigarette stored at 00:00, so the total is 1 and its entry must
        // be the one at x 0.
        Steps.until(() -> bars(two) == 1f && ((BarChart) two.findViewById(R.id.chart1)).getData().getDataSet().getValues().stream().anyMatch(e -> e.getX() == 0 && e.getY() == 1));
        // the month picker: twelve months back holds two
        ((ViewGroup) two.findViewById(R.id.timeTabs)).getChildAt(2).performClick();
        two.findViewById(R.id.statistics_date_selection).performClick();
        // getRootView climbs from the year spinner to the dialog's root, so the month buttons
        // beside it can be found.
        View months = ShadowDialog.getLatestDialog().findViewById(R.id.year_selection).getRootView();
        Spinner years = months.findViewById(R.id.year_selection);
        // The test relies on the second-to-last year being the one before the current year; with
        // the current month's button below, this selects the month a year back that holds the
        // cigarettes from at(12, 0, 10) and at(11, 3, 20).
        years.setSelection(years.getCount() - 2);
        AppHost.idle(100);
        org.robolectric.Shadows.shadowOf(main.getSystemService(android.os.Vibrator.class)).setHasAmplitudeControl(true);
        // Indexed by Calendar.MONTH, which is 0-based, so January maps to month_1.
        months.findViewById(new int[]{R.id.month_1, R.id.month_2, R.id.month_3, R.id.month_4, R.id.month_5, R.id.month_6,
                R.id.month_7, R.id.month_8, R.id.month_9, R.id.month_10, R.id.month_11, R.id.month_12}
                [Calendar.getInstance().get(Calendar.MONTH)]).performClick();
        AppHost.screenshot(main, "main-month-picker");
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        // Two bars' worth: the two cigarettes placed in that month a year back.
        Steps.until(() -> bars(two) == 2f);
        assertTrue(oneBarEach(two));
        // the week's chart: a bar a day
        ((ViewGroup) two.findViewById(R.id.timeTabs)).getChildAt(1).performClick();
        // Only a lower bound: today's five must be there, while whether older days count depends
        // on where the week starts relative to the run's date.
        Steps.until(() -> bars(two) >= 5f);
        assertTrue(oneBarEach(two));
        AppHost.screenshot(main, "main-chart-month");

        pager.setCurrentItem(2);
        AppHost.idle(300);
        Fragment three = pages.getItem(2);
        // The total stays 9 whatever period the chart page is showing.
        assertEquals("9", ((TextView) three.getView().findViewById(R.id.patterns_total)).getText().toString());
        AppHost.screenshot(main, "main-totals");
        // The places row must open a dialog holding the location pie chart, found either directly
        // or through the dialog window's decor view.
        three.getView().findViewById(R.id.smoking_places).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.location_pie_chart).getParent() instanceof View
                || ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.location_pie_chart) != null);
    }
}
