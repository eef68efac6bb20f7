/*
 * Adapts a list of strings into tappable rows for a device settings screen, and lets the user edit
 * two kinds of rows in place. getView inflates each row and checks its text. Rows containing
 * "SVendor" or "DeviceName" get an edit icon and a touch listener. On release, the listener opens
 * a dialog with an input field. The positive button validates the entry and writes it onto the
 * device object held by the ValuesActivity. It then posts the change on a worker thread and shows
 * the result back on the UI thread. A zero result shows an OK toast. Any other result restores the previous value, and every
 * outcome after posting ends with refreshView. setInflater must run before the list is first
 * drawn, because getView relies on minflater.
 */
package com.seldevel.niduscontrol.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;

import java.util.ArrayList;

/**
 * Editable rows must hold a label, a colon, one separator character and then the value, as in
 * "SVendor: 12". The value is read from two characters past the first colon.
 */
public class DeviceFragAdminListAdapter extends BaseAdapter {

	 /**
	  * The list passed to the constructor is kept by reference, so getCount and getView always
	  * reflect the caller's current contents.
	  */
	 public ArrayList<String> groupItem;
	 public LayoutInflater minflater;
	 public Activity activity;
	 /**
	  * Supplies the device model, its connection parameters (getIp, getId, getPass) and
	  * refreshView, which the edit dialogs use to apply, post and redraw changes.
	  */
	 private ValuesActivity valuesActivity;
	

	 /**
	  * The inflater is not set here, so getView cannot work until setInflater has also been
	  * called.
	  */
	 public DeviceFragAdminListAdapter(ArrayList<String> grList, ValuesActivity valuesActivity) {
	  groupItem = grList;
	  this.valuesActivity = valuesActivity;
	 }

	 /**
	  * Stores the inflater that getView uses for every row. Calling getView before this leaves
	  * minflater null.
	  */
	 public void setInflater(LayoutInflater mInflater, Activity act) {
	  this.minflater = mInflater;
	  activity = act;

	 }

	 @Override
	 public int getCount() {

	  return groupItem.size();
	 }

	 @Override
	 public Object getItem(int position) {

	  return groupItem.get(position);
	 }

	 /**
	  * Every row reports id 0, so ids do not tell rows apart; callers must go by position.
	  */
	 @Override
	 public long getItemId(int position) {

	  return 0;
	 }

	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
		  // A new row is inflated on every call and convertView is ignored, so each row gets its
		  // own holder and its own touch listener.
		  View view = minflater.inflate(R.layout.grouprow_device, parent,false);
		 // set data view
		 GroupViewHolder holder = new GroupViewHolder();
		 // The root of R.layout.grouprow_device must be a CheckedTextView, or this cast throws
		 // ClassCastException.
		 holder.ctv = (CheckedTextView) view;
		 view.setTag(holder);
		 holder.ctv.setText(groupItem.get(position));
		 // Sizes the row to the parent's current width so the icon on its right edge lines up with
		 // the list's edge.
		 holder.ctv.setWidth(parent.getWidth());

