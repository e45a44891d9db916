/*
 * A horizontal bar of three buttons at child positions 0 to 2, for the daily, weekly and monthly
 * views. Two fields are kept in step: selectedTab holds the enum value and selected holds the
 * highlighted button. onLayout attaches the click handlers and highlights the daily button on the
 * first layout pass. After that, clicks and setSelectedTab move the highlight and update the enum,
 * and only clicks notify the listener.
 */
package com.ixrevo.smokebeat.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * In charge of the time tabs (daily / weekly / monthly)
 */
public class TimeTabs extends LinearLayout {

    public interface TabChangeListener {
        void onTabClick(Tabs tab);
    }

    public enum Tabs {
        daily(0),
        weekly(1),
        monthly(2),
        all(3);

        private final int value;

        Tabs(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Current selected tab
     */
    private Tabs selectedTab = Tabs.daily;

    /**
     * Will notify when a tab is changed
     */
    private TabChangeListener changeListener;

    private Button selected;

    public TimeTabs(Context context) {
        super(context);
    }

    public TimeTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This runs on every layout pass, so the click listeners are replaced each time. Children 0, 1
     * and 2 must exist and be Buttons, or the casts fail.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Button dailyTab = (Button) getChildAt(0);

        if (selected == null) {
            selected = dailyTab;
            selected.setSelected(true);
        }

        dailyTab.setOnClickListener(new OnTabClick(Tabs.daily));
        dailyTab.setAllCaps(false);

        Button weeklyTab = (Button) getChildAt(1);
        weeklyTab.setOnClickListener(new OnTabClick(Tabs.weekly));
        weeklyTab.setAllCaps(false);

        Button monthlyTab = (Button) getChildAt(2);
        monthlyTab.setOnClickListener(new OnTabClick(Tabs.monthly));
        monthlyTab.setAllCaps(false);
    }

    public void setChangeListener(TabChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A value of 0 selects daily and 1 selects weekly. Any other value, including 3, selects
     * monthly. The listener is not notified.
     */
    public void setSelectedTab(int tab) {
        if (selected != null) {
            selected.setSelected(false);
        }

        switch (tab) {
            case 0:
                selectedTab = Tabs.daily;
                selected = (Button) getChildAt(0);
                break;
            case 1:
                selectedTab = Tabs.weekly;
                selected = (Button) getChildAt(1);
                break;
            default:
                selectedTab = Tabs.monthly;
                selected = (Button) getChildAt(2);

        }
        selected.setSelected(true);
    }

    public Tabs getSelectedTab() {
        return selectedTab;
    }

    private class OnTabClick implements OnClickListener {

        Tabs thisTab;

        public OnTabClick(Tabs thisTab) {
            this.thisTab = thisTab;
        }

        @Override
        public void onClick(View v) {
            selectedTab = thisTab;
            // selected is never null here, because the click listeners are only attached in
            // onLayout after selected has been set.
            selected.setSelected(false);
            selected = (Button) v;
            selected.setSelected(true);
            if (null != changeListener) {
                changeListener.onTabClick(selectedTab);
            }
        }
    }
}
