/*
 * Screen listing recent events in a RecyclerView, reloaded when it resumes, when the user pulls to
 * refresh and when a local "event_happend" broadcast arrives while it is visible. All three paths
 * go through refreshAdapter, which fetches EventManager's last events and hands them to the
 * adapter created in onCreate.
 */
package com.ixrevo.smokebeat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixrevo.data.Event;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.adapters.EventsAdapter;
import com.ixrevo.smokebeat.managers.EventManager;

import java.util.List;

public class LastEventsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    EventsAdapter mEventAdapter;
    List<Event> mEventList;
    RecyclerView mRecyclerView;

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar, false,false);

        mSwipeRefreshLayout = findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The full event list only decides whether the list view is set up; the adapter itself is
        // filled from getLastEvents.
        mEventList = EventManager.getInstance().getAll();
        if (mEventList != null) {
            mRecyclerView = findViewById(R.id.recycler_view);
            mEventAdapter = new EventsAdapter(EventManager.getInstance().getLastEvents());

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mEventAdapter);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so events added while the screen was hidden appear.
        refreshAdapter();
        IntentFilter eventIntentFilter = new IntentFilter();
        eventIntentFilter.addAction("event_happend");
        // Registered with the local broadcast manager, so only broadcasts sent in-process through
        // it arrive; paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mEventReceiver, eventIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventReceiver);
    }

    private BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Must match the action registered in onResume exactly, spelling included.
                if (action.equals("event_happend")) {
                    refreshAdapter();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        refreshAdapter();
        // The reload runs synchronously, so the spinner can be stopped right after it.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void refreshAdapter(){
        List<Event> lastEvents = EventManager.getInstance().getLastEvents();

        // Hands the adapter a freshly fetched list each time; how the rows are redrawn is left to
        // setNewList.
        mEventAdapter.setNewList(lastEvents);
    }
}
