/*
 * Shows an expandable list of output groups with text child rows, and lets a row whose text
 * contains "Val : " toggle that group's output value between 0 and 1. groupItem, childItem and
 * childItemTextColor run in parallel: childItem holds one ArrayList<String> per group, and
 * childItemTextColor is either empty or holds one ArrayList<Integer> per group with one color per
 * child. The child colors decide which icon and background each group header gets. Touching a
 * value row flips the value in the ValuesActivity model and posts it from a worker thread. Back on
 * the UI thread, it then either refreshes the view or restores the old value and shows an error
 * dialog.
 */
package com.seldevel.niduscontrol.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;

import java.util.ArrayList;

public class OutputsFragAdminListAdapter extends BaseExpandableListAdapter {

	public ArrayList<String> groupItem;
    /**
     * One ArrayList<String> per group, in groupItem order; the constructor replaces this initial
     * empty list with its argument.
     */
    public ArrayList<Object> childItem = new ArrayList<Object>();
    /**
     * Either empty, which turns off child coloring and header icons, or one ArrayList<Integer> per
     * group with one color per child; a non-empty list without an entry for a shown group or child
     * throws IndexOutOfBoundsException while the view is built.
     */
    public ArrayList<Object> childItemTextColor = new ArrayList<Object>();

    /**
     * Supplies the outputs model and the ip, id and pass used by the POST, and is refreshed after
     * each attempt.
     */
    private ValuesActivity valuesActivity;
    
    public LayoutInflater minflater;
    public Activity activity;
    
    public OutputsFragAdminListAdapter(ArrayList<String> grList, ArrayList<Object> childItem, ArrayList<Object> childItemTextColor, ValuesActivity valuesActivity) {
        this.groupItem = grList;
        this.childItem = childItem;
        this.childItemTextColor = childItemTextColor;
        this.valuesActivity = valuesActivity;
    }

    /**
     * Must run before the list asks for any view, because both view methods inflate through
     * minflater.
     */
    public void setInflater(LayoutInflater mInflater, Activity act) {
        this.minflater = mInflater;
        activity = act;
    }

