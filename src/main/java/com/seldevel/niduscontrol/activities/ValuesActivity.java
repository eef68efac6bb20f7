/*
 * Shows data read from a device at a given ip as a tabbed pager, parsing the device's XML on a
 * background thread into Device, Network and Values objects and exposing them through getters.
 * onCreate reads the ip, admin flag and credentials from the launching intent, starts the first
 * parse, and builds a tab list that depends on the admin flag, with tab and page selection kept in
 * step both ways. refresh repeats the parse, and live mode makes updateTimerThread call refresh
 * every timerDelay ms through customHandler until it is switched off or the screen is left. After
 * each successful parse, refreshView rebuilds the pager adapter so the pages are created again.
 */
package com.seldevel.niduscontrol.activities;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.seldevel.niduscontrol.adapter.TabPagerAdapter;
import com.seldevel.niduscontrol.device_data.Device;
import com.seldevel.niduscontrol.fragment_control.ModbusFrag;
import com.seldevel.niduscontrol.fragment_control.SensorsFrag;
import com.seldevel.niduscontrol.network_data.Network;
import com.seldevel.niduscontrol.parser.XMLParser;
import com.seldevel.niduscontrol.values_data.Values;

public class ValuesActivity extends FragmentActivity {

	private ActionBar actionBar;
	private TabPagerAdapter tabAdapter;
	private ViewPager pager;
	private XMLParser xmlParser;
	/**
	 * Start as fresh objects, so the getters return something other than null before the first
	 * background parse replaces them.
	 */
	private Device device = new Device();
	private Network network = new Network();
	private Values values = new Values();
	/**
	 * Placeholders until onCreate copies the intent extras; Bundle.getString gives null for a
	 * missing key, so these can become null.
	 */
	private String ip = "";
	Boolean admin = false;
	private String id = " ";
	private String pass = " ";
	/**
	 * Both indices go back to 0 whenever a tab is unselected and are otherwise changed only
	 * through the setters.
	 */
	private int selectedModbus = 0;
	private int selectedSensors = 0;
	/**
	 * Read by the tab listener, onResume, refresh and updateTimerThread to decide whether the
	 * timed refresh loop is running.
	 */
	private Boolean live = false;
	/**
	 * Milliseconds between live refreshes, also used as the first delay when onResume restarts the
	 * loop.
	 */
	private final int timerDelay = 4000;
	private Menu menu;
	Handler customHandler = new Handler();