	     DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
		 float density = metrics.density;
		 // The row's text decides its behaviour: "SVendor" rows edit a number, "DeviceName" rows
		 // edit text, and any other row is display only.
		 if(groupItem.get(position).contains("SVendor")){
             Drawable img = view.getContext().getResources().getDrawable(R.drawable.modify);
             if(img!=null) {
                 // The bounds run from x = -40 to 20 × density and from y = 0 to 30 × density, in
                 // pixels. At density 2.0 that gives right 40 and bottom 60, so the icon is 80 px
                 // wide and 60 px tall. setCompoundDrawables uses these bounds as given, which is
                 // why they must be set first.
                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
             }
             holder.ctv.setCompoundDrawables(null,null,img,null);

             // This final copy is what the anonymous listener captures, and it supplies the
             // Context for resources, dialogs and toasts.
             final View finalConvertView = view;
             holder.ctv.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent ev) {
                     // Read fresh on each event, this value is what UP and CANCEL put back after
                     // the gray pressed highlight.
                     final int color = holder.ctv.getDrawingCacheBackgroundColor();

                     // getActionMasked strips the pointer-index bits, so the cases match the base
                     // action no matter which pointer caused it.
                     switch (ev.getActionMasked()) {
                         case MotionEvent.ACTION_DOWN: {
                             // Pressed feedback: a light gray background, with the icon swapped
                             // for modify_2 at the same bounds.
                             holder.ctv.setBackgroundColor(Color.rgb(230, 230, 230));
                             Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify_2);
                             if (img != null) {
                                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
                             }
                             holder.ctv.setCompoundDrawables(null, null, img, null);
                             break;
                         }
                         // A cancelled gesture only undoes the pressed look and opens no dialog.
                         case MotionEvent.ACTION_CANCEL: {
                             Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
                             if (img != null) {
                                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
                             }
                             holder.ctv.setCompoundDrawables(null, null, img, null);
                             holder.ctv.setBackgroundColor(color);
                             break;
                         }
                         // Releasing the finger puts the normal icon back and opens the edit
                         // dialog. This is the only path that can change the device.
                         case MotionEvent.ACTION_UP: {
                             Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
                             if (img != null) {
                                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
                             }
                             holder.ctv.setCompoundDrawables(null, null, img, null);

                             // The EditText is the only child of this container, which is why the
                             // dialog handler later reads it back as getChildAt(0).
                             final RelativeLayout dialogLayout = new RelativeLayout(finalConvertView.getContext());
                             final EditText edit = new EditText(finalConvertView.getContext());
                             // Pre-fills the current value. For "SVendor: 12", indexOf(":") is 7,
                             // so substring(9) is "12", which parses to 12. Text after the colon
                             // that is not a plain integer makes parseInt throw here.
                             edit.setText("" + Integer.parseInt(groupItem.get(position).substring(groupItem.get(position).indexOf(":") + 2)));
                             // Brings up a numeric keyboard. The entry is still parsed and
                             // range-checked on confirm.
                             edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                             RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
                             RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							 editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                             dialogLayout.setLayoutParams(params);
                             dialogLayout.addView(edit, editParams);
                             // Confirm validates and posts the entry. Cancel only shows a toast.
                             // Neither button changes the row until refreshView runs.
                             new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)

                                     .setTitle(finalConvertView.getContext().getString(R.string.dialog_data_title))

                                     .setView(dialogLayout)
                                     .setMessage(finalConvertView.getContext().getString(R.string.dialog_data_msg))
                                     .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int whichButton) {
                                             // If parsing fails, value stays at -1, and that -1
                                             // then goes through the same range check as a real
                                             // entry.
                                             int value = -1;
                                             try {
                                                 value = Integer.parseInt(String.valueOf(((EditText) dialogLayout.getChildAt(0)).getText()));
                                             } catch (Exception e) {
                                             }
                                             // The bounds are inclusive. For example, with min 0
                                             // and max 100, an entry of 100 is posted and 101 gets
                                             // the error dialog that shows "(0, 100)".
                                             if (value >= valuesActivity.getDevice().getsVendorMin() && value <= valuesActivity.getDevice().getsVendorMax()) {

                                                 // An indeterminate progress dialog that the worker
                                                 // thread dismisses when the post ends, whatever the
                                                 // result.
                                                 final ProgressDialog dialogPost = ProgressDialog.show(finalConvertView.getContext(), finalConvertView.getContext().getString(R.string.progress_title), finalConvertView.getContext().getString(R.string.progress_msg), true);
                                                 // A one-element array, because the anonymous Thread
                                                 // can only capture effectively final locals but
                                                 // still needs to hand back the post's int result.
                                                 final int[] returnPostSvendor = new int[1];

                                                 // The old value is saved before the model is
                                                 // changed, so a failed post can restore it.
                                                 final int previousSVendor = valuesActivity.getDevice().getsVendor();
                                                 // The model is updated before posting, because
                                                 // sVendorPost sends the device's current state
                                                 // rather than taking the new value as an argument.
                                                 valuesActivity.getDevice().setsVendor(Integer.parseInt(String.valueOf(((EditText) dialogLayout.getChildAt(0)).getText())));

                                                 // Runs the network post off the calling thread. An
                                                 // exception counts as a failed post, and the progress
                                                 // dialog is still dismissed.
                                                 Thread thread = new Thread() {
                                                     public void run() {
                                                         try {
                                                             returnPostSvendor[0] = valuesActivity.getDevice().sVendorPost(valuesActivity.getIp(), valuesActivity.getId(), valuesActivity.getPass());
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                             returnPostSvendor[0] = -1;
                                                         }
                                                         // The result is shown back on the UI thread once the post has ended.
                                                         valuesActivity.runOnUiThread(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 dialogPost.dismiss();
                                                                 // A zero return counts as success: the model keeps
                                                                 // the new value and the view is redrawn from it.
                                                                 if (returnPostSvendor[0] == 0) {

                                                                     Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.ok, Toast.LENGTH_SHORT);
                                                                     toast.setGravity(Gravity.CENTER, 0, 0);
                                                                     toast.show();
                                                                     valuesActivity.refreshView();
                                                                 } else if (returnPostSvendor[0] != 0) {
                                                                     // A non-zero return shows an error dialog, then
                                                                     // rolls the model back to previousSVendor and
                                                                     // refreshes, so the screen matches the old value.
                                                                     new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                                                             .setTitle(R.string.dialog_error_post_title)
                                                                             .setMessage(R.string.dialog_error_post_msg)
                                                                             .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                                                 }
                                                                             }).show();
                                                                     valuesActivity.getDevice().setsVendor(previousSVendor);
                                                                     valuesActivity.refreshView();
                                                                 } else {

                                                                     valuesActivity.getDevice().setsVendor(previousSVendor);
                                                                     valuesActivity.refreshView();
                                                                 }
                                                             }
                                                         });
                                                     }
                                                 };

                                                 thread.start();

                                             } else {

                                                 // A value out of range is never applied or posted.
                                                 // The message includes the allowed bounds.
                                                 new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                                         .setTitle(finalConvertView.getContext().getString(R.string.dialog_error_title))
                                                         .setMessage(finalConvertView.getContext().getString(R.string.dialog_error_msg_1) + " (" + valuesActivity.getDevice().getsVendorMin() + ", " + valuesActivity.getDevice().getsVendorMax() + ") !")
                                                         .setNeutralButton(android.R.string.ok,
                                                                 new DialogInterface.OnClickListener() {
                                                                     public void onClick(DialogInterface dialog, int whichButton) {
                                                                     }
                                                                 }).show();
                                             }
                                         }
                                     }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                 // Declining leaves the device untouched and shows only a centered
                                 // cancel toast.
                                 public void onClick(DialogInterface dialog, int which) {
                                     Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.cancel, Toast.LENGTH_SHORT);
                                     toast.setGravity(Gravity.CENTER, 0, 0);
                                     toast.show();
                                 }
                             }).setIcon(android.R.drawable.ic_dialog_info).show();
                             // This runs as soon as the dialog is shown, not when it closes, so
                             // the pressed highlight is cleared right away.
                             holder.ctv.setBackgroundColor(color);
                             break;
                         }
                     }
                     // Returning true consumes every touch event, so the row's own click and check
                     // handling never see them.
                     return true;
                 }
             });
		}else if(groupItem.get(position).contains("DeviceName")){
             // Same icon setup as the SVendor branch. Here the row edits the device name as free
             // text.
             Drawable img = view.getContext().getResources().getDrawable(R.drawable.modify);
             if(img!=null) {
                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
             }
             holder.ctv.setCompoundDrawables(null,null,img,null);

             final View finalConvertView = view;
             // Mirrors the SVendor listener: press highlights, cancel restores, release opens the
             // name dialog.
             holder.ctv.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent ev) {
                     final int color = holder.ctv.getDrawingCacheBackgroundColor();

                     // getAction is compared directly against the action constants here.
                     switch (ev.getAction()) {
                         case MotionEvent.ACTION_DOWN: {
                             holder.ctv.setBackgroundColor(Color.rgb(230, 230, 230));
                             Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify_2);
                             if (img != null) {
                                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
                             }
                             holder.ctv.setCompoundDrawables(null, null, img, null);
                             break;
                         }
                         case MotionEvent.ACTION_CANCEL: {
                             Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
                             if (img != null) {
                                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
                             }
                             holder.ctv.setCompoundDrawables(null, null, img, null);
                             holder.ctv.setBackgroundColor(color);
                             break;
                         }
                         case MotionEvent.ACTION_UP: {
                             Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
                             if (img != null) {
                                 img.setBounds(-40, 0, (int) (20 * density), (int) (30 * density));
                             }
                             holder.ctv.setCompoundDrawables(null, null, img, null);

                             final RelativeLayout dialogLayout = new RelativeLayout(finalConvertView.getContext());
                             final EditText edit = new EditText(finalConvertView.getContext());
                             // Pre-fills the name as-is, without parsing. For "DeviceName: Hall",
                             // it takes "Hall", starting two characters after the colon.
                             edit.setText("" + groupItem.get(position).substring(groupItem.get(position).indexOf(":") + 2));
                             // A plain-text keyboard, since any string is allowed up to the length
                             // limit checked on confirm.
                             edit.setInputType(InputType.TYPE_CLASS_TEXT);
                             RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
                             RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                             editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                             dialogLayout.setLayoutParams(params);
                             dialogLayout.addView(edit, editParams);
                             new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)

                                     .setTitle(finalConvertView.getContext().getString(R.string.dialog_data_title))

                                     .setView(dialogLayout)
                                     .setMessage(finalConvertView.getContext().getString(R.string.dialog_data_msg))
                                     .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int whichButton) {
                                             // Names longer than 16 characters are rejected before
                                             // anything changes. A 17-character entry gets the
                                             // error dialog, and exactly 16 is accepted. The
                                             // message reports getNameSize as the limit.
                                             if (String.valueOf(((EditText) dialogLayout.getChildAt(0)).getText()).length() > valuesActivity.getDevice().getNameSize()) {

                                                 new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                                         .setTitle(finalConvertView.getContext().getString(R.string.dialog_error_title))
                                                         .setMessage(finalConvertView.getContext().getString(R.string.dialog_error_msg_3) + " (" + valuesActivity.getDevice().getNameSize() + ") !")
                                                         .setNeutralButton(android.R.string.ok,
                                                                 new DialogInterface.OnClickListener() {
                                                                     public void onClick(DialogInterface dialog, int whichButton) {
                                                                     }
                                                                 }).show();
                                             } else {
                                                 // Shown on the caller's thread and dismissed once
                                                 // deviceNamePost returns or throws.
                                                 final ProgressDialog dialogPost = ProgressDialog.show(finalConvertView.getContext(), finalConvertView.getContext().getString(R.string.progress_title), finalConvertView.getContext().getString(R.string.progress_msg), true);
                                                 // Same single-slot holder pattern as the SVendor
                                                 // post, carrying deviceNamePost's result out of the
                                                 // thread.
                                                 final int[] returnPostName = new int[1];

                                                 // The old name is saved before the model is
                                                 // overwritten, so a failed post can undo it.
                                                 final String previousName = valuesActivity.getDevice().getDeviceName();
                                                 // The new name has to be on the model before
                                                 // posting, because deviceNamePost reads it from the
                                                 // device.
                                                 valuesActivity.getDevice().setDeviceName(String.valueOf(((EditText) dialogLayout.getChildAt(0)).getText()));

                                                 Thread thread = new Thread() {
                                                     public void run() {
                                                         try {
                                                             returnPostName[0] = valuesActivity.getDevice().deviceNamePost(valuesActivity.getIp(), valuesActivity.getId(), valuesActivity.getPass());
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                             returnPostName[0] = -1;
                                                         }
                                                         // The result is shown back on the UI thread once the post has ended.
                                                         valuesActivity.runOnUiThread(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 dialogPost.dismiss();
                                                                 // Zero means success. The new name stays and the
                                                                 // screen is refreshed to show it.
                                                                 if (returnPostName[0] == 0) {

                                                                     Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.ok, Toast.LENGTH_SHORT);
                                                                     toast.setGravity(Gravity.CENTER, 0, 0);
                                                                     toast.show();
                                                                     valuesActivity.refreshView();
                                                                 } else if (returnPostName[0] != 0) {
                                                                     // On a non-zero result the user sees the post error
                                                                     // first. The name is then reverted to previousName
                                                                     // and the view redrawn.
                                                                     new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                                                             .setTitle(R.string.dialog_error_post_title)
                                                                             .setMessage(R.string.dialog_error_post_msg)
                                                                             .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                                                 }
                                                                             }).show();
                                                                     valuesActivity.getDevice().setDeviceName(previousName);
                                                                     valuesActivity.refreshView();
                                                                 } else {

                                                                     valuesActivity.getDevice().setDeviceName(previousName);
                                                                     valuesActivity.refreshView();
                                                                 }
                                                             }
                                                         });
                                                     }
                                                 };

                                                 thread.start();
                                             }
                                         }
                                     }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                 // Cancelling the name dialog leaves the device name unchanged and
                                 // only shows a toast.
                                 public void onClick(DialogInterface dialog, int which) {
                                     Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.cancel, Toast.LENGTH_SHORT);
                                     toast.setGravity(Gravity.CENTER, 0, 0);
                                     toast.show();
                                 }
                             }).setIcon(android.R.drawable.ic_dialog_info).show();
                             holder.ctv.setBackgroundColor(color);
                             break;
                         }
                     }
                     // Consumes all events for this row, just like the SVendor listener.
                     return true;
                 }
             });
         }

        
        // Rows that match neither keyword come back with just their text: no icon and no touch
        // listener.
        return view;
	 }

	 /**
	  * Attached with setTag in getView. Since views are not reused, it only stores the row's
	  * CheckedTextView.
	  */
	 static class GroupViewHolder {
	  CheckedTextView ctv;
	 }

	

}
