/*
 * Main screen on top of MainActivity: a three-page pager with icon tabs, a navigation drawer,
 * toolbar actions and several dialogs. onCreate wires the drawer, pager and tabs, asks for
 * location and storage permissions and handles the launching intent's extras; onNewIntent repeats
 * the extras handling for later intents. Each onStart may show a daily tip at most once a day, and
 * each onResume shows pending user messages one after another. Preparing the options menu may
 * start a two-step tutorial once. While the tutorial runs, isShowingTutorial blocks toolbar
 * actions, and the pager, tabs and drawer stay locked until the second step ends.
 */
package com.ixrevo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.Notifications;
import com.ixrevo.network.NetworkSender;
import com.ixrevo.services.model.DailyTipDTO;
import com.ixrevo.smokebeat.R;
import com.ixrevo.smokebeat.ui.DebugStatusActivity;
import com.ixrevo.smokebeat.ui.DeviceConnectionActivity;
import com.ixrevo.smokebeat.ui.DeviceInfoActivity;
import com.ixrevo.smokebeat.ui.MainActivity;
import com.ixrevo.smokebeat.ui.ScrollableViewPager;
import com.ixrevo.smokebeat.ui.WebViewerActivity;
import com.ixrevo.smokebeat.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import ixrevo.com.comutils.extensions.ExtensionsKt;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivityNew extends MainActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Request code handed to checkPermissions and compared in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 123;
    private ScrollableViewPager mViewPager;

    /**
     * Passed on every onCreate to the inherited checkPermissions together with
     * permissionRequestCode.
     */
    private String[] permissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_drawer_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's home button to the drawer. The two string resources are
        // the accessibility descriptions for opening and closing.
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, toolbar,R.string.accept,R.string.no);
        mDrawerLayout.addDrawerListener(mDrawerToggle);


        mNavigationView = (NavigationView)findViewById(R.id.nav_view);

        mViewPager = (ScrollableViewPager) findViewById(R.id.viewpager);
        // The adapter is kept so the tutorial code can reach the first page's fragment through
        // getItem(0).
        mViewPagerAdapter = setupViewPager(mViewPager);


        mNavigationView.setNavigationItemSelectedListener(this);

        PackageInfo pInfo = GeneralUtils.getAppInfo(this);
        if(pInfo != null){
            mNavigationView.getHeaderCount();
            // Only the first header view is read. It must contain nav_header_textView, which gets
            // the version name prefixed with "v".
            View headerView = mNavigationView.getHeaderView(0);
            TextView versionTextView = (TextView) headerView.findViewById(R.id.nav_header_textView);
            versionTextView.setText("v"+pInfo.versionName);
        }



        setUpToolbar(toolbar,false,false);
        // Enabling the home button makes android.R.id.home reach onOptionsItemSelected, which
        // opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setHamburgerColorFromEnvironment();

        mTabLayout = (TabLayout) findViewById(R.id.tabs_layout);
        // setupWithViewPager creates one tab per adapter page, so the three tabs exist before
        // setupTabIcons indexes them.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabIcons();

        checkPermissions(permissions, permissionRequestCode);


        // Later intents reach the same handling through onNewIntent.
        checkIfNotificationsAreNeeded(getIntent());
    }


    @Override
    public void onResume()
    {
        super.onResume();
        //Show user messages if needed
        checkMessagesForUser();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // From onStart the check repeats every time the screen becomes visible; the stored
        // timestamp limits the tip to once per day.
        showDailyTipIfNeeded();
    }


    /**
     * Shows a random tip when the user has not opted out and at least 1 × 1000 × 60 × 60 × 24 =
     * 86,400,000 ms (one day) have passed since the stored time. Example: a tip shown 20 hours ago
     * gives 72,000,000 ms, below the threshold, so nothing appears. When the stored time is -1 or
     * lower, the method instead stores now minus one day, so the next onStart already finds a full
     * day elapsed.
     */
    private void showDailyTipIfNeeded() {
        long lastTipTime = Configuration.getInstance().getUserConfig().lastDailyTipTime();
        if(lastTipTime > -1)
        {
            long elapsedTime = System.currentTimeMillis() - lastTipTime;
            boolean showDailyTip = Configuration.getInstance().getUserConfig().isShowDailyTip();
            if(showDailyTip && elapsedTime >= TWENTY_FOUR_HOURS)
            {
                DailyTipDTO dailyTip = Configuration.getInstance().getUserConfig().getRandomTip();
                if(dailyTip != null){

                    //store the last time for daily tip
                    Configuration.getInstance().getUserConfig().storeDailyTipDate(System.currentTimeMillis());
                    // showDialog receives true as its final argument only when getDailyTip()
                    // returns null.
                    Boolean surfDailyTip = Configuration.getInstance().getSurfConfig().getDailyTip();
                    showDialog(dailyTip.getTitle(),
                            dailyTip.getDescription(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Persists the opt-out that the isShowDailyTip check reads, so
                                    // no later tip is shown.
                                    Configuration.getInstance().getUserConfig().storeShowDailyTip(false);
                                    dialog.dismiss();
                                }
                            },
                            getString(android.R.string.ok),
                            getString(R.string.dont_show_again),
                            surfDailyTip == null);
                }
            }
        }
        else
        {
            Configuration.getInstance().getUserConfig().storeDailyTipDate(System.currentTimeMillis() - TWENTY_FOUR_HOURS);
        }
    }


    /**
     * Indexes 0 to 2 match the three fragments added in setupViewPager, so adding or removing a
     * page means changing both places.
     */
    private void setupTabIcons() {
        mTabLayout.getTabAt(0).setIcon(R.drawable.ic1);
        mTabLayout.getTabAt(1).setIcon(R.drawable.ic2);
        mTabLayout.getTabAt(2).setIcon(R.drawable.ic3);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // During the tutorial every toolbar action is ignored, but the call still reaches super.
        if (!this.isShowingTutorial) {
            int id = item.getItemId();
            switch(id){
                case android.R.id.home:
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    break;
                case R.id.action_connection_indicator:
                    // Without a defined communication the user is sent to connect a device.
                    // Otherwise the showLog setting chooses between the debug status screen and
                    // the device info screen.
                    if (!CommunicationManager.getInstance().isCommunicationDefined())
                        startActivity(new Intent(this, DeviceConnectionActivity.class));
                    else {
                        boolean showLog = Configuration.getInstance().getGenerealConfig().showLog();
                        if(showLog) {
                            startActivity(new Intent(this, DebugStatusActivity.class));
                        }
                        else{
                            startActivity(new Intent(this, DeviceInfoActivity.class));
                        }
                    }
                    break;
                case R.id.action_smoked:
                    startActivity(new Intent(this,PopupYouSmokedWeDidntNotice.class));
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private ViewPagerAdapter setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MainFragmentOne(), "");
        adapter.addFragment(new MainFragmentTwo(), "");
        adapter.addFragment(new MainFragmentThree(), "");
        // With three pages, a limit of 2 keeps every page alive on both sides of any current page,
        // so no page is destroyed when switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        return  adapter;
    }

    /**
     * Keeps fragments and titles in two parallel lists that grow together in addFragment, so one
     * position indexes both. Fragments are created once in setupViewPager and returned as they are
     * by getItem, or, after a recreation, the restored ones that instantiateItem puts in their place.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        // After a recreation the pager shows the fragments the manager restored, not the new ones
        // added in setupViewPager, so the list keeps the one the pager actually shows.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // a finishing or dismissed prompt ends the current tutorial step
    private MaterialTapTargetPrompt.PromptStateChangeListener tutorialListenerPartOne = new MaterialTapTargetPrompt.PromptStateChangeListener() {
        @Override
        public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
            if (state == MaterialTapTargetPrompt.STATE_FINISHING || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                // Step two is posted to the UI thread and given tutorialListenerPartTwo, so the
                // two steps run strictly one after the other.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainFragmentOne)(mViewPagerAdapter.getItem(0))).showTutorialPartTwo(tutorialListenerPartTwo,MainActivityNew.this);
                    }
                });
            }
        }
    };

    private MaterialTapTargetPrompt.PromptStateChangeListener tutorialListenerPartTwo = new MaterialTapTargetPrompt.PromptStateChangeListener() {
        @Override
        public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
            // Ending step two undoes what createTutorial locked: pager scrolling, tab visibility
            // and the drawer lock. It also clears isShowingTutorial so toolbar actions work again.
            if (state == MaterialTapTargetPrompt.STATE_FINISHING || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                MainActivityNew.this.mViewPager.setCanScroll(true);
                MainActivityNew.this.mTabLayout.setVisibility(View.VISIBLE);
                MainActivityNew.this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                isShowingTutorial = false;
            }
        }

    };


    /**
     * Locks the pager, hides the tabs and locks the drawer closed, then shows step one on the
     * first page's fragment. If another page is current, it switches to page 0, sleeps 500 ms on a
     * background thread and then posts step one to the UI thread. On page 0 step one starts at
     * once.
     */
    protected void createTutorial(){

        // Taken before the switch, because setCurrentItem(0) below changes the current item.
        final boolean ShouldLoadFragment = mViewPager.getCurrentItem() != 0;
        final Fragment frag = mViewPagerAdapter.getItem(0);
        mViewPager.setCanScroll(false);
        mTabLayout.setVisibility(View.INVISIBLE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        isShowingTutorial = true;

        if(ShouldLoadFragment)
        {
            this.isLoadingFragmentForTutorial = true;
            mViewPager.setCurrentItem(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainFragmentOne)frag).showTutorialPartOne(tutorialListenerPartOne,MainActivityNew.this);
                        }
                    });
                }
            }).start();
        }
        else{
            ((MainFragmentOne)(frag)).showTutorialPartOne(tutorialListenerPartOne,this);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem connectionMenuItem = menu.findItem(R.id.action_connection_indicator);
        // Prepared again on every menu invalidation, so the connection icon tracks the current
        // state.
        connectionMenuItem.setIcon(getResources().getDrawable(getConnectionIndicator()));

        MenuItem smokedMenuItem = menu.findItem(R.id.action_smoked);
        smokedMenuItem.setIcon(R.drawable.cig);
        boolean result =  super.onPrepareOptionsMenu(menu);

        // The automatic tutorial check is skipped when the intent carries first_run set to true.
        if(this.getIntent() != null && !this.getIntent().getBooleanExtra("first_run", false) )
        {
            showTutorialIfNeeded();
        }

        return result;

    }

    /**
     * The flag defaults to true and is cleared before the tutorial starts, so although
     * onPrepareOptionsMenu calls this repeatedly, the tutorial starts automatically at most once.
     * The drawer's tutorial item calls createTutorial directly and has no such limit.
     */
    protected void showTutorialIfNeeded(){

        if(ExtensionsKt.getPrefs(this).getBoolean("show_tutorial",true)){

            ExtensionsKt.getEditor(this).putBoolean("show_tutorial",false).apply();
            createTutorial();
        }
    }

    /**
     * Shows only the first pending message. Pressing OK removes it, stores the shortened list,
     * dismisses the notification whose id is the pair's second value, and calls this method again,
     * so messages appear one at a time until the list is empty. An empty list shows nothing.
     * Closing the dialog with back keeps the message in the list, so it shows again on the next
     * onResume.
     */
    private void checkMessagesForUser() {
        final ArrayList<Pair<String, Integer>> list = Configuration.getInstance().getUserConfig().getUserNotifications();
        if(list.size() > 0){
            final Pair<String, Integer> message = list.get(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(message.getFirst())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            list.remove(0);
                            Configuration.getInstance().getUserConfig().setUserNotifications(list);
                            Notifications.dismissNotifications(MainActivityNew.this,message.getSecond());
                            MainActivityNew.this.checkMessagesForUser();
                            dialog.dismiss();
                        }
                    })
                    .setTitle(R.string.app_name);
            builder.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode == permissionRequestCode && grantResults.length > 0){
            int firstResult = grantResults[0];
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handled items return true to mark the selection; any other item returns false.
        switch(item.getItemId()) {
            case R.id.action_tutorial:
                mDrawerLayout.closeDrawer(GravityCompat.START);
                createTutorial();
                return true;
            case  R.id.action_legal:
                Intent legalIntent = new Intent(this, WebViewerActivity.class);
                // The extra carries the string resource id, not the URL text itself.
                legalIntent.putExtra("url_resource", R.string.terms_policy_url);
                startActivity(legalIntent);
                // For the web pages the drawer closes 500 ms after the viewer is started rather
                // than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                },500);
                return true;
            case  R.id.action_legal_privacy:
                Intent legalPrivacyIntent = new Intent(this, WebViewerActivity.class);
                legalPrivacyIntent.putExtra("url_resource", R.string.privacy_policy_url);
                startActivity(legalPrivacyIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                },500);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this,AppPreferencesActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.action_goals:
                startActivity(new Intent(this,GoalSettingActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;


        }


        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this intent, which onPrepareOptionsMenu later reads
        // for the first_run extra.
        setIntent(intent);
        checkIfNotificationsAreNeeded(intent);
    }

    /**
     * Reads two optional extras: is_smoked_notification opens PopupYouSmokeActivity, and
     * organization_read shows the consent dialog and dismisses its notification. The text
     * notification is dismissed on every call, even with a null intent or no extras.
     */
    public void checkIfNotificationsAreNeeded(Intent intent){
        boolean shouldShowPopUpSmoked = false;
        if( intent != null && intent.getExtras() != null){
            //opened from a smoked notification
            shouldShowPopUpSmoked = intent.getExtras().getBoolean("is_smoked_notification", false);

            //New concent
            if(intent.hasExtra("organization_read")){
                String organization = intent.getStringExtra("organization_read");
                showConcentPopup(organization);
                Notifications.dismissNotifications(this,Notifications.notificationIdConcent);
            }
        }

        if(shouldShowPopUpSmoked){
            startActivity(new Intent(this, PopupYouSmokeActivity.class));
        }
        Notifications.dismissNotifications(this,Notifications.notificationIdText);
    }

    public void showConcentPopup(String organizationName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The organisation name fills the format placeholder in agree_to_share_data.
        String agreeToShare = String.format(getString(R.string.agree_to_share_data), organizationName);


        // Not cancelable, so the dialog closes only through OK or Cancel, and each of them sends
        // an answer.
        builder.setMessage(agreeToShare)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        sendAnswerOfUserConcent(true);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        sendAnswerOfUserConcent(false);
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();

        alert.show();
    }


    public void sendAnswerOfUserConcent(boolean userConcent)
    {
        // Both buttons of showConcentPopup end here, passing the user's answer to NetworkSender.
        NetworkSender.getInstance().addUserConcent(userConcent);
    }


}
