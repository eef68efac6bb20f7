/*
 * Displays live weather readings from one device at a time: wind direction as a rotating pointer
 * over a compass, wind speed, and horizontal bar charts for temperature, humidity, pressure and
 * rain. onCreate sizes every view from the screen size, then parses the data once on a worker
 * thread behind a progress dialog. On success, foundStations collects the devices whose model is
 * "AN21", the bound labels are filled, the readings are drawn, and a Handler tick re-parses and
 * redraws every timerDelay milliseconds. The shared field values is replaced by each parse and
 * read by setBounds and setWidgetValues on the UI thread. The chart setters read the min and max
 * label texts back as integers to scale each bar, and any parse failure ends the activity through
 * goMenu.
 */
package com.seldevel.niduscontrol.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.parser.XMLParser;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WidgetMeteoActivity extends Activity {

    //WIDGET METEO
    private ImageView compass;
    /**
     * Rotated by pointerRotate rather than by a layout change; it gets the same size and top
     * margin as the compass, so the two views overlap exactly.
     */
    private ImageView pointer;
    private TextView degreeText;
    private TextView windSpeedText;
    private TextView titleDevice;

    //Charts
    private ImageView rainBg;
    private ImageView rainFg;
    private TextView rainText;
    private TextView rainVal;
    private TextView rainMin;
    private TextView rainMax;

    private ImageView tempBg;
    private ImageView tempFg;
    private TextView tempText;
    private TextView tempVal;
    private TextView tempMin;
    private TextView tempMax;

    private ImageView humBg;
    private ImageView humFg;
    private TextView humText;
    private TextView humVal;
    private TextView humMin;
    private TextView humMax;

    private ImageView pressBg;
    private ImageView pressFg;
    private TextView pressText;
    private TextView pressVal;
    private TextView pressMin;
    private TextView pressMax;

    private ImageButton btnChange;
    private ImageButton btnMenu;
    /**
     * Angle in degrees that the pointer was last animated to. The next RotateAnimation starts from
     * it, so the pointer moves on from the heading it last showed instead of jumping back to zero.
     */
    private int oldAngle = 0;

    //Data source
    private String ip = "";
    /**
     * Replaced by a new parser on every poll tick, which reads the ip field at that moment.
     */
    private XMLParser xmlParser;
    /**
     * Last parsed snapshot. It is assigned on worker threads and read on the UI thread; a failed
     * parse leaves the previous snapshot in place, because createValues never returns.
     */
    private Values values = new Values();

    //List Devices
    private int currentIdDevice = -1;
    /**
     * Maps the keys "Temp", "Press", "Hum", "Speed", "Direct" and "Rain" to register address
     * strings. It is filled in foundStations, and setBounds and setWidgetValues match registers
     * against it with exact string equality.
     */
    private Map<String, String> listAddress;
    /**
     * Ids of the devices whose model is "AN21", in the order the device list holds them.
     * changeStation cycles currentIdDevice through this list, and -1 in currentIdDevice means no
     * device is selected.
     */
    private ArrayList<Integer> listIdDevices;

    //Screen variables
    private int screenWidth;
    /**
     * Window size in pixels, read once in onCreate. Every chart position, width and margin is
     * derived from these two numbers.
     */
    private int screenHeight;

    //Timer update
    private final int timerDelay = 1000;
    /**
     * Created on the UI thread while the activity is constructed, so runnables posted to it run on
     * the main looper. The same timerDelay also sets how long each pointer rotation lasts.
     */
    Handler customHandler = new Handler();
    /**
     * Polling step. The Handler was created on the UI thread, so this runs there; the parsing runs
     * on a thread of its own and the view updates are handed back to the UI thread. It only
     * schedules itself again after a successful parse, while the activity lives. Any exception
     * ends the activity through goMenu, so polling stops at the first failure.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            new Thread() {
                public void run() {
                    Boolean goodParsing = true;
                    // Each tick builds a fresh parser from the current ip, so a later change to ip
                    // is picked up on the next tick.
                    xmlParser = new XMLParser(getApplicationContext(), ip);
                    try {
                        xmlParser.parseStore();
                        values = xmlParser.createValues();
                    } catch (Exception e) {
                        goodParsing = false;
                    }
                    // A final copy is needed because the anonymous Runnable below can only capture
                    // effectively final locals.
                    final Boolean parsed = goodParsing;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!parsed) {
                                goMenu(null);
                            } else if (!isDestroyed()) {
                                setWidgetValues();
                                // The next tick is posted only after this parse completes, so
                                // ticks in the chain never overlap, and the real period is
                                // timerDelay plus the parse time. setBounds is not called here, so
                                // the bound labels change only on station change.
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                            }
                        }
                    });
                }
            }.start();
        }
    };

    //--------------------CREATE WIDGET--------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_widget_meteo);
        //Hide the action bar
        if (getActionBar() != null)
            getActionBar().hide();

        //Get screen size
        Display display = getWindowManager().getDefaultDisplay();
        // getSize fills the Point with the display size in pixels. With a width of 1080, the
        // compass square becomes 1080 / 1.5 = 720 px.
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        //Widget meteo views
        compass = (ImageView) findViewById(R.id.imageViewCompass);
        pointer = (ImageView) findViewById(R.id.imageViewPointer);
        // The layout has to declare these views as AutoResizeTextView, otherwise the cast throws
        // ClassCastException. The fields themselves are typed as plain TextView.
        degreeText = (AutoResizeTextView) findViewById(R.id.degreeText);
        windSpeedText = (AutoResizeTextView) findViewById(R.id.windSpeedText);
        titleDevice = (AutoResizeTextView) findViewById(R.id.titleText);

        rainBg = (ImageView) findViewById(R.id.rainBg);
        rainFg = (ImageView) findViewById(R.id.rainFg);
        rainText = (AutoResizeTextView) findViewById(R.id.rainText);
        rainMin = (AutoResizeTextView) findViewById(R.id.rainMin);
        rainMax = (AutoResizeTextView) findViewById(R.id.rainMax);
        rainVal = (AutoResizeTextView) findViewById(R.id.rainVal);

        tempBg = (ImageView) findViewById(R.id.tempBg);
        tempFg = (ImageView) findViewById(R.id.tempFg);
        tempText = (AutoResizeTextView) findViewById(R.id.tempText);
        tempMin = (AutoResizeTextView) findViewById(R.id.tempMin);
        tempMax = (AutoResizeTextView) findViewById(R.id.tempMax);
        tempVal = (AutoResizeTextView) findViewById(R.id.tempVal);

        humBg = (ImageView) findViewById(R.id.humBg);
        humFg = (ImageView) findViewById(R.id.humFg);
        humText = (AutoResizeTextView) findViewById(R.id.humText);
        humMin = (AutoResizeTextView) findViewById(R.id.humMin);
        humMax = (AutoResizeTextView) findViewById(R.id.humMax);
        humVal = (AutoResizeTextView) findViewById(R.id.humVal);

        pressBg = (ImageView) findViewById(R.id.pressBg);
        pressFg = (ImageView) findViewById(R.id.pressFg);
        pressText = (AutoResizeTextView) findViewById(R.id.pressText);
        pressMin = (AutoResizeTextView) findViewById(R.id.pressMin);
        pressMax = (AutoResizeTextView) findViewById(R.id.pressMax);
        pressVal = (AutoResizeTextView) findViewById(R.id.pressVal);

        btnChange = (ImageButton) findViewById(R.id.btnChange);
        // Hidden until setWidgetValues finds at least two devices to switch between.
        btnChange.setVisibility(View.INVISIBLE);
        btnMenu = (ImageButton) findViewById(R.id.btnMenu);

        //Get the device ip
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Reads "ip" from this activity's private preferences, with "None" when the key is absent.
        ip = settings.getString("ip", "None");

        //Get the ip from main activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any extras bundle overrides the stored value. If that bundle has no "ip" key,
            // Bundle.getString returns null, and null replaces the stored value.
            ip = extras.getString("ip");
        }

        //Create the parser with the new ip for the values
        xmlParser = new XMLParser(getApplicationContext(), ip);

        //Start the progress dialog
        final ProgressDialog dialog = ProgressDialog.show(WidgetMeteoActivity.this, getString(R.string.progress_title),
                getString(R.string.progress_msg), true);

        // The first parse runs off the UI thread while the progress dialog is shown. View work is
        // then handed back with runOnUiThread. If parsing throws, the dialog is dismissed and
        // goMenu is called from this worker thread.
        new Thread() {
            public void run() {
                try {
                    xmlParser.parseStore();
                    values = xmlParser.createValues();
                    // The dialog is dismissed on the worker thread before the UI work is queued,
                    // so it is gone by the time the first values are drawn.
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The order matters. foundStations creates listAddress and
                            // listIdDevices, which setBounds and setWidgetValues read.
                            // setBoundsManual writes default bounds first, so any quantity without
                            // a register on the current device keeps its default instead of an
                            // empty label.
                            foundStations();
                            setBoundsManual();
                            setBounds();
                            setWidgetValues();
                            // The timer starts only after the first values are shown, so the first
                            // tick lands one timerDelay later; not once the activity is gone.
                            if (!isDestroyed())
                                customHandler.postDelayed(updateTimerThread, timerDelay);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    goMenu(null);
                }
            }
        }.start();

        //Title
        titleDevice = (AutoResizeTextView) findViewById(R.id.titleText);
        // Placeholder title, bold and italic across its whole length; setWidgetValues replaces it
        // with the selected device's name.
        String tempString = "Device name";
        SpannableString spanString = new SpannableString(tempString);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
        titleDevice.setText(spanString);
        // Sets the starting size for the title's text view.
        titleDevice.setTextSize(100);

        // The title box is W = screenWidth / 1.5 wide and W / 9 tall. With a width of 1080 that
        // gives 720 by 80 px, centred horizontally.
        RelativeLayout.LayoutParams layoutTitle = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), (int) (screenWidth / 1.5) / 9);
        layoutTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleDevice.setLayoutParams(layoutTitle);

        //Set the layoutParams of compass
        RelativeLayout.LayoutParams layoutParamsCompass = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), (int) (screenWidth / 1.5));
        layoutParamsCompass.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The compass is pushed down by the title height (80 px in the example), so it starts just
        // below the title.
        layoutParamsCompass.setMargins(0, (int) (screenWidth / 1.5) / 9, 0, 0);
        compass.setLayoutParams(layoutParamsCompass);

        //Set the layoutParams of pointer
        RelativeLayout.LayoutParams layoutParamsPointer = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), (int) (screenWidth / 1.5));
        // Centred with the same size and margin as the compass, so the pointer rotates over the
        // dial's centre.
        layoutParamsPointer.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsPointer.setMargins(0, (int) (screenWidth / 1.5) / 9, 0, 0);
        pointer.setLayoutParams(layoutParamsPointer);

        //Set text values
        degreeText.setTextSize(50);
        // oldAngle is still 0 at this point, so the label shows "0°" until the first direction
        // reading arrives.
        degreeText.setText(oldAngle + "°");
        windSpeedText.setTextSize(50);
        windSpeedText.setText("0 m/s");

        //Charts Color
        rainBg.setBackgroundColor(Color.rgb(200, 200, 200));
        // All bars start grey; the chart setters later recolour each foreground from its reading.
        rainFg.setBackgroundColor(Color.rgb(200, 200, 200));
        tempBg.setBackgroundColor(Color.rgb(200, 200, 200));
        tempFg.setBackgroundColor(Color.rgb(200, 200, 200));
        humBg.setBackgroundColor(Color.rgb(200, 200, 200));
        humFg.setBackgroundColor(Color.rgb(200, 200, 200));
        pressBg.setBackgroundColor(Color.rgb(200, 200, 200));
        pressFg.setBackgroundColor(Color.rgb(200, 200, 200));

        int width = size.x;

        //Set the layoutParams of buttons
        RelativeLayout.LayoutParams layoutBtnMenu = new RelativeLayout.LayoutParams((int) (width * 0.12), (int) (width * 0.12));
        // Both buttons are squares 12% of the screen width, for example 129 px on a 1080 px wide
        // screen, pinned to the top corners.
        layoutBtnMenu.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutBtnMenu.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Both RIGHT and END rules are added, so the button is pinned to the right edge whichever
        // of the two rules the layout honours.
        layoutBtnMenu.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

        btnMenu.setLayoutParams(layoutBtnMenu);
        RelativeLayout.LayoutParams layoutBtnChange = new RelativeLayout.LayoutParams((int) (width * 0.12), (int) (width * 0.12));
        layoutBtnChange.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutBtnChange.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutBtnChange.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        btnChange.setLayoutParams(layoutBtnChange);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;

        //Icons buttons
        Bitmap imageMenu = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu);
        // Icons are scaled to width * 0.04 * density pixels. At 1080 px and density 3, that is
        // (int) 129.6 = 129 px, the same as the button size.
        imageMenu = Bitmap.createScaledBitmap(imageMenu, (int) (width * 0.04 * density), (int) (width * 0.04 * density), true);
        BitmapDrawable bmdMenu = new BitmapDrawable(imageMenu);
        Bitmap imageChange = BitmapFactory.decodeResource(this.getResources(), R.drawable.change);
        imageChange = Bitmap.createScaledBitmap(imageChange, (int) (width * 0.04 * density), (int) (width * 0.04 * density), true);
        BitmapDrawable bmdChange = new BitmapDrawable(imageChange);

        btnMenu.setImageDrawable(bmdMenu);
        btnChange.setImageDrawable(bmdChange);

        //Set the layoutParams of texts
        RelativeLayout.LayoutParams layoutParamsDegree = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), (int) (screenWidth / 1.5) / 7);
        layoutParamsDegree.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The degree label sits W/3 below the compass top, plus the title height. With W = 720
        // that is 240 + 80 = 320 px from the top, in a box 720 by 102 px.
        layoutParamsDegree.setMargins(0, (int) (screenWidth / 1.5 / 3) + (int) (screenWidth / 1.5) / 9, 0, 0);
        degreeText.setLayoutParams(layoutParamsDegree);

        RelativeLayout.LayoutParams layoutParamsWindSpeed = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), (int) (screenWidth / 1.5) / 8);
        layoutParamsWindSpeed.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The wind speed label sits at W/2 plus the title height, which is 360 + 80 = 440 px with
        // W = 720.
        layoutParamsWindSpeed.setMargins(0, (int) (screenWidth / 1.5 / 2) + (int) (screenWidth / 1.5) / 9, 0, 0);
        windSpeedText.setLayoutParams(layoutParamsWindSpeed);

        //Height left below the compass for the charts
        int height = 0;
        // The action bar height is subtracted only when an action bar exists; otherwise height
        // stays 0.
        if (getActionBar() != null)
            height = getActionBar().getHeight();

        // The height left for the charts is the screen height minus the compass, the title, two
        // vertical margins and the action bar. For example, 1920 - 720 - 80 - 2 * 48 - 0 = 1024
        // px.
        float heightLeft = screenHeight - (int) (screenWidth / 1.5) - (int) (screenWidth / 1.5) / 9 - getResources().getDimension(R.dimen.activity_vertical_margin) * 2 - height;
        // The remaining height is divided by 3.5 to get one chart slot, for example 1024 / 3.5 =
        // 292 px. A quarter of that slot, q = 73, is the unit for every chart row below.
        int screenForAChart = (int) (heightLeft / 3.5);

        //Set Chart Texts
        rainText.setIncludeFontPadding(false);
        humText.setIncludeFontPadding(false);
        pressText.setIncludeFontPadding(false);
        tempText.setIncludeFontPadding(false);
        rainText.setTextSize(50);
        humText.setTextSize(50);
        pressText.setTextSize(50);
        tempText.setTextSize(50);

        rainMin.setTextSize(50);
        humMin.setTextSize(50);
        pressMin.setTextSize(50);
        tempMin.setTextSize(50);

        rainMax.setTextSize(50);
        humMax.setTextSize(50);
        pressMax.setTextSize(50);
        tempMax.setTextSize(50);
        rainVal.setTextSize(50);
        humVal.setTextSize(50);
        pressVal.setTextSize(50);
        tempVal.setTextSize(50);

        //Define the start position after compass widget
        int marginStartCharts = (int) (screenWidth / 1.5) + (int) (screenWidth / 1.5) / 9;

        //Set the layoutParams of charts texts
        RelativeLayout.LayoutParams layoutParamsTempText = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsTempText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Chart k (0 temperature, 1 humidity, 2 pressure, 3 rain) has its title at (int)(q * (0.5
        // + 3k)) and its bar at 2q + 3qk, both offset by marginStartCharts. With q = 73 and a
        // start of 800, the temperature title lands at 836 and its bar at 946.
        layoutParamsTempText.setMargins(0, (int) (screenForAChart / 4 * 0.50) + marginStartCharts, 0, 0);
        tempText.setLayoutParams(layoutParamsTempText);

        //Set the layoutParams of charts (Background, Foreground and value label)
        RelativeLayout.LayoutParams layoutParamsTemp = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsTemp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsTemp.setMargins(0, (screenForAChart / 4 * 2) + marginStartCharts, 0, 0);
        // The background, foreground and value label share one params object, so the value text
        // sits on top of the bar. setTemp later gives the foreground its own params with a
        // narrower width.
        tempBg.setLayoutParams(layoutParamsTemp);
        tempFg.setLayoutParams(layoutParamsTemp);
        tempVal.setLayoutParams(layoutParamsTemp);

        RelativeLayout.LayoutParams layoutParamsHumText = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsHumText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsHumText.setMargins(0, (int) (screenForAChart / 4 * 3.5) + marginStartCharts, 0, 0);
        humText.setLayoutParams(layoutParamsHumText);

        RelativeLayout.LayoutParams layoutParamsHum = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsHum.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The humidity bar sits 3q further down than the temperature bar: 146 + 219 + 800 = 1165
        // in the running example. The pressure and rain bars continue in steps of 3q.
        layoutParamsHum.setMargins(0, (screenForAChart / 4 * 2) + (screenForAChart / 4 * 3) + marginStartCharts, 0, 0);
        humBg.setLayoutParams(layoutParamsHum);
        humFg.setLayoutParams(layoutParamsHum);
        humVal.setLayoutParams(layoutParamsHum);

        RelativeLayout.LayoutParams layoutParamsPressText = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsPressText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsPressText.setMargins(0, (int) (screenForAChart / 4 * 6.5) + marginStartCharts, 0, 0);
        pressText.setLayoutParams(layoutParamsPressText);

        RelativeLayout.LayoutParams layoutParamsPress = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsPress.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsPress.setMargins(0, (screenForAChart / 4 * 2) + (screenForAChart / 4 * 3 * 2) + marginStartCharts, 0, 0);
        pressBg.setLayoutParams(layoutParamsPress);
        pressFg.setLayoutParams(layoutParamsPress);
        pressVal.setLayoutParams(layoutParamsPress);

        RelativeLayout.LayoutParams layoutParamsRainText = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsRainText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsRainText.setMargins(0, (int) (screenForAChart / 4 * 9.5) + marginStartCharts, 0, 0);
        rainText.setLayoutParams(layoutParamsRainText);

        RelativeLayout.LayoutParams layoutParamsRain = new RelativeLayout.LayoutParams((int) (screenWidth / 1.5), screenForAChart / 4);
        layoutParamsRain.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParamsRain.setMargins(0, (screenForAChart / 4 * 2) + marginStartCharts + (screenForAChart / 4 * 3 * 3), 0, 0);
        rainBg.setLayoutParams(layoutParamsRain);
        rainFg.setLayoutParams(layoutParamsRain);
        rainVal.setLayoutParams(layoutParamsRain);

        //Tag for bounds min and max to be on the right position
        RelativeLayout.LayoutParams layoutParamsRainMin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        // Each min label is anchored START_OF its chart title and bottom-aligned with its bar;
        // each max label below is anchored END_OF the title, so the two bounds flank the bar.
        layoutParamsRainMin.addRule(RelativeLayout.RIGHT_OF, R.id.rainText);
        layoutParamsRainMin.addRule(RelativeLayout.START_OF, R.id.rainText);
        layoutParamsRainMin.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rainBg);
        rainMin.setLayoutParams(layoutParamsRainMin);

        RelativeLayout.LayoutParams layoutParamsTempMin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsTempMin.addRule(RelativeLayout.RIGHT_OF, R.id.tempText);
        layoutParamsTempMin.addRule(RelativeLayout.START_OF, R.id.tempText);
        layoutParamsTempMin.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tempBg);
        tempMin.setLayoutParams(layoutParamsTempMin);

        RelativeLayout.LayoutParams layoutParamsHumMin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsHumMin.addRule(RelativeLayout.RIGHT_OF, R.id.humText);
        layoutParamsHumMin.addRule(RelativeLayout.START_OF, R.id.humText);
        layoutParamsHumMin.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.humBg);
        humMin.setLayoutParams(layoutParamsHumMin);

        RelativeLayout.LayoutParams layoutParamsPressMin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsPressMin.addRule(RelativeLayout.RIGHT_OF, R.id.pressText);
        layoutParamsPressMin.addRule(RelativeLayout.START_OF, R.id.pressText);
        layoutParamsPressMin.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pressBg);
        pressMin.setLayoutParams(layoutParamsPressMin);

        RelativeLayout.LayoutParams layoutParamsRainMax = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsRainMax.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rainBg);
        layoutParamsRainMax.addRule(RelativeLayout.RIGHT_OF, R.id.rainText);
        layoutParamsRainMax.addRule(RelativeLayout.END_OF, R.id.rainText);
        rainMax.setLayoutParams(layoutParamsRainMax);

        RelativeLayout.LayoutParams layoutParamsTempMax = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsTempMax.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tempBg);
        layoutParamsTempMax.addRule(RelativeLayout.RIGHT_OF, R.id.tempText);
        layoutParamsTempMax.addRule(RelativeLayout.END_OF, R.id.tempText);
        tempMax.setLayoutParams(layoutParamsTempMax);

        RelativeLayout.LayoutParams layoutParamsHumMax = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsHumMax.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.humBg);
        layoutParamsHumMax.addRule(RelativeLayout.RIGHT_OF, R.id.humText);
        layoutParamsHumMax.addRule(RelativeLayout.END_OF, R.id.humText);
        humMax.setLayoutParams(layoutParamsHumMax);

        RelativeLayout.LayoutParams layoutParamsPressMax = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenForAChart / 4);
        layoutParamsPressMax.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pressBg);
        layoutParamsPressMax.addRule(RelativeLayout.RIGHT_OF, R.id.pressText);
        layoutParamsPressMax.addRule(RelativeLayout.END_OF, R.id.pressText);
        pressMax.setLayoutParams(layoutParamsPressMax);
    }

    //--------------------MENU--------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_widget_no_item, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Drops any pending tick before the activity leaves; a parse that is already running is
        // stopped by the isDestroyed check instead.
        customHandler.removeCallbacks(updateTimerThread);
        super.onBackPressed();
    }

    //--------------------METHODS--------------------
    //-----pointerRotate-----
    public void pointerRotate(int newAngle) {
        // Float pivots are absolute pixels in the pointer's own coordinates. W/2 and half the
        // compass height place the pivot at the centre of the square pointer view.
        RotateAnimation rotateAnimation = new RotateAnimation(oldAngle, newAngle, (int) (screenWidth / 1.5 / 2), compass.getHeight() / 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The animation lasts one poll period, so the pointer finishes turning about when the next
        // reading arrives.
        rotateAnimation.setDuration(timerDelay);
        // Only the drawing is rotated, not the view's properties. fillAfter keeps the final angle
        // on screen instead of snapping back to the start.
        rotateAnimation.setFillAfter(true);
        pointer.startAnimation(rotateAnimation);
        // No wrap is applied: going from 350 to 10 turns the pointer 340 degrees back rather than
        // 20 forward.
        oldAngle = newAngle;
    }

    //-----changeStation-----
    public void changeStation(View v) {
        // Moves to the next device id, wrapping at the end. With [3, 7, 9] and current 9 (index 2
        // = size - 1), it picks 3. If the current id is not in the list, indexOf returns -1, which
        // is below size - 1, so index 0 is picked.
        int size = listIdDevices.size();
        int currentIndex = listIdDevices.indexOf(currentIdDevice);
        if (size == 0)
            currentIdDevice = -1;
        else {
            // With a single device, index 0 is not below 0, so the else branch selects that same
            // device again.
            if (currentIndex < size - 1)
                currentIdDevice = listIdDevices.get(currentIndex + 1);
            else if (size > 0)
                currentIdDevice = listIdDevices.get(0);
        }
        // Bounds are reset to the defaults first, so a device lacking some register does not keep
        // the previous device's bounds for it.
        setBoundsManual();
        setBounds();
        setWidgetValues();
    }

    @Override
    protected void onDestroy() {
        // Polling ends with the activity, whichever way it goes.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    //-----goMenu-----
    public void goMenu(View v) {
        // The View parameter lets this serve as a click handler; the calls in this class pass
        // null. Removing callbacks first keeps a queued tick from running while the activity
        // finishes.
        customHandler.removeCallbacks(updateTimerThread);
        finish();
    }

    //-----foundStations-----
    public void foundStations() {
        // Both collections are rebuilt on every call, so calling it again drops any earlier device
        // list.
        listAddress = new HashMap<>();
        listIdDevices = new ArrayList<>();

        // When meteo is disabled, both lists stay empty. setWidgetValues then only hides the
        // change button, and the dialog's OK button closes the activity.
        if (!values.isMeteoEnable()) {
            new AlertDialog.Builder(this, R.style.AppDialog)
                    .setTitle(R.string.dialog_error_widget_title)
                    .setMessage(R.string.dialog_error_widget_msg)
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = settings.edit();
                            // Writes to the app's default shared preferences, a different store
                            // from the activity-private one that holds "ip".
                            editor.putInt("indexWidget", 0);
                            editor.apply();
                            goMenu(null);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            for (int i = 0; i < values.getModbus().getDevices().size(); i++) {
                // The model comparison is exact and case-sensitive; only "AN21" devices become
                // selectable stations.
                if (values.getModbus().getDevices().get(i).getModel().equals("AN21"))
                    listIdDevices.add(values.getModbus().getDevices().get(i).getId());
            }

            // Addresses are matched as strings, so a register must report exactly "0x0000", not an
            // equivalent like "0x0", to be recognised.
            listAddress.put("Temp", "0x0000");
            listAddress.put("Press", "0x0002");
            listAddress.put("Hum", "0x0004");
            listAddress.put("Speed", "0x0005");
            listAddress.put("Direct", "0x0006");
            listAddress.put("Rain", "0x0007");

            // The first matching device becomes current. With no match, currentIdDevice keeps its
            // earlier value, which is -1 on first load.
            if (listIdDevices.size() > 0) {
                currentIdDevice = listIdDevices.get(0);
            }
        }
    }

    //-----setBounds-----
    public void setBoundsManual() {
        // Default bounds, all integer text, because the chart setters read them back with
        // Integer.parseInt.
        tempMin.setText("-20");
        tempMax.setText("60");
        humMin.setText("0");
        humMax.setText("100");
        pressMin.setText("0");
        pressMax.setText("140000");
        rainMin.setText("0");
        rainMax.setText("10000");
    }

    public void setBounds() {
        // For each register of the current device, it copies the min and max into the matching
        // chart's labels. Speed and direction have no chart and are ignored. If two registers
        // share an address, the later one wins.
        for (int i = 0; i < values.getModbus().getRegisters().size(); i++) {
            if (values.getModbus().getRegisters().get(i).getDeviceID() == currentIdDevice) {
                if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Temp"))) {
                    tempMin.setText("" + values.getModbus().getRegisters().get(i).getFinalMin());
                    tempMax.setText("" + values.getModbus().getRegisters().get(i).getFinalMax());
                } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Press"))) {
                    pressMin.setText("" + values.getModbus().getRegisters().get(i).getFinalMin());
                    pressMax.setText("" + values.getModbus().getRegisters().get(i).getFinalMax());
                } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Hum"))) {
                    humMin.setText("" + values.getModbus().getRegisters().get(i).getFinalMin());
                    humMax.setText("" + values.getModbus().getRegisters().get(i).getFinalMax());
                } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Rain"))) {
                    rainMin.setText("" + values.getModbus().getRegisters().get(i).getFinalMin());
                    rainMax.setText("" + values.getModbus().getRegisters().get(i).getFinalMax());
                }
            }
        }
    }

    //-----setWidgetValues-----
    public void setWidgetValues() {
        // The change button is shown only when there are at least two stations to cycle through.
        int size = listIdDevices.size();
        if (size <= 1)
            btnChange.setVisibility(View.INVISIBLE);
        else
            btnChange.setVisibility(View.VISIBLE);

        // With no devices, nothing else is updated and the placeholders from onCreate stay on
        // screen.
        if (size > 0) {
            String name = "";
            // Looks up the current device's name, or leaves it empty when no device has that id.
            for (int i = 0; i < values.getModbus().getDevices().size(); i++) {
                if (values.getModbus().getDevices().get(i).getId() == currentIdDevice) {
                    name = values.getModbus().getDevices().get(i).getName();
                    break;
                }
            }

            SpannableString spanString = new SpannableString(name);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
            spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
            titleDevice.setText(spanString);

            // A reading counts as found only when its register exists and parses. Every quantity
            // not found in this pass gets a dash placeholder below, so an earlier value does not
            // linger.
            boolean tempSensorFound = false;
            boolean pressSensorFound = false;
            boolean humSensorFound = false;
            boolean rainSensorFound = false;
            boolean speedSensorFound = false;
            boolean directSensorFound = false;

            for (int i = 0; i < values.getModbus().getRegisters().size(); i++) {
                if (values.getModbus().getRegisters().get(i).getDeviceID() == currentIdDevice) {
                    if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Temp"))) {
                        float val = 0;
                        Boolean parsing = true;
                        try {
                            // Float.parseFloat throws NumberFormatException on non-numeric text
                            // and NullPointerException on null; both are caught here.
                            val = Float.parseFloat(values.getModbus().getRegisters().get(i).getFinalVal());
                        } catch (Exception e) {
                            parsing = false;
                        }
                        if (parsing) {
                            setTemp(val);
                            tempSensorFound = true;
                        } else
                            tempVal.setText("Error");
                    } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Press"))) {
                        float val = 0;
                        Boolean parsing = true;
                        try {
                            val = Float.parseFloat(values.getModbus().getRegisters().get(i).getFinalVal());
                        } catch (Exception e) {
                            parsing = false;
                        }
                        if (parsing) {
                            // Pressure, humidity and rain are truncated to int before charting,
                            // for example 101325.7 becomes 101325; temperature keeps its fraction.
                            setPress((int) val);
                            pressSensorFound = true;
                        } else
                            pressVal.setText("Error");
                    } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Hum"))) {
                        float val = 0;
                        Boolean parsing = true;
                        try {
                            val = Float.parseFloat(values.getModbus().getRegisters().get(i).getFinalVal());
                        } catch (Exception e) {
                            parsing = false;
                        }
                        if (parsing) {
                            setHum((int) (val));
                            humSensorFound = true;
                        } else
                            humVal.setText("Error");
                    } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Rain"))) {
                        float val = 0;
                        Boolean parsing = true;

                        try {
                            val = Float.parseFloat(values.getModbus().getRegisters().get(i).getFinalVal());
                        } catch (Exception e) {
                            parsing = false;
                        }

                        if (parsing) {
                            setRain((int) val);
                            rainSensorFound = true;
                        } else
                            rainVal.setText("Error");
                    } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Speed"))) {
                        // The speed text is shown as reported, without parsing. It counts as found
                        // unless the text contains "Err".
                        windSpeedText.setText(values.getModbus().getRegisters().get(i).getFinalVal() + " m/s");
                        if (!windSpeedText.getText().toString().contains("Err"))
                            speedSensorFound = true;
                    } else if (values.getModbus().getRegisters().get(i).getAddress().equals(listAddress.get("Direct"))) {
                        float val = 0;
                        Boolean parsing = true;
                        try {
                            val = Float.parseFloat(values.getModbus().getRegisters().get(i).getFinalVal());
                        } catch (Exception e) {
                            parsing = false;
                        }
                        if (parsing) {
                            // The direction is truncated to whole degrees, so 271.9 shows as "271
                            // °" and the pointer animates to 271.
                            degreeText.setText((int) val + " °");
                            pointerRotate((int) val);
                            directSensorFound = true;
                        } else
                            degreeText.setText("Err °");
                    }
                }
            }

            // Placeholders are written last, so they override anything an earlier branch wrote for
            // a quantity marked not found.
            if (!tempSensorFound)
                tempVal.setText("- °C");
            if (!pressSensorFound)
                pressVal.setText("- Pa");
            if (!humSensorFound)
                humVal.setText("- %");
            if (!rainSensorFound)
                rainVal.setText("-");
            if (!speedSensorFound)
                windSpeedText.setText("- m/s");
            if (!directSensorFound)
                degreeText.setText("- °");
        }
    }

    //-----setTemp-----
    public void setTemp(float val) {
        // Temperature is shown as a float, for example "21.5 °C".
        tempVal.setText(val + " °C");
        int height = 0;
        if (getActionBar() != null)
            height = getActionBar().getHeight();

        // The chart geometry from onCreate is recomputed here, so the new foreground params put
        // the bar exactly over its background.
        float heightLeft = screenHeight - (int) (screenWidth / 1.5) - (int) (screenWidth / 1.5) / 9 - getResources().getDimension(R.dimen.activity_vertical_margin) * 2 - height;
        int screenForAChart = (int) (heightLeft / 3.5);
        int marginStartCharts = (int) (screenWidth / 1.5) + (int) (screenWidth / 1.5) / 9;

        // The value is mapped onto the bounds as (val - min) / (max - min). With bounds -20
        // and 60, a value of 20 gives (20 + 20) / (20 + 60) = 0.5. The bound texts must parse as
        // integers, otherwise Integer.parseInt throws. Bounds of 0 and 0 make the divisor zero.
        float percent = (val - Integer.parseInt("" + tempMin.getText())) / (Integer.parseInt("" + tempMax.getText()) - Integer.parseInt("" + tempMin.getText()));

        // The fraction is clamped to 0..1, so out-of-range readings give an empty or a full bar.
        if (percent > 1)
            percent = 1;
        else if (percent < 0)
            percent = 0;

        // The bar width is W * percent, for example 720 * 0.5 = 360 px. ALIGN_LEFT keeps it
        // starting at the background's left edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((screenWidth / 1.5) * percent), screenForAChart / 4);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tempBg);
        layoutParams.setMargins(0, (screenForAChart / 4 * 2) + marginStartCharts, 0, 0);
        tempFg.setLayoutParams(layoutParams);

        // The colour changes in three bands. At 0.25 it is (125, 255, 125). Between 0.5 and 0.9,
        // red is 255 and green falls from 112 to about 3. From 0.9 to 1, a dark red goes from 138
        // down to 125.
        if (percent < 0.5) {
            tempFg.setBackgroundColor(Color.rgb((int) ((percent / 2) * 1000), 0xFF, 0xfa - ((int) ((percent / 2) * 1000))));
        } else if (percent < 0.9) {
            tempFg.setBackgroundColor(Color.rgb(0xFF, 0xfa - ((int) ((percent / 3.6) * 1000)), 0));
        } else if (percent <= 1) {
            tempFg.setBackgroundColor(Color.rgb(250 - (int) ((percent / 8) * 1000), 0, 0));
        }

        // The value text turns white above 0.55, where the bar behind it is darker.
        if (percent > 0.55)
            tempVal.setTextColor(Color.rgb(255, 255, 255));
        else
            tempVal.setTextColor(Color.rgb(0, 0, 0));
    }

    //-----setHum-----
    public void setHum(int val) {
        humVal.setText(val + " %");
        int height = 0;
        if (getActionBar() != null)
            height = getActionBar().getHeight();

        float heightLeft = screenHeight - (int) (screenWidth / 1.5) - (int) (screenWidth / 1.5) / 9 - getResources().getDimension(R.dimen.activity_vertical_margin) * 2 - height;
        int screenForAChart = (int) (heightLeft / 3.5);
        int marginStartCharts = (int) (screenWidth / 1.5) + (int) (screenWidth / 1.5) / 9;

        // For example, with bounds 0 and 100 a reading of 45 gives 0.45. With equal bounds, the
        // float division gives Infinity, which clamps to 1, or NaN when the reading equals the
        // bounds. NaN passes both checks and casts to a zero-width bar.
        float percent = (float) (val - Integer.parseInt("" + humMin.getText())) / (float) (Integer.parseInt("" + humMax.getText()) - Integer.parseInt("" + humMin.getText()));

        if (percent > 1)
            percent = 1;
        else if (percent < 0)
            percent = 0;

        // The foreground width follows the same W * percent rule as the temperature bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (((screenWidth / 1.5) * percent)), screenForAChart / 4);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.humBg);
        layoutParams.setMargins(0, (screenForAChart / 4 * 2) + marginStartCharts + (screenForAChart / 4 * 3), 0, 0);
        humFg.setLayoutParams(layoutParams);
        // Green shading goes from (40, 200, 0) at 0 to (30, 100, 0) at 1.
        humFg.setBackgroundColor(Color.rgb((int) (40 - (10 * (percent))), (int) (200 - (100 * (percent))), 0));

        // At exactly 0.45 the text stays black; only values above 0.45 turn it white.
        if (percent > 0.45)
            humVal.setTextColor(Color.rgb(255, 255, 255));
        else
            humVal.setTextColor(Color.rgb(0, 0, 0));
    }

    //-----setPress-----
    public void setPress(int val) {
        // The value is labelled in "Pa".
        pressVal.setText(val + " Pa");
        int height = 0;
        if (getActionBar() != null)
            height = getActionBar().getHeight();

        float heightLeft = screenHeight - (int) (screenWidth / 1.5) - (int) (screenWidth / 1.5) / 9 - getResources().getDimension(R.dimen.activity_vertical_margin) * 2 - height;
        int screenForAChart = (int) (heightLeft / 3.5);
        int marginStartCharts = (int) (screenWidth / 1.5) + (int) (screenWidth / 1.5) / 9;

        // With the default bounds 0 to 140000, a reading of 101325 fills about 0.72 of the bar.
        float percent = (float) (val - Integer.parseInt("" + pressMin.getText())) / (float) (Integer.parseInt("" + pressMax.getText()) - Integer.parseInt("" + pressMin.getText()));

        if (percent > 1)
            percent = 1;
        else if (percent < 0)
            percent = 0;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (((screenWidth / 1.5) * percent)), screenForAChart / 4);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.pressBg);
        layoutParams.setMargins(0, (screenForAChart / 4 * 2) + marginStartCharts + (screenForAChart / 4 * 3 * 2), 0, 0);
        pressFg.setLayoutParams(layoutParams);
        // Shading goes from (255, 200, 40) at 0 to (255, 100, 30) at 1.
        pressFg.setBackgroundColor(Color.rgb(0xFF, (int) (200 - (100 * (percent))), (int) (40 - (10 * (percent)))));

        if (percent > 0.45)
            pressVal.setTextColor(Color.rgb(255, 255, 255));
        else
            pressVal.setTextColor(Color.rgb(0, 0, 0));
    }

    //-----setRain-----
    public void setRain(int val) {
        // Rain is shown as a bare integer, with no unit.
        rainVal.setText(val + "");
        int height = 0;
        if (getActionBar() != null)
            height = getActionBar().getHeight();

        float heightLeft = screenHeight - (int) (screenWidth / 1.5) - (int) (screenWidth / 1.5) / 9 - getResources().getDimension(R.dimen.activity_vertical_margin) * 2 - height;
        int screenForAChart = (int) (heightLeft / 3.5);
        int marginStartCharts = (int) (screenWidth / 1.5) + (int) (screenWidth / 1.5) / 9;

        // With the default bounds 0 to 10000, a reading of 2500 fills a quarter of the bar.
        float percent = (float) (val - Integer.parseInt("" + rainMin.getText())) / (float) (Integer.parseInt("" + rainMax.getText()) - Integer.parseInt("" + rainMin.getText()));

        if (percent > 1)
            percent = 1;
        else if (percent < 0)
            percent = 0;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (((screenWidth / 1.5) * percent)), screenForAChart / 4);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.rainBg);
        layoutParams.setMargins(0, (screenForAChart / 4 * 2) + marginStartCharts + (screenForAChart / 4 * 3 * 3), 0, 0);
        rainFg.setLayoutParams(layoutParams);
        // Blue shading goes from (40, 200, 255) at 0 to (30, 100, 255) at 1.
        rainFg.setBackgroundColor(Color.rgb((int) (40 - (10 * (percent))), (int) (200 - (100 * (percent))), 0xFF));

        if (percent > 0.45)
            rainVal.setTextColor(Color.rgb(255, 255, 255));
        else
            rainVal.setTextColor(Color.rgb(0, 0, 0));
    }
}
