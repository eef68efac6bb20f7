/*
 * Shows one weight system at a time in three tabs, Info, Graph and Days, backed by a ViewPager,
 * using data parsed from the device at the given ip. onCreate starts the first parse on a worker
 * thread behind a progress dialog, then builds the pager and the action-bar tabs. When that load
 * succeeds, it arms updateTimerThread, rebuilds the menu and calls refreshView. refreshView sets a
 * new WeightTabPagerAdapter so the pages are recreated, and keeps the current page. Selecting the
 * Days tab stops the timed refresh and shows a manual refresh item instead. The change item steps
 * through the available systems.
 */
package com.seldevel.niduscontrol.widget;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.adapter.WeightTabPagerAdapter;
import com.seldevel.niduscontrol.parser.XMLParser;
import com.seldevel.niduscontrol.values_data.Values;
import com.seldevel.niduscontrol.values_data.WeightSystem;

public class WidgetWeightSystemActivity extends FragmentActivity {

    private String ip = "";
    private Values values = new Values();
    /**
     * Index into the available weight systems. getCurrentWeightSystem resets it to 0 whenever it
     * is out of range.
     */
    private int currentWeightSystem = 0;

    private XMLParser xmlParser;

    private ViewPager pager;
    private WeightTabPagerAdapter tabAdapter;
    private ActionBar actionBar;
    /**
     * Set by onCreateOptionsMenu. showOption and hideOption read it, so the menu has to be created
     * before they are called.
     */
    private Menu menu;

    private final int timerDelay = 5000;
    /**
     * Main-thread handler that holds the pending timed refresh.
     */
    Handler customHandler = new Handler();