	private ColorDrawable actionBarColor = new ColorDrawable(Color.rgb(54, 127,
			169));
	private ColorDrawable tabColor = new ColorDrawable(Color.rgb(34, 45, 50));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show the up arrow
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(actionBarColor);
		}

		// retrieve passed bundle
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ip = extras.getString("ip");
			admin = extras.getBoolean("admin");
			id = extras.getString("id");
			pass = extras.getString("pass");
		}

		// parse xml in a new thread
		xmlParser = new XMLParser(getApplicationContext(), ip);
		// The indeterminate dialog is dismissed at the end of the worker thread whether the parse
		// succeeded or threw.
		final ProgressDialog dialog = ProgressDialog.show(this,
				getString(R.string.progress_title),
				getString(R.string.progress_msg), true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// parseStore has to run before the create calls, which build the three objects
					// from what it read.
					xmlParser.parseStore();
					device = xmlParser.createDevice();
					network = xmlParser.createNetwork();
					values = xmlParser.createValues();

					// refreshView changes the ViewPager, so it is posted to the UI thread instead
					// of running on this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshView();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// A failed first parse closes this screen and opens MainActivity with the same
					// ip.
					finish();
					Intent startIntent = new Intent(getApplicationContext(),
							MainActivity.class);
					startIntent.putExtra("ip", ip);
					startActivity(startIntent);
				}
				dialog.dismiss();
			}
		};
		thread.start();

		setContentView(R.layout.activity_values_tab);

		// The adapter gets the same admin flag that picks the tab list below.
		tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), admin,
				ValuesActivity.this);
		pager = (ViewPager) findViewById(R.id.pager);
		// Swiping selects the tab at the same position, which fires onTabSelected and its
		// setCurrentItem call.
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

		TabListener tabListener = new TabListener() {

			@Override
			public void onTabUnselected(Tab tab, FragmentTransaction ft) {
				// Leaving a tab hides the Live item and, if live mode is on, live() switches it
				// off, which removes the pending timer callback.
				hideLiveOption();
				if (live)
					live(null);
				selectedModbus = 0;
				selectedSensors = 0;
			}

			@Override
			public void onTabSelected(Tab tab, FragmentTransaction ft) {
				pager.setCurrentItem(tab.getPosition());
				// contains is used so a tab renamed to "Sensors (Live)" or "Modbus (Live)" still
				// matches; the Live option appears only for non-admin users.
				CharSequence tabText = actionBar.getSelectedTab().getText();
				if (tabText.toString().contains("Sensors")
						|| tabText.toString().contains("Modbus"))
					if (!admin)
						showLiveOption();

			}

			@Override
			public void onTabReselected(Tab tab, FragmentTransaction ft) {
			}
		};

		// Admin users get 4 tabs and others get 9; tab positions are used directly as pager
		// positions in both listeners.
		if (admin) {
			actionBar
					.addTab(actionBar.newTab().setText("Device")
							.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Outputs")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Analogs")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Widgets")
					.setTabListener(tabListener));
		} else {
			actionBar
					.addTab(actionBar.newTab().setText("Device")
							.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Network")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Sensors")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Inputs")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Outputs")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Analogs")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Modbus")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("Watchdog")
					.setTabListener(tabListener));
			actionBar.addTab(actionBar.newTab().setText("GSM/Email")
					.setTabListener(tabListener));
		}

		// Icons are chosen by substring of the tab text and the first matching branch wins; for
		// example "Device" gets the watchdog icon, and a tab matching no branch keeps no icon.
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			Drawable img;
			if (actionBar.getTabAt(i).getText().toString().contains("Inputs")) {
				img = getResources().getDrawable(
						R.drawable.small_blue_arrow_down);
				actionBar.getTabAt(i).setIcon(img);
			} else if (actionBar.getTabAt(i).getText().toString()
					.contains("GSM")) {
				img = getResources().getDrawable(R.drawable.gsm);
				actionBar.getTabAt(i).setIcon(img);
			} else if (actionBar.getTabAt(i).getText().toString()
					.contains("Network")) {
				img = getResources().getDrawable(R.drawable.browser);
				actionBar.getTabAt(i).setIcon(img);
			} else if (actionBar.getTabAt(i).getText().toString()
					.contains("Outputs")
					|| actionBar.getTabAt(i).getText().toString()
							.contains("Analogs")) {
				img = getResources()
						.getDrawable(R.drawable.small_blue_arrow_up);
				actionBar.getTabAt(i).setIcon(img);
			} else if (actionBar.getTabAt(i).getText().toString()
					.contains("Sensors")
					|| actionBar.getTabAt(i).getText().toString()
							.contains("Modbus")) {
				img = getResources().getDrawable(R.drawable.sensor);
				actionBar.getTabAt(i).setIcon(img);
			} else if (actionBar.getTabAt(i).getText().toString()
					.contains("Watchdog")
					|| actionBar.getTabAt(i).getText().toString()
							.contains("Device")) {
				img = getResources().getDrawable(R.drawable.watchdog);
				actionBar.getTabAt(i).setIcon(img);
			} else if (actionBar.getTabAt(i).getText().toString()
					.contains("Widgets")) {
				img = getResources().getDrawable(R.drawable.star);
				actionBar.getTabAt(i).setIcon(img);
			}
		}

		actionBar.setStackedBackgroundDrawable(tabColor);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept because showLiveOption, hideLiveOption and live() look up the Live item later; that
		// item starts hidden.
		this.menu = menu;
		// inflate the menu layout
		getMenuInflater().inflate(R.menu.menu_values, menu);
		hideLiveOption();
		return true;
	}

	public void showLiveOption() {
		// The lookup is repeated and guarded, so a menu without the Live item is left unchanged.
		if (menu.findItem(R.id.action_live) != null)
			menu.findItem(R.id.action_live).setVisible(true);
	}

	public void hideLiveOption() {
		if (menu.findItem(R.id.action_live) != null)
			menu.findItem(R.id.action_live).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtnval = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The pending live callback is removed before finishing so the timer stops posting
			// refreshes.
			customHandler.removeCallbacks(updateTimerThread);
			finish();
			break;
		case R.id.action_refresh:
			refresh(null);
			break;
		case R.id.action_live:
			live(null);
			break;
		default:
			// Items not handled here go to the superclass, whose result is returned instead of
			// true.
			rtnval = super.onOptionsItemSelected(item);
			break;
		}

		return rtnval;
	}

	@Override
	public void onBackPressed() {
		customHandler.removeCallbacks(updateTimerThread);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Live refresh stops while the screen is hidden and starts again when it comes back.
		customHandler.removeCallbacks(updateTimerThread);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Live mode survives a pause; the loop restarts here and first fires after timerDelay.
		if (live)
			customHandler.postDelayed(updateTimerThread, timerDelay);
	}

	public void refresh(View v) {
		// A new parser is built for every refresh, whether started by the menu or by the live
		// timer.
		xmlParser = new XMLParser(getApplicationContext(), ip);
		// In live mode the parse runs on its own thread with no progress dialog or toast, so each
		// 4 second tick does not flash a dialog; the view is refreshed back on the UI thread. Each
		// tick keeps its own parser, as the next tick replaces the field.
		if (live) {
			final XMLParser liveParser = xmlParser;
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						liveParser.parseStore();
						device = liveParser.createDevice();
						network = liveParser.createNetwork();
						values = liveParser.createValues();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshView();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On a failed live parse, live() is called first to turn the flag
								// off, remove the timer callback and restore the tab title before
								// returning to MainActivity.
								if (live)
									live(null);
								finish();
								Intent startIntent = new Intent(getApplicationContext(),
										MainActivity.class);
								startIntent.putExtra("ip", ip);
								startActivity(startIntent);
							}
						});
					}
				}
			};
			thread.start();
		} else {
			final ProgressDialog dialog = ProgressDialog.show(this,
					getString(R.string.progress_title),
					getString(R.string.progress_msg), true);
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						xmlParser.parseStore();
						device = xmlParser.createDevice();
						network = xmlParser.createNetwork();
						values = xmlParser.createValues();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshView();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// Outside live mode a failed parse only closes this screen, with no
						// MainActivity started.
						finish();
					}
					dialog.dismiss();
				}
			};
			thread.start();

			// The toast is shown at once, before the parse ends, 20 pixels below the action bar,
			// or 20 pixels from the top when there is none.
			Toast toast = Toast.makeText(this, R.string.toast_refresh,
					Toast.LENGTH_SHORT);
			if (getActionBar() != null)
				toast.setGravity(Gravity.TOP, 0, getActionBar().getHeight() + 20);
			else
				toast.setGravity(Gravity.TOP, 0, 20);
			toast.show();
		}
	}

	/**
	 * Reposts itself only while live is true, so switching live off ends the chain even if one run
	 * was already queued.
	 */
	private Runnable updateTimerThread = new Runnable() {

		@Override
		public void run() {
			if (live) {
				refresh(null);
				customHandler.postDelayed(this, timerDelay);
			}
		}
	};

	/**
	 * Toggles live mode; this and refresh are public with a View parameter, and the menu code
	 * passes null.
	 */
	public void live(View v) {
		if (live) {
			live = false;
			menu.findItem(R.id.action_live).setTitle("Live");
			// Only the exact "(Live)" titles are reverted, matching the ones set in the other
			// branch.
			if (actionBar.getSelectedTab().getText().equals("Sensors (Live)")) {
				actionBar.getSelectedTab().setText("Sensors");
			} else if (actionBar.getSelectedTab().getText()
					.equals("Modbus (Live)")) {
				actionBar.getSelectedTab().setText("Modbus");
			}
			customHandler.removeCallbacks(updateTimerThread);
			// One more rebuild after stopping, so the pages are created again with live now false.
			refreshView();
		} else {
			live = true;
			menu.findItem(R.id.action_live).setTitle("Stop");
			// The " (Live)" suffix is added only when the page at the current position is a
			// ModbusFrag or SensorsFrag.
			if (tabAdapter.getItem(pager.getCurrentItem()) instanceof ModbusFrag) {
				actionBar.getSelectedTab().setText("Modbus (Live)");
			} else if (tabAdapter.getItem(pager.getCurrentItem()) instanceof SensorsFrag) {
				actionBar.getSelectedTab().setText("Sensors (Live)");
			}
			// A zero delay makes the first live refresh run on the next pass of the UI thread's
			// message loop instead of waiting timerDelay.
			customHandler.postDelayed(updateTimerThread, 0);
		}
	}

	public void refreshView() {
		// The position is saved because a new adapter is installed below and the same page is
		// selected again afterwards.
		int currentTab = pager.getCurrentItem();
		tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), admin,
				ValuesActivity.this);
		pager.setAdapter(tabAdapter);
		pager.setCurrentItem(currentTab);
	}

	/**
	 * The three data getters return whatever the latest successful parse stored; a worker thread
	 * replaces these fields on each parse.
	 */
	public Device getDevice() {
		return device;
	}

	public Network getNetwork() {

		return network;
	}

	public Values getValues() {
		return values;
	}

	public String getIp() {
		return ip;
	}

	public String getId() {
		return id;
	}

	public String getPass() {
		return pass;
	}

	public int getSelectedModbus() {
		return selectedModbus;
	}

	public int getSelectedSensors() {
		return selectedSensors;
	}

	/**
	 * Returns the same flag that controls the refresh loop.
	 */
	public Boolean getLive() {
		return live;
	}

	/**
	 * The selection setters only store the index until the next tab change resets it to 0.
	 */
	public void setSelectedModbus(int selectedModbus) {
		this.selectedModbus = selectedModbus;
	}

	public void setSelectedSensors(int selectedSensors) {
		this.selectedSensors = selectedSensors;
	}
}
