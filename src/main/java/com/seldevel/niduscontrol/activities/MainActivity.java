package com.seldevel.niduscontrol.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.widget.WidgetByUnitsActivity;
import com.seldevel.niduscontrol.widget.WidgetCustomActivity;
import com.seldevel.niduscontrol.widget.WidgetMeteoActivity;
import com.seldevel.niduscontrol.widget.WidgetWeightSystemActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {


    private String ip; //main ip
    private String id = "";
    private String pass = "";
    private Boolean callFromWidget = false; //flag that avoids jumping to the last widget
    private SharedPreferences settings;
    private int status; // 0 = No connection  1 = Controller   2 = Demo
    private Boolean admin = false; //flag that the user has admin privileges
    private ColorDrawable actionBarColor = new ColorDrawable(Color.rgb(0x36, 0x7f,0xa9));
    int indexWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //To allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        /* get all utils in main menu */
        TextView tvStatus = (TextView) findViewById(R.id.textView2);
        TextView tvStatusContent = (TextView) findViewById(R.id.textView3);
        TextView tvIp = (TextView) findViewById(R.id.textView4);
        TextView tvIpContent = (TextView) findViewById(R.id.textView5);
        /*---------------------------------------------------------------------------*/

        /* Change the color of action bar to nidus blue */
        if (getActionBar() != null) getActionBar().setBackgroundDrawable(actionBarColor);



        /*--------------------------RESPONSIVE XML----------------------------*/
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        /*---------------------------------------------------------------------------*/




        /* get buttons in the main menu, I need them to add the icons beside the text*/
        Button button_main_1 = (Button) findViewById(R.id.button_main_1);
        Button button_main_2 = (Button) findViewById(R.id.button_main_2);
        Button button_main_3 = (Button) findViewById(R.id.button_main_3);
        /*---------------------------------------------------------------------------*/


        /*Icon left of text main menu*/
        Drawable img_1 = getResources().getDrawable(R.drawable.control);
        if (img_1 != null) img_1.setBounds((int)(width*(0.08)), 0, (int)(height*(0.07))+(int)(width*(0.08)), (int)(height*(0.07)));
        button_main_1.setCompoundDrawables(img_1, null, null, null);

        Drawable img_2 = getResources().getDrawable(R.drawable.gestion);
        if (img_2 != null) img_2.setBounds((int)(width*(0.08)), 0, (int)(height*(0.07))+(int)(width*(0.08)), (int)(height*(0.07)));
        button_main_2.setCompoundDrawables(img_2, null, null, null);

        Drawable img_3 = getResources().getDrawable(R.drawable.widget);
        if (img_3 != null) img_3.setBounds((int)(width*(0.08)), 0, (int)(height*(0.07))+(int)(width*(0.08)), (int)(height*(0.07)));
        button_main_3.setCompoundDrawables(img_3, null, null, null);
        /*---------------------------------------------------------------------------*/


        /* Text size relative to screen size */
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 7);
        tvStatusContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 7);
        tvIp.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 7);
        tvIpContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 7);
        button_main_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100*7);
        button_main_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100*7);
        button_main_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100*7);
        /*---------------------------------------------------------------------------*/


        /* Get a reference to the user preferences file */
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        status = 0;
        ip = settings.getString("ip", "None"); // get IP from sharedpreference
        indexWidget = settings.getInt("indexWidget", -1);
        /*---------------------------------------------------------------------------*/


        /* To get Intent when called from setting activity or widget config */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ip = extras.getString("ip", "null");
            id = extras.getString("id", "null");
            pass = extras.getString("pass", "null");
            callFromWidget = extras.getBoolean("callFromWidget", false);
        }
        /*---------------------------------------------------------------------------*/

        /* Shows the status once the checks below have set it */
        final Runnable showStatus = new Runnable() {
            @Override
            public void run() {
                //Set properly the status
                switch (status) {

                    case 0:
                        tvStatusContent.setText(R.string.status_0);
                        break;
                    case 1:
                        tvStatusContent.setText(R.string.status_1);
                        tvStatusContent.setTextColor(Color.rgb(0x4c, 0x99, 0));
                        break;
                    case 2:
                        tvStatusContent.setText(R.string.status_2);
                        tvStatusContent.setTextColor(Color.BLUE);
                        break;
                    default:
                        tvStatusContent.setText(R.string.status_default);
                        tvStatusContent.setTextColor(Color.rgb(0xcc, 0, 0));
                        break;
                }
            }
        };

        //If ip is for DEMO, we set status = 2 , check and test the main ip
        if (ip != null && ip.equals("1.2.3.4")) {
            status = 2;
            showStatus.run();
        } else {
            // The checks wait on the network, so they run on their own thread; the status is
            // shown once they are done.
            new Thread() {
                @Override
                public void run() {
                    try {
                        //HTTP Connection
                        //Use the values.xml file in the device

                        URL url = new URL("http://" + ip + "/values.xml");
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setReadTimeout(10000);
                        con.setConnectTimeout(15000);
                        con.setRequestMethod("GET");
                        con.connect();
                        con.disconnect();
                        status = 1; //If connection complete the status is 1

                    } catch (IOException e) {

                        status = 0; //No connection
                    }


                    //If the last open activity is a widget, the program jumps to the activity
                    if (status == 1 && indexWidget == 1 && !callFromWidget) {
                        Intent intent = new Intent(MainActivity.this,WidgetMeteoActivity.class);
                        intent.putExtra("ip",ip);
                        startActivity(intent);
                    }
                    if (status == 1 && indexWidget == 2 && !callFromWidget) {
                        Intent intent = new Intent(MainActivity.this,WidgetByUnitsActivity.class);
                        intent.putExtra("ip",ip);
                        startActivity(intent);
                    }
                    if (status == 1 && indexWidget == 3 && !callFromWidget) {
                        Intent intent = new Intent(MainActivity.this,WidgetCustomActivity.class);
                        intent.putExtra("ip",ip);
                        startActivity(intent);
                    }
                    if (status == 1 && indexWidget == 4 && !callFromWidget) {
                        Intent intent = new Intent(MainActivity.this,WidgetWeightSystemActivity.class);
                        intent.putExtra("ip",ip);
                        startActivity(intent);
                    }
                    /*---------------------------------------------------------------------------*/


                    //try to get setup file to corroborate the password and set admin = true
                    if (status == 1) {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpget = new HttpGet("http://" + ip + "/setup.xml");
                        Credentials creds = new UsernamePasswordCredentials(id, pass);
                        httpClient.getCredentialsProvider().setCredentials(
                                new AuthScope(httpget.getURI().getHost(), httpget.getURI().getPort()),
                                creds);

                        try {
                            HttpResponse response = httpClient.execute(httpget);
                            final int statusCode = response.getStatusLine().getStatusCode();
                            if (statusCode >= 200 && statusCode < 300) admin = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        httpClient.getConnectionManager().shutdown();

                    }
                    runOnUiThread(showStatus);
                }
            }.start();
        }


        //Set IP
        tvIpContent.setText(ip);
        tvIpContent.setTextColor(Color.rgb(0x64, 0x32, 0));



    }




    // Menu on right top
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    //Proced action in items of right top menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case R.id.action_settings: //Open settings activity
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                settingsIntent.putExtra("mainIP", ip);
                finish(); //finish the activity
                startActivity(settingsIntent);
                result = true;
                break;

            case R.id.action_refresh: //Refresh current activity (Current Activity)
                Intent refreshIntent = getIntent();
                finish();
                refreshIntent.putExtra("callFromWidget", true); //This avoid jumps to widget
                refreshIntent.putExtra("ip", ip);
                startActivity(refreshIntent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }


    // Function associated with first item in the main menu
    /* Open real-time values in the unidad controller */
    public void openValuesActivity(View view) {

        if (ip.equals("None") || !ip.contains(".") || ip.length() < 7) //If ip has not proper format
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog).setTitle(R.string.action_settings).setMessage(R.string.dialog_ip_noset).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() // "Ok" to settings Activity by yellow button
            {

                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(settingsIntent);
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        } else {


            if (status == 1 || status == 2) //If check connection is ok
            {
                Intent intent = new Intent(this, ValuesActivity.class);
                intent.putExtra("ip", ip);
                intent.putExtra("admin", false);
                startActivity(intent);

            } else //If the connection test is bad
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog).setTitle(R.string.action_settings).setMessage(R.string.dialog_no_connexion).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() // "Ok" to no do anything
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_info);
                builder.show();
            }
        }


    }   //openValuesActivity

    // Function associated with second item in the main menu
    /* Open values with admin rights */
    public void openManageActivity(View view) {
        if (admin && status == 1) {
            Intent intent = new Intent(this, ValuesActivity.class);
            intent.putExtra("ip", ip);
            intent.putExtra("admin", admin);
            intent.putExtra("id", id);
            intent.putExtra("pass", pass);
            startActivity(intent);
        } else {

            if (status != 1) { //If test connection is bad
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog).setTitle("No connection").setMessage(R.string.dialog_no_connexion).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() { //"Ok" do no thing

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            } else { //If test connection is good but user can be not admin

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog).setTitle("No Admin").setMessage(R.string.dialog_no_admin).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() { //"Ok" do no thing

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        }
    }

    // // Function associated with third item in the main menu
    /* Open the last used widget */
    public void openCurrentWidget(View view) {

        indexWidget = settings.getInt("indexWidget", -1);
        if (indexWidget == 1  && status == 1) {
            Intent intent = new Intent(this,WidgetMeteoActivity.class);
            intent.putExtra("ip",ip);
            startActivity(intent);
        }
        else if (indexWidget == 2 && status == 1) {
            Intent intent = new Intent(this,WidgetByUnitsActivity.class);
            intent.putExtra("ip",ip);
            startActivity(intent);
        }
        else if (indexWidget == 3 && status == 1) {
            Intent intent = new Intent(this,WidgetCustomActivity.class);
            intent.putExtra("ip",ip);
            startActivity(intent);
        }  else if (indexWidget == 4 && status == 1) {
            Intent intent = new Intent(this,WidgetWeightSystemActivity.class);
            intent.putExtra("ip",ip);
            startActivity(intent);
        }  else {
            if (status != 1) { //If the test connection is bad
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog).setTitle("No Widget").setMessage(R.string.dialog_no_connexion).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() // "Ok" to no do anything
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
            } else { //If the test connection is good but no widget was placed

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog).setTitle("No Widget").setMessage(R.string.dialog_no_widget).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() // "Ok" to no do anything
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
            }
        }
    }


    //When the activity stop (go to background) save the current ip in user preferences
    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ip", ip);
        // Commit to storage
        editor.apply();
    }


} //MainActivity
