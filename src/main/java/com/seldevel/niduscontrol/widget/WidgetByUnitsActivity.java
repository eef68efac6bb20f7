/*
 * Shows a live bar for every sensor whose units match the units saved in preferences. onCreate
 * reads the device address from the intent and builds an XMLParser for it. Then, on a background
 * thread under a progress dialog, it parses once, builds the Values, starts the refresh timer and
 * asks the UI thread to draw. After that, updateTimerThread reparses every five seconds and
 * redraws through setWidgetValues, which rebuilds every view from the current values. goMenu stops
 * the timer and closes the screen on a parse failure or the Up button; the back button also stops
 * the timer before leaving.
 */
package com.seldevel.niduscontrol.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.parser.XMLParser;
import com.seldevel.niduscontrol.values_data.SensorEntry;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;

public class WidgetByUnitsActivity extends Activity {
    /**
     * Stays empty when the intent carries no extras, and the parser is then built with that empty
     * address.
     */
    private String ip = "";
    private XMLParser xmlParser;
    /**
     * Starts as an empty Values and is replaced as a whole by each successful parse;
     * setWidgetValues always reads whichever instance is current.
     */
    private Values values = new Values();
    private SharedPreferences settings;
    private String selectedUnits;
    private RelativeLayout relativeLayoutCharts;
    /**
     * Refresh period in milliseconds, used both for the first post and for every reschedule.
     */
    private final int timerDelay = 5000;
    /**
     * Created with no Looper argument while the activity is being constructed, so posted runnables
     * run on that thread's looper, the one that owns the views.
     */
    Handler customHandler = new Handler();
    private ColorDrawable actionBarColor = new ColorDrawable(Color.rgb(54,127,169));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_units);

        setTitle("Units Sensors");
        if (getActionBar() != null)
            getActionBar().setBackgroundDrawable(actionBarColor);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ip = extras.getString("ip");
        }

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A single space is the fallback, so with no stored choice only sensors whose units are
        // exactly " " are shown.
        selectedUnits = settings.getString("selectedUnits", " ");
        relativeLayoutCharts = (RelativeLayout) findViewById(R.id.relativeLayoutCharts);

        xmlParser = new XMLParser(this.getApplicationContext(), ip);

        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.progress_title), getString(R.string.progress_msg), true);

        // The first parse runs off the UI thread. The timer is armed, unless the screen is gone
        // by then, with the first draw, and the dialog is dismissed whether parsing succeeded or
        // threw.
        new Thread() {
            public void run() {
                try{
                    xmlParser.parseStore();
                    values = xmlParser.createValues();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed())
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                            setWidgetValues();
                        }
                    });
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure in the first load, including an unreachable or empty address,
                    // closes the screen.
                    goMenu(null);
                }
                dialog.dismiss();
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_widget_no_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goMenu(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Removing the pending runnable stops the refresh loop, so it does not keep reparsing
        // after the activity is gone.
        customHandler.removeCallbacks(updateTimerThread);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The refresh ends with the screen, whichever way it goes.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // The parse runs on its own thread; its result is drawn back on the UI thread.
            new Thread() {
                public void run() {
                    Boolean goodParsing = true;
                    // A fresh parser is built on every tick instead of reusing the one from onCreate.
                    xmlParser = new XMLParser(WidgetByUnitsActivity.this.getApplicationContext(), ip);
                    try {
                        xmlParser.parseStore();
                        values = xmlParser.createValues();
                    }catch (Exception e) {
                        goodParsing = false;
                    }
                    final Boolean parsed = goodParsing;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reposts itself only after a good parse and while the
                            // screen lives, so a single failure ends polling for good, and goMenu
                            // closes the screen.
                            if (!parsed) {
                                goMenu(null);
                            } else if (!isDestroyed()) {
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                                setWidgetValues();
                            }
                        }
                    });
                }
            }.start();
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setWidgetValues() {

        int width;
        int height;

        int screenWidth;
        int screenHeight;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Takes the shorter screen side as width and the longer as height, so the layout has the
        // same proportions in either orientation.
        if (screenWidth > screenHeight) {
            width = screenHeight;
            height = screenWidth;
        }
        else {
            width = screenWidth;
            height = screenHeight;
        }

        // Each sensor row gets a sixth of the long side. On a 1080 x 1920 screen that is 320 px
        // per row, with the title, bar and bounds each 320 / 4 = 80 px tall.
        int screenForAChart = height / 6;

        ImageView imageBg;
        ImageView imageFg;
        AutoResizeTextView autoText;
        AutoResizeTextView autoVal;
        AutoResizeTextView autoMin;
        AutoResizeTextView autoMax;

        ArrayList<SensorEntry> sensors = new ArrayList<>();
        int i;
        // Units are matched with String.equals, so case and spacing must agree exactly with the
        // saved choice.
        for (i = 0; i < values.getSensors().size(); i++) {
            if (values.getSensors().get(i).getUnits().equals(selectedUnits)) {
                sensors.add(values.getSensors().get(i));
            }
        }

        // With no matching sensor, the old views are cleared and a single message is placed a
        // third of the way down the long side.
        if (sensors.size() == 0) {
            relativeLayoutCharts.removeAllViews();
            autoText = new AutoResizeTextView(this);
            autoText.setText(R.string.widget_conductivity_no_sensors);
            autoText.setTextSize(50.f);
            autoText.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, screenForAChart);
            layout.setMargins(0, height / 3, 0,0);
            autoText.setLayoutParams(layout);
            relativeLayoutCharts.addView(autoText);
        }
        else {

            // All views are dropped and recreated on every refresh rather than updated in place.
            relativeLayoutCharts.removeAllViews();

            for (i = 0; i < sensors.size(); i++) {
                imageBg = new ImageView(this);
                imageFg = new ImageView(this);
                autoText = new AutoResizeTextView(this);
                autoVal = new AutoResizeTextView(this);
                autoMin = new AutoResizeTextView(this);
                autoMax = new AutoResizeTextView(this);

                // Generated ids are needed because the bounds and fill layouts refer to the title
                // and the background bar by id.
                autoText.setId(View.generateViewId());
                autoVal.setId(View.generateViewId());
                autoMin.setId(View.generateViewId());
                autoMax.setId(View.generateViewId());
                imageBg.setId(View.generateViewId());
                imageFg.setId(View.generateViewId());

                relativeLayoutCharts.addView(autoText);
                relativeLayoutCharts.addView(imageBg);
                relativeLayoutCharts.addView(imageFg);
                relativeLayoutCharts.addView(autoVal);
                relativeLayoutCharts.addView(autoMax);
                relativeLayoutCharts.addView(autoMin);

                imageBg.setBackgroundColor(Color.rgb(200, 200, 200));
                imageFg.setBackgroundColor(Color.rgb(200, 200, 200));
                autoText.setIncludeFontPadding(false);
                autoMin.setIncludeFontPadding(false);
                autoMax.setIncludeFontPadding(false);

                autoText.setTextSize(50.f);
                autoVal.setTextSize(50.f);
                autoMin.setTextSize(50.f);
                autoMax.setTextSize(50.f);

                autoText.setText(sensors.get(i).getName());
                // The raw value is a string holding hundredths, so "2345" shows as 23.45 followed
                // by the units. Min and max are longs divided with integer division, so -550 shows
                // as -5.
                autoVal.setText("" + (Float.parseFloat(sensors.get(i).getVal()) / 100.0F) + " " + sensors.get(i).getUnits());
                autoMin.setText("" + (sensors.get(i).getMin() / 100L));
                autoMax.setText("" + (sensors.get(i).getMax() / 100L));

                autoText.setGravity(Gravity.CENTER);
                autoMin.setGravity(Gravity.CENTER);
                autoMax.setGravity(Gravity.CENTER);
                autoVal.setGravity(Gravity.CENTER);

                int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    imageBg.setElevation(10.f);
                    imageFg.setElevation(10.f);
                    autoVal.setElevation(10.f);
                }

                int marginStartCharts = 0;

                // Bars take two thirds of the short side: 1080 / 1.5 = 720 px.
                int chartWidth = (int)(width / 1.5);

                RelativeLayout.LayoutParams layoutChartText = new RelativeLayout.LayoutParams(chartWidth,
                        screenForAChart / 4);
                layoutChartText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutChartText.setMargins(0, ( i * screenForAChart) + marginStartCharts, 0, 0);
                autoText.setLayoutParams(layoutChartText);

                RelativeLayout.LayoutParams layoutChart = new RelativeLayout.LayoutParams((int)(width / 1.5),
                        screenForAChart / 4);
                layoutChart.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // The bar sits below its title: 320 / 4 is 80 by integer division, and times 1.5
                // gives 120 px, plus the row's offset of i * 320.
                layoutChart.setMargins(0, (int) (screenForAChart / 4 * 1.5) + marginStartCharts + (i * screenForAChart), 0, 0);
                imageBg.setLayoutParams(layoutChart);
                imageFg.setLayoutParams(layoutChart);
                autoVal.setLayoutParams(layoutChart);

                // Both bound labels span the parent's width and share the background bar's bottom
                // edge; min and max differ only in the START_OF versus END_OF rule relative to the
                // title.
                RelativeLayout.LayoutParams layoutParamsMin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        screenForAChart / 4);
                layoutParamsMin.addRule(RelativeLayout.RIGHT_OF, autoText.getId());
                layoutParamsMin.addRule(RelativeLayout.START_OF, autoText.getId());
                layoutParamsMin.addRule(RelativeLayout.ALIGN_BOTTOM, imageBg.getId());
                autoMin.setLayoutParams(layoutParamsMin);

                RelativeLayout.LayoutParams layoutParamsMax = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        screenForAChart / 4);
                layoutParamsMax.addRule(RelativeLayout.ALIGN_BOTTOM, imageBg.getId());
                layoutParamsMax.addRule(RelativeLayout.RIGHT_OF, autoText.getId());
                layoutParamsMax.addRule(RelativeLayout.END_OF, autoText.getId());
                autoMax.setLayoutParams(layoutParamsMax);

                // The fill fraction is read back from the min and max texts just set, so it uses
                // their truncated whole values. With min -10, max 30 and a value of 15, val is 25
                // and percent is 25 / 40 = 0.625.
                float val = (Float.parseFloat(sensors.get(i).getVal()) /
                        100.0F) - Integer.parseInt("" + autoMin.getText());
                float percent;
                // When min and max are equal, including both 0, the division is skipped and the
                // bar is left empty.
                if (Integer.parseInt("" + autoMin.getText()) !=
                        Integer.parseInt("" + autoMax.getText())) {
                    percent = val / (Integer.parseInt("" + autoMax.getText())
                            - Integer.parseInt("" + autoMin.getText()));
                } else {
                    percent = 0.f;
                }
                // Values outside the range are pinned to an empty or full bar, and the sensor's
                // title turns dark red.
                if (percent > 1) {
                    percent = 1;
                    autoText.setTextColor(Color.rgb(153, 0, 0));
                } else if (percent < 0) {
                    percent = 0;
                    autoText.setTextColor(Color.rgb(153, 0, 0));
                }
                // At 0.625 the fill is 720 * 0.625 = 450 px wide. It is aligned to the background
                // bar's left edge and given the same top offset, so it overlays that bar.
                int fillWidth = (int) (width / 1.5 * percent);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fillWidth,
                        screenForAChart / 4);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageBg.getId());
                layoutParams.setMargins(0, (int) (screenForAChart/ 4 * 1.5) + marginStartCharts + (i * screenForAChart), 0, 0);
                imageFg.setLayoutParams(layoutParams);
                // Green falls from 200 to 100 and red from 40 to 30 as the fraction rises; 0.625
                // gives rgb(33, 137, 0).
                imageFg.setBackgroundColor(Color
                        .rgb((int) (40 - (10 * percent)), (int) (200 - (100 * percent)), 0));
                // The value text turns white once the fill passes 0.45 and stays black below that.
                if (percent > 0.45)
                    autoVal.setTextColor(Color.rgb(255, 255, 255));
                else
                    autoVal.setTextColor(Color.rgb(0, 0, 0));
                // After the last row, an empty view is placed one slot further down, so the
                // layout's content reaches past the final bar.
                if (i == sensors.size() - 1) {
                    AutoResizeTextView autoPadding = new AutoResizeTextView(this);
                    autoPadding.setId(View.generateViewId());
                    relativeLayoutCharts.addView(autoPadding);
                    RelativeLayout.LayoutParams layoutPadding = new RelativeLayout.LayoutParams((int)(width / 1.5),
                            screenForAChart / 4);
                    layoutPadding.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    layoutPadding.setMargins(0, ((i + 1) * screenForAChart) + marginStartCharts, 0, 0);
                    autoPadding.setLayoutParams(layoutPadding);
                }
            }
        }
    }

    /**
     * Also called from the background thread and from the timer on failure. It cancels the pending
     * refresh before finishing, so no queued tick is left behind.
     */
    public void goMenu(View view){
        customHandler.removeCallbacks(updateTimerThread);
        finish();
    }
}
