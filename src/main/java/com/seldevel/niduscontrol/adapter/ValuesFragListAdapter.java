/*
 * Shows a read-only expandable list of value groups whose child rows are colored, and whose colors
 * and text decide how each group header is drawn. It takes the same parallel lists as the outputs
 * adapter: groupItem, one ArrayList<String> per group in childItem, and childItemTextColor, which
 * is empty or holds one color per child. Header views are rebuilt on every call and take an alarm
 * or status icon from the child colors. The "Modem" group takes a signal icon from its child text,
 * and groups titled with "Group : " are centered and underlined. Child views are recycled through
 * the ViewHolder stored in each row's tag.
 */
package com.seldevel.niduscontrol.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.seldevel.niduscontrol.R;

import java.util.ArrayList;

public class ValuesFragListAdapter extends BaseExpandableListAdapter {

	public ArrayList<String> groupItem;
    public ArrayList<Object> childItem = new ArrayList<Object>();
    /**
     * Either empty, which skips coloring and header icons, or one ArrayList<Integer> per group
     * with one color per child.
     */
    public ArrayList<Object> childItemTextColor = new ArrayList<Object>();
    
    public LayoutInflater minflater;
    public Activity activity;
    
    public ValuesFragListAdapter(ArrayList<String> grList, ArrayList<Object> childItem, ArrayList<Object> childItemTextColor) {
        this.groupItem = grList;
        this.childItem = childItem;
        this.childItemTextColor = childItemTextColor;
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
        
        // The header is inflated fresh on every call, so earlier icons and backgrounds never carry
        // over.
        convertView = minflater.inflate(R.layout.grouprow_values, parent, false);
        holder = new GroupViewHolder();

        holder.ctv = (CheckedTextView) convertView;
        convertView.setTag(holder);

        holder.ctv.setText(groupItem.get(groupPosition));
        holder.ctv.setWidth(parent.getWidth());

        // Group selector
        holder.ctv.setChecked(isExpanded);
        
        // Alarm or error ?
        int alarm = 0;
        // The tests are not exclusive, so the last matching child color in the group sets alarm; a
        // RED child followed by a Color.rgb(1, 1, 1) child gives the red ball and no warning
        // background.
        if (childItemTextColor.size() > 0){
        	for(int i = 0; i < ((ArrayList<Integer>) childItemTextColor.get(groupPosition)).size(); i++){
        		if(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.RED) alarm = 1;
        		if(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.rgb(1, 1, 1)) alarm = 2;
        		if(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.rgb(2, 2, 2)) alarm = 3;
        	}
        }
        
        float scale = convertView.getContext().getResources().getDisplayMetrics().density;
        
        // Alarm
        if(alarm == 1){

        	// Warning after checked text
        	Drawable img_triangle_warning = convertView.getContext().getResources().getDrawable( R.drawable.warning );
        	// Here the warning icon is a 33 by 33 dp square; at density 1.5 it becomes 49 by 49
        	// pixels after the int cast.
        	if(img_triangle_warning != null) img_triangle_warning.setBounds(0, 0, (int)(33*scale), (int)(33*scale));
        	holder.ctv.setCompoundDrawables(null, null, img_triangle_warning, null);
        	holder.ctv.setCompoundDrawablePadding(20);
        	
        	holder.ctv.setBackgroundColor(Color.rgb(228, 198, 198));
        }
        // Error input
        else if(alarm == 2){
        	// Red ball after checked text
        	Drawable img_red_ball = convertView.getContext().getResources().getDrawable( R.drawable.red_ball );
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
        
        // Signal strenght
        if(groupItem.get(groupPosition).equals("Modem")){
        	// The scan stops at the first child containing a "(n/5)" tag; its signal_n icon
        	// replaces any alarm icon set above, while a pink alarm background stays. For example,
        	// a child containing "(3/5)" ahead of one containing "(1/5)" gives signal_3.
        	for(int i = 0; i < ((ArrayList<String>) childItem.get(groupPosition)).size(); i++){
        		if(((ArrayList<String>) childItem.get(groupPosition)).get(i).contains("(0/5)")){
        			// Signal icon after checked text
                	Drawable img_signal = convertView.getContext().getResources().getDrawable( R.drawable.signal_0 );
                	// Signal icons are 40 by 23 dp, so 80 by 46 pixels at density 2.0.
                	if(img_signal != null) img_signal.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
                	holder.ctv.setCompoundDrawables(null, null, img_signal, null);
                	holder.ctv.setCompoundDrawablePadding(20);
                	break;
        		}
        		else if(((ArrayList<String>) childItem.get(groupPosition)).get(i).contains("(1/5)")){
        			// Signal icon after checked text
                	Drawable img_signal = convertView.getContext().getResources().getDrawable( R.drawable.signal_1 );
                	if(img_signal != null) img_signal.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
                	holder.ctv.setCompoundDrawables(null, null, img_signal, null);
                	holder.ctv.setCompoundDrawablePadding(20);
                	break;
        		}
        		else if(((ArrayList<String>) childItem.get(groupPosition)).get(i).contains("(2/5)")){
        			// Signal icon after checked text
                	Drawable img_signal = convertView.getContext().getResources().getDrawable( R.drawable.signal_2 );
                	if(img_signal != null) img_signal.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
                	holder.ctv.setCompoundDrawables(null, null, img_signal, null);
                	holder.ctv.setCompoundDrawablePadding(20);
                	break;
        		}
        		else if(((ArrayList<String>) childItem.get(groupPosition)).get(i).contains("(3/5)")){
        			// Signal icon after checked text
                	Drawable img_signal = convertView.getContext().getResources().getDrawable( R.drawable.signal_3 );
                	if(img_signal != null) img_signal.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
                	holder.ctv.setCompoundDrawables(null, null, img_signal, null);
                	holder.ctv.setCompoundDrawablePadding(20);
                	break;
        		}
        		else if(((ArrayList<String>) childItem.get(groupPosition)).get(i).contains("(4/5)")){
        			// Signal icon after checked text
                	Drawable img_signal = convertView.getContext().getResources().getDrawable( R.drawable.signal_4 );
                	if(img_signal != null) img_signal.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
                	holder.ctv.setCompoundDrawables(null, null, img_signal, null);
                	holder.ctv.setCompoundDrawablePadding(20);
                	break;
        		}
        		else if(((ArrayList<String>) childItem.get(groupPosition)).get(i).contains("(5/5)")){
        			// Signal icon after checked text
                	Drawable img_signal = convertView.getContext().getResources().getDrawable( R.drawable.signal_5 );
                	if(img_signal != null) img_signal.setBounds(0, 0, (int)(40*scale), (int)(23*scale));
                	holder.ctv.setCompoundDrawables(null, null, img_signal, null);
                	holder.ctv.setCompoundDrawablePadding(20);
                	break;
        		}
        	}
        }
        
        // Groups
        if(groupItem.get(groupPosition).contains("Group : ")){
        	// Titles containing "Group : " are centered, and the underline span covers the whole
        	// text, from 0 to its length.
        	holder.ctv.setGravity(Gravity.CENTER);
        	
        	SpannableString content = new SpannableString(holder.ctv.getText());
        	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        	holder.ctv.setText(content);
        }
        
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled row and its holder are reused when the list passes one in, so the text below
        // is set again on every call.
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.childrow_values, parent, false);
            holder = new ViewHolder();

            holder.tv = (TextView) convertView.findViewById(R.id.textViewChild);
            convertView.setTag(holder);

        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv.setText((( ArrayList<String> ) childItem.get(groupPosition )).get( childPosition ));
        
       
        // Color text
        if (childItemTextColor.size() > 0){
        	// The color is set only when the color list is non-empty.
        	holder.tv.setTextColor((( ArrayList<Integer> ) childItemTextColor.get(groupPosition )).get( childPosition )); 
        }
        
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Children are only displayed and cannot be selected.
        return false;
    }

    // ViewHolder pattern
    static class ViewHolder {
        TextView tv;
    }

    // ViewHolder pattern
    static class GroupViewHolder {
        CheckedTextView ctv;
    }
}
