/*
 * Backs an expandable list of days where each group row shows a day label and each group's
 * children are its text rows followed by one extra child holding a graph of five consecutive days
 * of weight registers. Group labels come from groupItem, child texts and optional colours come
 * from the parallel nested lists childItem and childItemTextColor, and graph values come from the
 * shared WeightSystem. setInflater must be called before the list asks for any view, because both
 * view methods inflate through minflater.
 */
package com.seldevel.niduscontrol.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.values_data.WeightSystem;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import java.util.ArrayList;

public class WeightValuesFragListAdapter extends BaseExpandableListAdapter{
	
	public LayoutInflater minflater;
	public ArrayList<String> groupItem;
	/**
	 * Each element is itself an ArrayList for one group, cast on every access; its CharSequence
	 * entries become the text rows.
	 */
	public ArrayList<Object> childItem = new ArrayList<>();
	/**
	 * Either empty, meaning default text colours, or shaped like childItem with one Integer colour
	 * at the same group and child indices.
	 */
	public ArrayList<Object> childItemTextColor = new ArrayList<>();
	/**
	 * Source of the registers that each group's graph reads; the group position is compared
	 * against its current day to place the graph window.
	 */
	WeightSystem weightSystem = null;
	public Activity activity;

	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		activity = act;
	}

	public WeightValuesFragListAdapter(ArrayList<String> grList,
									   ArrayList<Object> childItem,
									   ArrayList<Object> childItemTextColor,
									   WeightSystem weightSystem){
		this.groupItem = grList;
		this.childItem = childItem;
		this.childItemTextColor = childItemTextColor;
		this.weightSystem = weightSystem;
	}

	/**
	 * Ids are not stable and every group and child reports id 0, so the list cannot tell rows
	 * apart by id.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose list holds 3 texts reports 4 children, and index 3 is the graph.
		return ((ArrayList) childItem.get(groupPosition)).size() + 1; // Graph view is also child
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupItem.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	@Override
	public int getGroupCount() {
		return groupItem.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call rather than reusing convertView; the layout's root
		// must be a CheckedTextView for the cast below.
		View v = minflater.inflate(R.layout.grouprow_weight_values, parent,
				false);
		GroupViewHolder gvh = new GroupViewHolder();
		gvh.ctv = (CheckedTextView) v;
		v.setTag(gvh);

		gvh.ctv.setText(groupItem.get(groupPosition));
		gvh.ctv.setWidth(parent.getWidth());
		// The check mark mirrors whether the group is expanded.
		gvh.ctv.setChecked(isExpanded);

		// Two tab characters indent the label, and both spans run from 0 to the full length, so
		// the tabs are styled too.
		SpannableString text = new SpannableString("\t\t" + gvh.ctv.getText());
		text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				text.length(), 0);
		text.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0,
				text.length(), 0);

		gvh.ctv.setText(text);
		return v;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only meaningful for text rows, since the graph child's index equals the list size and
		// lies outside this list.
		return ((ArrayList) childItem.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = minflater
				.inflate(R.layout.childrow_weight_values, parent, false);
		ViewHolder vh = new ViewHolder();
		vh.tv = (TextView) v.findViewById(R.id.textViewChild);
		vh.gv = (GraphView) v.findViewById(R.id.graph);
		v.setTag(vh);

		// Positions below the group's list size are text rows; the one position equal to the size
		// is the graph.
		if(childPosition < ((ArrayList) childItem.get(groupPosition)).size()) { //TextView set info about the day
			vh.gv.setVisibility(View.GONE);
			vh.tv.setText((CharSequence) ((ArrayList) childItem.get(groupPosition)).get(childPosition));
			// Colours are only looked up when the colour list is non-empty, and then it must hold
			// an Integer at the same position.
			if (childItemTextColor.size() > 0)
				vh.tv.setTextColor((Integer) ((ArrayList) childItemTextColor.get(groupPosition)).get(childPosition));
		}else{ //Graph view set graph

			// Four series of five points each, one point per day of the window.
			DataPoint[] dataHigh = new DataPoint[5];
			DataPoint[] dataLow = new DataPoint[5];
			DataPoint[] dataAverage = new DataPoint[5];
			DataPoint[] dataTable = new DataPoint[5];


			int dayNum = groupPosition;
			int currentDayNum;

			// First day of the 5-day window shown in the graph
			if(dayNum == 0 || dayNum == 1 ||
					dayNum == weightSystem.getCurrentDay() ||
					dayNum == weightSystem.getCurrentDay() - 1){

				// The window start depends on the case; with current day 10, group 0 and group 1
				// both start at 0, while group 10 and group 9 both start at 6, so days 6..10 are
				// shown.
				if(dayNum == 1){
					currentDayNum = dayNum -1;
				}else if(dayNum == weightSystem.getCurrentDay()){
					currentDayNum = dayNum - 4;
				}else if(dayNum == weightSystem.getCurrentDay() - 1){
					currentDayNum = dayNum - 3;
				}else{
					currentDayNum = dayNum;
				}

			}else {
				// Any other group, for example group 5, starts two days earlier at 3 and sits in
				// the middle of days 3..7; with current day 2, group 2 gives 2 - 4 = -2, which the
				// check below clamps to 0.
				currentDayNum = dayNum - 2;
			}
			// Before the fourth day the window still starts at day 0
			if(currentDayNum < 0)
				currentDayNum = 0;

			// The axis shows one spare day on each side of the five bars, so start 3 gives the
			// range 2..8.
			vh.gv.getViewport().setXAxisBoundsManual(true); //Fixed X axis range

			// At start 0 there is no earlier day, so the range is 0..6 instead of -1..5.
			if(currentDayNum - 1 < 0){ // 0 day
				vh.gv.getViewport().setMinX(0);
				vh.gv.getViewport().setMaxX(6);
			}else {
				vh.gv.getViewport().setMinX(currentDayNum - 1);
				vh.gv.getViewport().setMaxX(currentDayNum + 5);
			}

			// Reads registers start..start+4, so the WeightSystem must hold at least start+5 of
			// them; each y value is a stored weight divided by that register's scale in float, so
			// 2500 with scale 10 plots as 250.0.
			for (int i = 0; i < 5; i++) {
				dataHigh[i] = new DataPoint(currentDayNum,
						(float)weightSystem.getRegisters().get(currentDayNum).getHighWeight()/
						weightSystem.getRegisters().get(currentDayNum).getScale());

				dataLow[i] = new DataPoint(currentDayNum,
						(float)weightSystem.getRegisters().get(currentDayNum).getLowWeight()/
						weightSystem.getRegisters().get(currentDayNum).getScale());

				dataAverage[i] = new DataPoint(currentDayNum,
						(float)weightSystem.getRegisters().get(currentDayNum).getMeasuredWeight()/
						weightSystem.getRegisters().get(currentDayNum).getScale());

				dataTable[i] = new DataPoint(currentDayNum,
						(float)weightSystem.getRegisters().get(currentDayNum).getBodyWeight()/
						weightSystem.getRegisters().get(currentDayNum).getScale());
				currentDayNum++;
			}

			// The low, average and high bars share the same x values and are added in that order,
			// each with the same spacing.
			BarGraphSeries<DataPoint> seriesLow = new BarGraphSeries<>(dataLow);
			seriesLow.setColor(Color.BLUE);
			seriesLow.setTitle(v.getResources().getString(R.string.weight_graph_series_low));
			seriesLow.setSpacing(50);
			vh.gv.addSeries(seriesLow);

			BarGraphSeries<DataPoint> seriesAverage = new BarGraphSeries<>(dataAverage);
			seriesAverage.setColor(Color.GREEN);
			seriesAverage.setTitle(v.getResources().getString(R.string.weight_graph_series_average));
			seriesAverage.setSpacing(50);
			vh.gv.addSeries(seriesAverage);

			BarGraphSeries<DataPoint> seriesHigh = new BarGraphSeries<>(dataHigh);
			seriesHigh.setColor(Color.RED);
			seriesHigh.setTitle(v.getResources().getString(R.string.weight_graph_series_high));
			seriesHigh.setSpacing(50);
			vh.gv.addSeries(seriesHigh);


			// Display density turns the sizes below from dp into pixels, so a radius of 3 becomes
			// 6 px at density 2.
			final float scale = v.getResources().getDisplayMetrics().density;

			LineGraphSeries<DataPoint> seriesTable = new LineGraphSeries<>(dataTable);
			seriesTable.setColor(Color.GRAY);
			seriesTable.setDrawDataPoints(true);
			seriesTable.setDataPointsRadius((int)(scale * 3));
			seriesTable.setThickness((int)(scale * 2));
			seriesTable.setTitle(v.getResources().getString(R.string.weight_graph_series_table));
			vh.gv.addSeries(seriesTable);


			// A single triangle at x equal to the group position and y 0 marks the day this group
			// stands for within the window.
			DataPoint[] dataCurrent = new DataPoint[]{
					new DataPoint(groupPosition, 0)
			};

			PointsGraphSeries<DataPoint> seriesCurrent = new PointsGraphSeries<>(dataCurrent);
			seriesCurrent.setColor(Color.rgb(250,150,50));
			seriesCurrent.setShape(PointsGraphSeries.Shape.TRIANGLE);
			seriesCurrent.setSize((int) (scale * 8));
			seriesCurrent.setTitle("Current day");
			vh.gv.addSeries(seriesCurrent);

			vh.gv.getGridLabelRenderer().setHighlightZeroLines(false);

			// The graph row hides its text view, just as text rows hide the graph.
			vh.tv.setVisibility(View.GONE);
		}

		return v;
	}
	


	/**
	 * Holds the text view and graph of a child row and is attached as that row's tag.
	 */
	static class ViewHolder {
		TextView tv;
		GraphView gv;
	}

	static class GroupViewHolder{
		CheckedTextView ctv;
	}
}
