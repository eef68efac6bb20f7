/*
 * Shows a flat list of strings in rows inflated from grouprow_info_weight, styling each row by its
 * position. Even positions are bold italic and odd ones are centered, so rows 0 and 2 look alike
 * and row 1 is centered. Each call inflates a new row, and setInflater must run before the list
 * asks for views.
 */
package com.seldevel.niduscontrol.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.seldevel.niduscontrol.R;

import java.util.ArrayList;

public class WeightInfoFragListAdapter extends BaseAdapter {

	public ArrayList<String> groupItem;
    
    public LayoutInflater minflater;
    public Activity activity;
    
    public WeightInfoFragListAdapter(ArrayList<String> grList) {
        this.groupItem = grList;
    }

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

    @Override
    public long getItemId(int position) {
        // Every item has id 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        
        // The passed convertView is not reused; the root of the inflated layout is the
        // CheckedTextView.
        convertView = minflater.inflate(R.layout.grouprow_info_weight, parent, false);
        holder = new GroupViewHolder();

        holder.ctv = (CheckedTextView) convertView;
        convertView.setTag(holder);

        holder.ctv.setText(groupItem.get(position));
        
        // Matches the row width to the list's current width.
        holder.ctv.setWidth(parent.getWidth());
        
        if(position % 2 == 0){
        	SpannableString content = new SpannableString(holder.ctv.getText());
        	// Both spans cover the whole text, so bold and italic apply together.
        	content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
        	content.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), 0);
        	holder.ctv.setText(content);
        }
        else{
        	holder.ctv.setGravity(Gravity.CENTER);
        }
        
        return convertView;
    }

    // ViewHolder pattern
    static class GroupViewHolder {
        CheckedTextView ctv;
    }
}
