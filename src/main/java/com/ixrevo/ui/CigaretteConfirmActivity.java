/*
 * Lists the cigarettes the user has not yet confirmed and lets them answer each one, while keeping
 * the smoking notification in step with how many remain. Each answer goes two ways: to SyncService
 * as a service intent for reporting, and to CigaretteManager, which marks the item confirmed or
 * deletes it. The list is reloaded from CigaretteManager on resume, on pull-to-refresh and when a
 * local "cig_removed" broadcast arrives. The receiver is registered only between onResume and
 * onPause. The activity closes itself when an answer leaves the adapter empty or a removal
 * broadcast finds no unconfirmed items.
 */
package com.ixrevo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixrevo.adapters.CigarettesAdapter;
import com.ixrevo.data.Cigarette;
import com.ixrevo.interfaces.ICigaretteClick;
import com.ixrevo.managers.CigaretteManager;
import com.ixrevo.managers.Notifications;
import com.ixrevo.services.SyncService;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.BaseActivity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CigaretteConfirmActivity extends BaseActivity implements ICigaretteClick, SwipeRefreshLayout.OnRefreshListener {

    CigarettesAdapter mCigarettesAdapter;
    RecyclerView mRecyclerView;
    List<Cigarette> mCigsList;

    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cigarette_confirm_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setUpToolbar(toolbar,false,false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is built once over this list; later reloads hand it a fresh list through
        // setNewList instead of rebuilding it.
        mCigsList = CigaretteManager.getInstance().getUnconfirmed();
        if(mCigsList != null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            mCigarettesAdapter = new CigarettesAdapter(mCigsList, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mCigarettesAdapter);
        }
    }



    @Override
    protected  void onResume(){
        super.onResume();
        // Passing false reloads without finishing, so resuming with nothing left shows an empty
        // list rather than closing.
        refreshAdapter(false);
        mCigarettesAdapter.notifyDataSetChanged();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cig_removed");
        // Registered here and unregistered in onPause, so removals are only heard in the
        // foreground; removals during a pause are covered by the reload above on the next resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCigaretteRemovedReceiver, intentFilter);
    }

    @Override
    protected void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCigaretteRemovedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCigaretteAnswer(boolean answer, Cigarette cigarette)
    {
        // let the sync service report the cig status
        Intent smokedIntend = new Intent(this,SyncService.class);
        // The answer travels as "s" when smoked and "ns" otherwise, and the cigarette is
        // identified by its server id under the "time_of_cig" key.
        smokedIntend.setAction("action_smoked");
        smokedIntend.putExtra("really_smoked", answer?"s":"ns");
        smokedIntend.putExtra("time_of_cig", cigarette.getCigaretteServerId());
        // ActivityCompat starts it as a foreground service on platforms that require that, and as
        // a plain service otherwise.
        ActivityCompat.startForegroundService(this, smokedIntend);

        // keep the confirmed cigs in the DB
        if(answer){
            // Confirmed cigarettes are matched by their timestamp in milliseconds, while rejected
            // ones are deleted as whole objects.
            CigaretteManager.getInstance().markConfirmed(cigarette.getTimestamp().getTime());
        }
        else{
            CigaretteManager.getInstance().delete(cigarette);
        }
        // if the last unconfirmed cig just got confirmed - close the activity
        if(mCigarettesAdapter != null) {

            // This is the adapter's own item count, which changes only through the adapter or
            // setNewList. When items remain, the notification is rebuilt with the count read fresh
            // from the manager.
            if(mCigarettesAdapter.getItemCount() == 0){
                Notifications.dismissNotifications(this,Notifications.notificationIdSmoking);
                finish();
            }
            else{
                Notifications.createSmokingNotification(
                        this,
                        this.getString(R.string.notification_we_cought_you),
                        CigaretteManager.getInstance().getUnconfirmed().size(),
                        false
                );
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without an adapter there is nothing to reload, but the spinner is stopped either way so
        // it does not stay visible.
        if(mCigarettesAdapter != null){
            mCigarettesAdapter.notifyDataSetChanged();
            refreshAdapter(false);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private BroadcastReceiver mCigaretteRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only this action, so the check mainly guards against a null
            // action.
            if(action != null && action.equals("cig_removed")) {
                refreshAdapter(true);
            }
        }
    };

    /**
     * Shared reload for resume, refresh and the removal broadcast. It reads the unconfirmed list,
     * then dismisses the smoking notification if the list is empty or reposts it with the current
     * count otherwise. It may finish, and finally hands the list to the adapter. Example: with
     * three unconfirmed cigarettes the notification is reposted showing 3 and the screen stays
     * open. With none and finishIfEmpty true, the notification is dismissed and finish() is
     * called.
     */
    private void refreshAdapter(boolean finishIfEmpty)
    {
        List<Cigarette> list = CigaretteManager.getInstance().getUnconfirmed();
        if(list.isEmpty()){
            Notifications.dismissNotifications(this,Notifications.notificationIdSmoking);
        }
        else{
            Notifications.createSmokingNotification(
                    this,
                    this.getString(R.string.notification_we_cought_you),
                    CigaretteManager.getInstance().getUnconfirmed().size(),
                    false
            );
        }
        if(finishIfEmpty && list.isEmpty()){
            finish();
        }
        // Still runs after finish(), because finish only schedules the close, so the adapter
        // receives the empty list too.
        mCigarettesAdapter.setNewList(list);
    }
}
