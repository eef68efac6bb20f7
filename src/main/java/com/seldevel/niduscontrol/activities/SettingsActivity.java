package com.seldevel.niduscontrol.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevel.niduscontrol.R;

public class SettingsActivity extends Activity
{
    private String ip = ""; //Current ip

    private ColorDrawable actionBarColor = new ColorDrawable(Color.rgb(0x36, 0x7f, 0xa9));


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Activation of the navigation on the action bar
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
        //Change action bar color to nidus blue
        if (getActionBar() != null) getActionBar().setBackgroundDrawable(actionBarColor);

        // Get the ip sent by the MainActivity
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            ip = extras.getString("mainIP");
        }

        // Fill the ip zone with the old ip
        TextView textViewIP = ((TextView) findViewById(R.id.editTextIP));
        textViewIP.setText(ip);

        TextView textViewTitleSettings = ((TextView) findViewById(R.id.textViewSettings));
        TextView textViewSettingIp = ((TextView) findViewById(R.id.textViewSettingsIP));
        TextView textViewSettingID = ((TextView) findViewById(R.id.textViewSettingsID));
        TextView textViewSettingPass = ((TextView) findViewById(R.id.textViewSettingsPassWord));
        EditText editTextIp = (EditText) findViewById(R.id.editTextIP);
        EditText editTextId = (EditText) findViewById(R.id.editTextID);
        EditText editTextPass = (EditText) findViewById(R.id.editTextPassWord);

        // Get the screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Set responsive text size
        textViewTitleSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);
        textViewSettingIp.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);
        textViewSettingID.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);
        textViewSettingPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);
        editTextIp.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);
        editTextId.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);
        editTextPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 100 * 6);

    }


    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Add items to action bar
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    //Define action for items selected on action bar using their ids - Nidus
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this); // When the home button is pressed, take the user back to the parent activity
                upIntent.putExtra("callFromWidget", true);
                upIntent.putExtra("ip", ip);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    //Save Button pressed
    public void saveSettings(View view) throws InterruptedException {

        final ProgressDialog dialog;

        // Read the fields when Save Button is pressed
        String text_id = ((TextView) findViewById(R.id.editTextID)).getText().toString();
        String text_pass = ((TextView) findViewById(R.id.editTextPassWord)).getText().toString();

        // Read the ip and send it to the MainActivity
        String text_ip = ((TextView) findViewById(R.id.editTextIP)).getText().toString();
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ip", text_ip); //Pass ip to main activity
        intent.putExtra("id", text_id); // pass id to main activity
        intent.putExtra("pass", text_pass); //pass pass to main
        intent.putExtra("callFromWidget", true);

        dialog = ProgressDialog.show(this, getString(R.string.progress_title),getString(R.string.progress_msg), true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("tagException", e.getMessage());
                }

                dialog.dismiss();
            }
        };

        thread.start();

    } // saveSettings function


}