    private ColorDrawable actionBarColor = new ColorDrawable(Color.rgb(54, 127, 169));
    private ColorDrawable tabColor = new ColorDrawable(Color.rgb(34, 45, 50));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_weight_system);
        if(getActionBar()!=null)
            getActionBar().setBackgroundDrawable(actionBarColor);
        // Starts from the ip in this activity's own preferences, or "None" if none is stored. Any
        // intent extras replace it, with null if they lack "ip".
        ip = this.getPreferences(Context.MODE_PRIVATE).getString("ip", "None");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ip = extras.getString("ip");
        }

        xmlParser = new XMLParser(getApplicationContext(), ip);
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.progress_title), getString(R.string.progress_msg), true);
        // This thread runs while the rest of onCreate builds the tabs. Its UI callback is queued
        // on the main thread, so it runs only after onCreate returns and pager is set.
        new Thread() {
            public void run() {
                try{
                    xmlParser.parseStore();
                    values = xmlParser.createValues();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The timer is armed only after the first successful load, while the
                            // activity lives; the menu is built again for the systems now known.
                            if (!isDestroyed())
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                            invalidateOptionsMenu();
                            if(getActionBar()!=null && getCurrentWeightSystem()!=null)
                                getActionBar().setTitle(getCurrentWeightSystem().getName());
                            else if(getActionBar()!=null && getCurrentWeightSystem()==null)
                                getActionBar().setTitle(getString(R.string.weight_no_system));
                            refreshView();
                        }
                    });
                }
                catch(Exception e){
                    e.printStackTrace();
                    // When the first load fails, the activity finishes without arming the timer.
                    goMenu(null);
                }
                dialog.dismiss();
            }
        }.start();

        // This layout replaces the one set above, and pager is looked up in it.
        setContentView(R.layout.activity_values_tab);

        tabAdapter = new WeightTabPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        // Swiping selects the matching tab, which in turn fires the tab listener below.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar = getActionBar();
                actionBar.setSelectedNavigationItem(position);
            }
        });
        pager.setAdapter(tabAdapter);

        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs and pages share positions 0 to 2 in the order the tabs are added, so a tab's
        // position is its page index.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                pager.setCurrentItem(tab.getPosition());
                // When the tab is selected, switch to the
                // corresponding page in the ViewPager.
                if(actionBar.getTabAt(tab.getPosition()).getText().toString().contains("Days")){
                    customHandler.removeCallbacks(updateTimerThread);
                    showOption();
                }

            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Leaving any tab hides the refresh item. Leaving Days restarts the timer after
                // one delay.
                hideOption();
                if(actionBar.getTabAt(tab.getPosition()).getText().toString().contains("Days"))
                    customHandler.postDelayed(updateTimerThread, timerDelay);
            }
        };
        actionBar.addTab(actionBar.newTab().setText("Info").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("Graph").setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText("Days").setTabListener(tabListener));


        // Icons are matched to tabs by their text, so renaming a tab also drops its icon.
        for(int i = 0; i<actionBar.getTabCount(); i++){
            if(actionBar.getTabAt(i).getText().toString().contains("Info")) {
                Drawable img = getResources().getDrawable(R.drawable.info_icon);
                actionBar.getTabAt(i).setIcon(img);
            }
            else if(actionBar.getTabAt(i).getText().toString().contains("Graph")) {
                Drawable img = getResources().getDrawable(R.drawable.graph_icon);
                actionBar.getTabAt(i).setIcon(img);
            }
            else if(actionBar.getTabAt(i).getText().toString().contains("Days")) {
                Drawable img = getResources().getDrawable(R.drawable.days);
                actionBar.getTabAt(i).setIcon(img);
            }
        }

        actionBar.setStackedBackgroundDrawable(tabColor);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_widget_weight_system, menu);

        hideOption();

        // The change item is shown only when there are two or more systems. After the first load,
        // invalidateOptionsMenu runs this again with the new count.
        if (values.getAvailableWeightSystems().size() <= 1) {
            menu.findItem(R.id.action_change).setVisible(false);
        } else {
            menu.findItem(R.id.action_change).setVisible(true);
        }

        return true;
    }

    public void showOption(){
        if (menu.findItem(R.id.action_refresh) != null)
            menu.findItem(R.id.action_refresh).setVisible(true);
    }

    public void hideOption(){
        if (menu.findItem(R.id.action_refresh) != null)
            menu.findItem(R.id.action_refresh).setVisible(false);

        // Also sets the change item's visibility so it matches the current system count.
        if (values.getAvailableWeightSystems().size() <= 1) {
            menu.findItem(R.id.action_change).setVisible(false);
        } else {
            menu.findItem(R.id.action_change).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                goMenu(null);
                break;
            // Parses once on a worker thread and leaves the timer alone, since the timer is off
            // while Days is shown. A failure finishes the activity.
            case R.id.action_refresh:
                xmlParser = new XMLParser(getApplicationContext(), ip);
                final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.progress_title), getString(R.string.progress_msg), true);
                new Thread() {
                    public void run() {
                        try{
                            xmlParser.parseStore();
                            values = xmlParser.createValues();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                }

                            });


                        }
                        catch(Exception e){
                            e.printStackTrace();
                            goMenu(null);
                        }
                        dialog.dismiss();
                    }
                }.start();
                break;
            case R.id.action_change:
                int systemCount = values.getAvailableWeightSystems().size();
                // With no systems the index becomes -1. getCurrentWeightSystem returns null on an
                // empty list, and starts over at the first system once there are some.
                if(systemCount==0) currentWeightSystem=-1;
                else{
                    // Steps forward and wraps around. With 3 systems the index goes 0, 1, 2, 0.
                    if((currentWeightSystem<(systemCount-1))) currentWeightSystem++;
                    else if(systemCount>0) currentWeightSystem=0;
                }
                refreshView();
                if(getActionBar()!=null && getCurrentWeightSystem()!=null)
                    getActionBar().setTitle(getCurrentWeightSystem().getName());
                else if(getActionBar()!=null && getCurrentWeightSystem()==null)
                    getActionBar().setTitle(getString(R.string.weight_no_system));
                // The toast is placed 20 px below the action bar's height so it does not cover the
                // title.
                Toast toast = Toast.makeText(this, R.string.toast_system_change, Toast.LENGTH_SHORT);
                if(getActionBar()!=null)
                    toast.setGravity(Gravity.TOP, 0, getActionBar().getHeight()+20);
                else
                    toast.setGravity(Gravity.TOP, 0, 20);
                toast.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        // Removes the pending refresh before the activity finishes. onDestroy removes it again.
        customHandler.removeCallbacks(updateTimerThread);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy(){
        // The refresh ends with the activity, whichever way it goes.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    /**
     * This runs on the main thread and parses on a thread of its own, drawing the result back on
     * the main thread. A failed parse stops the cycle and closes the activity.
     */
    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            new Thread() {
                public void run() {
                    Boolean goodParsing = true;

                    // Each run builds a new parser for the same ip and replaces the shared field.
                    xmlParser = new XMLParser(getApplicationContext(), ip);
                    try{
                        xmlParser.parseStore();
                        values = xmlParser.createValues();
                    }
                    catch(Exception e){
                        goodParsing = false;
                    }
                    // The outcome is copied into a final local so the inner runnable can read it.
                    final Boolean parsed = goodParsing;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed refresh nothing is posted, so the cycle stops and the
                            // activity closes.
                            if(!parsed){
                                goMenu(null);
                            }
                            else if(!isDestroyed()){
                                refreshView();
                                // Drawing happens before rescheduling, so an exception in
                                // refreshView ends the cycle; on Days the timer stays off.
                                if(!actionBar.getSelectedTab().getText().toString().contains("Days"))
                                    customHandler.postDelayed(updateTimerThread, timerDelay);
                            }
                        }
                    });
                }
            }.start();
        }
    };

    public void goMenu(View view) {
        // Removing the pending refresh before finishing means no queued run starts after the
        // activity closes.
        customHandler.removeCallbacks(updateTimerThread);
        finish();
    }

    public void refreshView(){
        if(getActionBar()!=null && getCurrentWeightSystem()!=null)
            getActionBar().setTitle(getCurrentWeightSystem().getName());
        else if(getActionBar()!=null && getCurrentWeightSystem()==null)
            getActionBar().setTitle(getString(R.string.weight_no_system));
        // The page index is saved before a new adapter replaces the pages and is restored
        // afterwards, so the user stays on the same tab while the recreated pages show the new
        // values.
        int currentTab = pager.getCurrentItem();
        tabAdapter = new WeightTabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(tabAdapter);
        pager.setCurrentItem(currentTab);
    }
    public WeightSystem getCurrentWeightSystem(){
        // After a reload with fewer systems than the index, or once systems appear after it was
        // set to -1, the index starts over at the first system.
        if (currentWeightSystem < 0 || currentWeightSystem >= values.getAvailableWeightSystems().size())
            currentWeightSystem = 0;
        // Returns null only when no systems are available. Callers use that to show the no-system
        // title.
        return values.getAvailableWeightSystems().size()==0?null : values.getAvailableWeightSystems().get(currentWeightSystem);
    }
}