    @Override
    public int getGroupCount() {
        return groupItem.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group's entry is cast to a list, so each childItem element must be an ArrayList.
        return ((ArrayList<String>) childItem.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupItem.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ArrayList<String>) childItem.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0, in line with hasStableIds returning false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        
        // A new row is inflated on every call and the passed convertView is not reused, so the
        // checked state, icon and background start from the layout's defaults each time.
        convertView = minflater.inflate(R.layout.grouprow_values, parent, false);
        holder = new GroupViewHolder();

        // The layout's root view is itself the CheckedTextView.
        holder.ctv = (CheckedTextView) convertView;
        convertView.setTag(holder);

        holder.ctv.setText(groupItem.get(groupPosition));
        holder.ctv.setWidth(parent.getWidth());

        // Group selector
        holder.ctv.setChecked(isExpanded);
        
        // Alarm or error ?
        int alarm = 0;
        // Every child color of the group is checked, and the three tests are not exclusive, so the
        // last matching child decides; for example, colors RED then Color.rgb(2, 2, 2) end with
        // alarm 3, giving the green ball and no pink background. The Integer is unboxed, so ==
        // compares values.
        if (childItemTextColor.size() > 0){
        	for(int i = 0; i < ((ArrayList<Integer>) childItemTextColor.get(groupPosition)).size(); i++){
        		if(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.RED) alarm = 1;
        		if(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.rgb(1, 1, 1)) alarm = 2;
        		if(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.rgb(2, 2, 2)) alarm = 3;
        	}
        }
        
        // Screen density turns the sizes below from dp into pixels: at density 2.0 the 40 by 23
        // warning box becomes 80 by 46 pixels.
        float scale = convertView.getContext().getResources().getDisplayMetrics().density;
        
        // Alarm
        if(alarm == 1){

        	// Warning after checked text
        	Drawable img_triangle_warning = convertView.getContext().getResources().getDrawable( R.drawable.warning );
        	if(img_triangle_warning != null) img_triangle_warning.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
        	holder.ctv.setCompoundDrawables(null, null, img_triangle_warning, null);
        	// This padding is a plain pixel count and is not scaled by density.
        	holder.ctv.setCompoundDrawablePadding(20);
        	
        	// Only the alarm case changes the background.
        	holder.ctv.setBackgroundColor(Color.rgb(228, 198, 198));
        }
        // Error input
        else if(alarm == 2){
        	// Red ball after checked text
        	Drawable img_red_ball = convertView.getContext().getResources().getDrawable( R.drawable.red_ball );
        	// The negative left bound shifts the ball left: at density 2.0 it spans from -20 to 48
        	// pixels across and 38 down.
        	if(img_red_ball != null) img_red_ball.setBounds((int)(-10*scale), 0, (int)(24*scale), (int)(19*scale));
        	holder.ctv.setCompoundDrawables(null, null, img_red_ball, null);
        	holder.ctv.setCompoundDrawablePadding(20);
        }
        // Input OK
        else if(alarm == 3){
        	// Green ball after checked text
        	Drawable img_green_ball = convertView.getContext().getResources().getDrawable( R.drawable.green_ball );
        	if(img_green_ball != null) img_green_ball.setBounds((int)(-10*scale), 0, (int)(24*scale), (int)(19*scale));
        	holder.ctv.setCompoundDrawables(null, null, img_green_ball, null);
        	holder.ctv.setCompoundDrawablePadding(20);
        }
        
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ViewHolder holder;
        
        // Inflate the layout
        convertView = minflater.inflate(R.layout.childrow_values, parent, false);
        holder = new ViewHolder();

        holder.tv = (TextView) convertView.findViewById(R.id.textViewChild);
        convertView.setTag(holder);

        float scale = convertView.getContext().getResources().getDisplayMetrics().density;
        holder.tv.setText((( ArrayList<String> ) childItem.get(groupPosition )).get( childPosition ));
        
       
        // Color text
        if (childItemTextColor.size() > 0){
        	// The color is indexed the same way as the text, by group and then by child.
        	holder.tv.setTextColor((( ArrayList<Integer> ) childItemTextColor.get(groupPosition )).get( childPosition )); 
        }
        
        // Only rows whose text contains "Val : " get the modify icon and the touch handler.
        if(((String) holder.tv.getText()).contains("Val : ")){
        	Drawable img_modify = convertView.getContext().getResources().getDrawable(R.drawable.modify);
        	// The left bound is a fixed -40 pixels while the right and bottom edges scale with
        	// density.
        	if(img_modify != null) img_modify.setBounds(-40, 0, (int)(20*scale), (int)(20*scale));
        	holder.tv.setCompoundDrawables(null, null, img_modify, null);
        	
        	final View finalConvertView = convertView;
        	// Every event returns true, so the listener consumes the whole gesture; DOWN shows the
        	// pressed icon modify_2, UP and CANCEL restore modify, and only UP changes the value.
        	holder.tv.setOnTouchListener(new OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getActionMasked()) {
			            case MotionEvent.ACTION_DOWN: {
			            	Drawable img_modify = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify_2);
			            	if(img_modify != null) img_modify.setBounds(-40, 0, (int)(20*scale), (int)(20*scale));
			            	holder.tv.setCompoundDrawables(null, null, img_modify, null);
			                return true;
			            }
			            case MotionEvent.ACTION_UP: {
			            	Drawable img_modify = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
			            	if(img_modify != null) img_modify.setBounds(-40, 0, (int)(20*scale), (int)(20*scale));
			            	holder.tv.setCompoundDrawables(null, null, img_modify, null);
			            	
			                // The toggle is chosen from the row's text, not from the model's
			                // current value.
			                String text = (String) holder.tv.getText();
			                // Read before the toggle so the failure branch can put it back.
			                int previousVal;
			                
			                // Previous val to restore it
			                previousVal = valuesActivity.getValues().getOutputs().get(groupPosition).getVal();
			                
			                // Toggle value
			                if(text.contains("Val : OFF")){
			                	// OFF becomes 1 and ON becomes 0; text that contains neither
			                	// leaves the value unchanged, and that value is still posted.
			                	valuesActivity.getValues().getOutputs().get(groupPosition).setVal(1);
			                }
			                else if(text.contains("Val : ON")){
			                	valuesActivity.getValues().getOutputs().get(groupPosition).setVal(0);
			                }
			                
			                // POST result (0 if OK)
			                final int[] returnPost = new int[1];
			                
			                // Progress dialog
			                final ProgressDialog dialogPost = ProgressDialog.show(finalConvertView.getContext(), finalConvertView.getContext().getString(R.string.progress_title), finalConvertView.getContext().getString(R.string.progress_msg), true);
			                
			                // The worker thread does the network call; the result is shown back on
			                // the UI thread once it has ended.
			                Thread thread = new Thread() {
					            
					            @Override
					            public void run(){         	
					                try{			  
					                	// A one-element array lets the worker store its result
					                	// where the UI runnable can read it; outputValPost runs
					                	// off the UI thread, and 0 means success.
					                	returnPost[0] = valuesActivity.getValues().getOutputs().get(groupPosition).outputValPost(valuesActivity.getIp(), valuesActivity.getId(), valuesActivity.getPass());
					                }
					                catch (Exception e){
					                     e.printStackTrace();
					                     // Any exception counts as a failed POST, so the error
					                     // dialog appears and the old value is restored.
					                     returnPost[0] = -1;
					                }
					                // The dialog, toast and refresh all touch views, so they are
					                // posted to the UI thread.
					                valuesActivity.runOnUiThread(new Runnable() {
					                	@Override
					                	public void run() {
					                		// The dismiss runs in every case, after the POST attempt.
					                		dialogPost.dismiss();
					                		// POST successful
					                		if(returnPost[0] == 0){
					                			Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.ok, Toast.LENGTH_SHORT);
					                			toast.setGravity(Gravity.CENTER, 0, 0);
					                			toast.show();

					                			// Redraws the list, keeping the new value in the
					                			// model.
					                			valuesActivity.refreshView();
					                		}
					                		// POST unsuccessful
					                		else if(returnPost[0] != 0){
					                			// New dialog
					                			new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
					                				.setTitle(R.string.dialog_error_post_title)
					                				.setMessage(R.string.dialog_error_post_msg)
					                				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					                					// The button only closes the dialog.
					                					public void onClick(DialogInterface dialog, int which) { 
					                					}
					                				})
					                				.show();
					                			// Restore previous value
					                			valuesActivity.getValues().getOutputs().get(groupPosition).setVal(previousVal);

					                			// Redraws the list with the restored value.
					                			valuesActivity.refreshView();
					                		}
					                	}
					                });
					            }
					        };
					        
					        // The touch handler returns right away; the progress dialog stays up
					        // until the runnable dismisses it.
					        thread.start();
			                return true;
			            }
			            case MotionEvent.ACTION_CANCEL: {
			            	Drawable img_modify = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
			            	if(img_modify != null) img_modify.setBounds(-40, 0, (int)(20*scale), (int)(20*scale));
			            	holder.tv.setCompoundDrawables(null, null, img_modify, null);
			                return true;
			            }
			        }
			        // Other actions, such as a move, are consumed as well and leave the icon
			        // unchanged.
			        return true;
			    }
        	});
        }
        
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Children are not selectable; value rows respond through their touch listener instead.
        return false;
    }

    // ViewHolder pattern
    static class ViewHolder {
        /**
         * Stored in the row's tag, but getChildView here creates a new holder on each call and
         * never reads it back.
         */
        TextView tv;
    }

    // ViewHolder pattern
    static class GroupViewHolder {
        CheckedTextView ctv;
    }
}
