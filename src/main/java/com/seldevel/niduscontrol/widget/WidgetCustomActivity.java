/*
 * Shows one horizontal gauge bar for each sensor whose id is in the stored selection, using data
 * parsed from the device at the ip passed in the intent. onCreate parses once on a worker thread
 * behind a progress dialog. It then, on the main thread, arms updateTimerThread and calls
 * setWidgetValues. Each timer run parses again on a new thread and, on success, posts the next run
 * and redraws. setWidgetValues rebuilds every view in relativeLayoutCharts from the shared values
 * field. Back, home and a failed parse each remove the pending refresh and finish the activity.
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
import java.util.Set;

public class WidgetCustomActivity extends Activity{

    private SharedPreferences settings;
    /**
     * Passed to every XMLParser. It stays empty when the intent has no extras, and becomes null
     * when extras exist but lack an "ip" key.
     */
    private String ip = "";
    private RelativeLayout relativeLayoutCharts;

    private XMLParser xmlParser;
    /**
     * Holds the latest parsed data. Worker threads replace it and setWidgetValues reads it on the
     * main thread.
     */
    private Values values = new Values();
    /**
     * Milliseconds from the end of one parse to the start of the next, since each run posts the
     * next only after its own parse has finished.
     */
    private final int timerDelay = 5000;

    /**
     * Created with the activity on the main thread, so runnables posted here run on the main
     * thread. It holds the pending updateTimerThread.
     */
    Handler customHandler = new Handler();

    /**
     * Sensor ids as strings. The list is filled only in onCreate, so a later change to the stored
     * selection shows only when the screen is opened again.
     */
    ArrayList<String> selectedSensorsId = new ArrayList<String>();

    private ColorDrawable actionBarColor = new ColorDrawable(Color.rgb(54, 127, 169));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_custom);
        setTitle("Custom Sensors");
        if(getActionBar() != null) getActionBar().setBackgroundDrawable(actionBarColor);
        // The intent's ip replaces the empty default. It has to be read before the parser below is
        // built with it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ip = extras.getString("ip");
        }
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A null result means nothing was stored, which leaves the selection empty and makes
        // setWidgetValues show the no-sensors message.
        Set<String> s = settings.getStringSet("selectedSensorsId", null);
        if(s != null) selectedSensorsId.addAll(s);
        relativeLayoutCharts = (RelativeLayout)findViewById(R.id.relativeLayoutCharts);


        xmlParser = new XMLParser(getApplicationContext(), ip);
        // The dialog is indeterminate. The worker thread dismisses it after the parse, whether the
        // parse succeeded or failed.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.progress_title), getString(R.string.progress_msg), true);
        // Parsing runs off the UI thread. The refresh timer is only armed after the first load
        // succeeds, and while the screen lives.
        new Thread() {
            public void run() {
                try{
                    xmlParser.parseStore();
                    values = xmlParser.createValues();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The isDestroyed check stops a run from being posted after onDestroy
                            // has already removed the callbacks, which would otherwise keep
                            // refreshing a closed screen.
                            if (!isDestroyed())
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                            setWidgetValues();
                        }
                    });
                }
                catch(Exception e){
                    e.printStackTrace();
                    // When the first load fails, the screen closes and the timer is never armed.
                    goMenu(null);
                }
                dialog.dismiss();
            }
        }.start();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_widget_no_item, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The action bar's home button leaves the same way a failed parse does, removing the
            // pending refresh before finishing.
            case android.R.id.home:
                goMenu(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed(){
        // Removes the pending refresh before the activity finishes. onDestroy removes it again
        // later.
        customHandler.removeCallbacks(updateTimerThread);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy(){
        // The refresh ends with the screen, whichever way it goes.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    /**
     * This runs on the handler's thread, the main thread; parseStore runs on a thread of its own
     * so that it does not block the UI, and the result is drawn back on the main thread.
     */
    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            new Thread() {
                public void run() {
                    Boolean goodParsing = true;

                    // Each run builds a new parser for the same ip and replaces the shared field
                    // that onCreate set.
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
                            // screen closes.
                            if(!parsed){
                                goMenu(null);
                            }
                            else if(!isDestroyed()){
                                // The next run is posted only here, after a parse, so refreshes
                                // are spaced timerDelay apart from each finish rather than from
                                // each start.
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                                setWidgetValues();
                            }
                        }
                    });
                }
            }.start();
        }
    };

    /**
     * Clears and rebuilds the whole layout from values on every call. Each sensor gets a band of
     * screenForAChart pixels. The band holds a name label in its top quarter, then, 1.5 label
     * heights down, a grey bar with a coloured fill and the value text over it. Min and max labels
     * are placed against the name label and aligned with the bar's bottom.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setWidgetValues(){

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthDevice = size.x;
        int heightDevice = size.y;
        // The swap makes widthDevice the shorter side, so a rotated screen gets the same portrait
        // sizes. For example, 1920x1080 in landscape becomes width 1080 and height 1920.
        if(widthDevice>heightDevice){
            int save = widthDevice;
            widthDevice = heightDevice;
            heightDevice = save;
        }

        // Each band is a sixth of the long side. With height 1920 that is 320 px, and every label
        // and bar is a quarter of a band, 80 px.
        int screenForAChart = heightDevice/6;
        ArrayList<SensorEntry> sensors = new ArrayList<>();
        //Get selected sensors
        for(int i=0; i<values.getSensors().size(); i++){
            // Ids are compared as strings because the selection is stored as a string set. Sensors
            // appear in the order they have in values, not in the order they were selected.
            if(selectedSensorsId.contains("" + values.getSensors().get(i).getId()))
                sensors.add(values.getSensors().get(i));
        }
        int txtSize = 50;
        // Added to every vertical offset below. It is 0 here, so bands start at the top of the
        // layout.
        int startHeightPadding = 0;
        //No sensors --> create only a TextView with a message
        if(sensors.size() == 0){
            // The message is placed a third of the way down, one band high and as wide as the
            // short side.
            relativeLayoutCharts.removeAllViews();
            //TextView
            AutoResizeTextView autoText = new AutoResizeTextView(this);
            autoText.setText(R.string.widget_custom_no_sensors);
            autoText.setTextSize(50f);
            autoText.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(widthDevice, screenForAChart);
            layout.setMargins(0, heightDevice/3, 0, 0);
            autoText.setLayoutParams(layout);
            relativeLayoutCharts.addView(autoText);

        }else{
            // Old views are removed first so that repeated refreshes don't stack copies of the
            // bars.
            relativeLayoutCharts.removeAllViews();

            //Create widget for every sensor
            for(int i=0; i<sensors.size(); i++){
                //Declare widget elements
                ImageView imageBg = new ImageView(this);
                ImageView imageFg = new ImageView(this);
                AutoResizeTextView autoText = new AutoResizeTextView(this);
                AutoResizeTextView autoVal = new AutoResizeTextView(this);
                AutoResizeTextView autoMin = new AutoResizeTextView(this);
                AutoResizeTextView autoMax = new AutoResizeTextView(this);


                //Generate ids for the elements
                autoText.setId(View.generateViewId());
                // New ids are needed because the min, max and fill layouts refer to the name label
                // and the grey bar by id.
                autoVal.setId(View.generateViewId());
                autoMin.setId(View.generateViewId());
                autoMax.setId(View.generateViewId());
                imageBg.setId(View.generateViewId());
                imageFg.setId(View.generateViewId());

                //Add widget elements to the relativelayout
                relativeLayoutCharts.addView(autoText);
                // The order in which views are added sets their drawing order. The fill is added
                // after the grey bar, so it paints over it.
                relativeLayoutCharts.addView(imageBg);
                relativeLayoutCharts.addView(imageFg);
                relativeLayoutCharts.addView(autoVal);
                relativeLayoutCharts.addView(autoMax);
                relativeLayoutCharts.addView(autoMin);

                //Set colors and text for the elements
                imageBg.setBackgroundColor(Color.rgb(200,200,200));
                imageFg.setBackgroundColor(Color.rgb(200, 200, 200));
                autoText.setIncludeFontPadding(false);
                autoMin.setIncludeFontPadding(false);
                autoMax.setIncludeFontPadding(false);
                autoText.setTextSize(txtSize);
                autoVal.setTextSize(txtSize);
                autoMin.setTextSize(txtSize);
                autoMax.setTextSize(txtSize);

                autoText.setText(sensors.get(i).getName());
                // The raw value is in hundredths. For example, "2534" is shown as 25.34 followed
                // by the units. A value that is not a number makes parseFloat throw.
                autoVal.setText("" + (Float.parseFloat(sensors.get(i).getVal()) / 100f) + " " + sensors.get(i).getUnits());
                // Min and max are also in hundredths. Their texts are read back below as integers
                // to work out the fill fraction.
                autoMin.setText("" + (sensors.get(i).getMin()/100));
                autoMax.setText("" + (sensors.get(i).getMax() / 100));

                autoText.setGravity(Gravity.CENTER);
                autoMin.setGravity(Gravity.CENTER);
                autoMax.setGravity(Gravity.CENTER);
                autoVal.setGravity(Gravity.CENTER);

                //Apply Elevation to the same level (for alignment)
                int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                // The bar, fill and value text share one elevation, so among themselves they keep
                // their add order and the value text stays above the fill.
                if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    imageBg.setElevation(10f);
                    imageFg.setElevation(10f);
                    autoVal.setElevation(10f);
                }

                //Start margin of the widget
                int marginStartCharts = 0;

                //Resize Width TextView
                int resizeTVWidth = (int)(widthDevice/1.5);

                //Set Layout text Sensor name
                RelativeLayout.LayoutParams layoutChartText = new RelativeLayout.LayoutParams(resizeTVWidth, screenForAChart / 4);
                layoutChartText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutChartText.setMargins(0, screenForAChart * i + marginStartCharts + startHeightPadding, 0, 0);
                autoText.setLayoutParams(layoutChartText);

                //Set Layout rectangle widget(border)
                RelativeLayout.LayoutParams layoutChart = new RelativeLayout.LayoutParams((int)(widthDevice/1.5), screenForAChart / 4);
                layoutChart.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // The bar starts 1.5 label heights into the band. With screenForAChart 320 and i 2,
                // the offset is 120 + 640 = 760.
                layoutChart.setMargins(0, (int) (screenForAChart / 4 * 1.5) + marginStartCharts + screenForAChart * i + startHeightPadding, 0, 0);
                imageBg.setLayoutParams(layoutChart);
                imageFg.setLayoutParams(layoutChart);
                autoVal.setLayoutParams(layoutChart);

                //Set layout text minValue
                RelativeLayout.LayoutParams layoutParamsMin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
                layoutParamsMin.addRule(RelativeLayout.RIGHT_OF, autoText.getId());
                layoutParamsMin.addRule(RelativeLayout.START_OF, autoText.getId());
                layoutParamsMin.addRule(RelativeLayout.ALIGN_BOTTOM, imageBg.getId());
                autoMin.setLayoutParams(layoutParamsMin);

                //Set layout text maxValue
                RelativeLayout.LayoutParams layoutParamsMax = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
                layoutParamsMax.addRule(RelativeLayout.ALIGN_BOTTOM, imageBg.getId());
                layoutParamsMax.addRule(RelativeLayout.RIGHT_OF, autoText.getId());
                layoutParamsMax.addRule(RelativeLayout.END_OF, autoText.getId());
                autoMax.setLayoutParams(layoutParamsMax);

                //Init of percent for completing the rectangle (around 0.8 for example)
                float val = Float.parseFloat(sensors.get(i).getVal()) / 100f - Integer.parseInt("" + autoMin.getText());
                float percent = 0;

                // if max and min are equal, percent is 0 because of division by zero
                if (Integer.parseInt("" + autoMin.getText()) != Integer.parseInt("" + autoMax.getText()))
                    percent = val / (Integer.parseInt("" + autoMax.getText()) - Integer.parseInt("" + autoMin.getText()));

                //Out of range values
                if(percent>1) {
                    percent = 1;
                    autoText.setTextColor(Color.rgb(153, 0, 0));
                }
                else if (percent<0) {
                    percent = 0;
                    autoText.setTextColor(Color.rgb(153, 0, 0));
                }

                //Layout for the image that fills the rectangle
                int resizeImageWidth = (int)((widthDevice/1.5) * percent);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((resizeImageWidth), screenForAChart / 4);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageBg.getId());
                layoutParams.setMargins(0, (int) (screenForAChart / 4 * 1.5) + marginStartCharts + screenForAChart * i + startHeightPadding, 0, 0);
                imageFg.setLayoutParams(layoutParams);
                // The fill colour runs from rgb(40,200,0) when empty to rgb(30,100,0) when full.
                // At 0.5 it is rgb(35,150,0).
                imageFg.setBackgroundColor(Color.rgb((int) (40 - 10 * percent), (int) (200 - 100 * percent), 0));

                //If percent > 0.45 of the rectangle, change to color of the text of value to white
                if(percent>0.45)
                    autoVal.setTextColor(Color.rgb(255,255,255));
                else
                    autoVal.setTextColor(Color.rgb(0,0,0));

                //On the last element, add an empty textview for padding reason
                if(i==sensors.size()-1){
                    AutoResizeTextView autoPadding = new AutoResizeTextView(this);
                    autoPadding.setId(View.generateViewId());
                    relativeLayoutCharts.addView(autoPadding);
                    RelativeLayout.LayoutParams layoutPadding = new RelativeLayout.LayoutParams((int)(widthDevice/1.5), screenForAChart/4);
                    layoutPadding.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    layoutPadding.setMargins(0, screenForAChart * (i + 1) + marginStartCharts, 0, 0);
                    autoPadding.setLayoutParams(layoutPadding);
                }
            }
        }
    }

    /**
     * Removing the pending refresh before finishing means no queued run starts after the screen
     * closes.
     */
    public void goMenu(View view) {
        customHandler.removeCallbacks(updateTimerThread);
        finish();
    }
}
