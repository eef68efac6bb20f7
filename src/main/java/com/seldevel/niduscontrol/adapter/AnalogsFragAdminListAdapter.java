/*
 * Feeds an expandable list of analog channels, where each group row shows a channel title and its
 * children are text lines taken from a parallel list of string lists, with an optional parallel
 * list of text colours. A group row gets a warning icon and a tinted background when any of its
 * child colours is red, and child lines containing "Val : " become editable by touch. Editing
 * opens a numeric dialog and checks the entry against the channel's min and max from the
 * ValuesActivity model. It then writes the entry into that model, posts it on a worker thread and
 * refreshes the activity, putting the old value back if the post returns non-zero. setInflater
 * must run before any row is built.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;

import java.util.ArrayList;

public class AnalogsFragAdminListAdapter extends BaseExpandableListAdapter
{
    /**
     * Its getValues().getAnalog() list is indexed by the same group position as groupItem, so both
     * lists must stay in the same order; it also supplies ip, id and pass for the post, and
     * refreshView afterwards.
     */
    private ValuesActivity m_valuesActivity;
    public ArrayList<String> groupItem;
    /**
     * Holds one ArrayList<String> per group, in groupItem order; every access casts the element to
     * that type.
     */
    public ArrayList<Object> childItem = new ArrayList<Object>();
    /**
     * Either empty, which keeps default text colours and never shows warning icons, or one
     * ArrayList<Integer> per group sized like that group's children, because getChildView indexes
     * it by childPosition.
     */
    public ArrayList<Object> childItemTextColor = new ArrayList<Object>();
    public LayoutInflater minflater;
    public Activity activity;

    public AnalogsFragAdminListAdapter(ArrayList<String> grList , ArrayList<Object> childItem, ArrayList<Object> childItemTextColor, ValuesActivity valuesActivity) {
        groupItem = grList;
        this.childItem = childItem;
        this.childItemTextColor = childItemTextColor;
        m_valuesActivity = valuesActivity;
    }

    /**
     * Both view methods inflate through minflater, so this must be called before the list first
     * asks for a row.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //Positionne les couleurs des groupes en fonction de l'état des analogiques (0->Fonctionement normal // 1-> Warnings // 2-> EPL // 3-> Hors EPL
        int alarm = 0;
        // A fresh row is inflated on every call, so the icon and background set below never carry
        // over from an earlier row.
        convertView = minflater.inflate(R.layout.grouprow_values, parent, false);
        GroupViewHolder holder = new GroupViewHolder();
        holder.ctv = (CheckedTextView) convertView;
        convertView.setTag(holder);
        holder.ctv.setText(groupItem.get(groupPosition));
        holder.ctv.setWidth(parent.getWidth());
        holder.ctv.setChecked(isExpanded);
        // Later matches overwrite earlier ones, so the code ends as the last matching colour in
        // the group; for example, colours [RED, rgb(1,1,1)] end at 2, and that row gets no icon.
        if (childItemTextColor.size() > 0) {
            for (int i = 0; i < ((ArrayList<Integer>) childItemTextColor.get(groupPosition)).size(); i++) {
                if (((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.RED) {
                    alarm = 1;
                }
                if (((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.rgb(1, 1, 1)) {
                    alarm = 2;
                }
                if (((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(i) == Color.rgb(2, 2, 2)) {
                    alarm = 3;
                }
            }
        }
        final DisplayMetrics displayMetrics = convertView.getContext().getResources().getDisplayMetrics();
        // Multiplying by density turns dp into pixels; for example, 40 dp becomes 80 px at density
        // 2.0.
        final float density = displayMetrics.density;
        //Si erreur, ajout d'un icone
        if (alarm == 1) {
            // Only code 1 changes the row's look here; the other codes leave the inflated default.
            final Drawable img = convertView.getContext().getResources().getDrawable(R.drawable.warning);
            if (img != null) {
                img.setBounds(0, 0, (int) (40 * density), (int) (40 * density));
            }

            // setCompoundDrawables draws with the bounds given by setBounds rather than the
            // drawable's intrinsic size, so those bounds set the icon's size.
            holder.ctv.setCompoundDrawables(null, null, img, null);

            holder.ctv.setCompoundDrawablePadding(20);
            holder.ctv.setBackgroundColor(Color.rgb(228, 198, 198));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //Positionne le texte et sa couleur ; les lignes "Val : " sont modifiables
        convertView = minflater.inflate(R.layout.childrow_values, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.tv = (TextView) convertView.findViewById(R.id.textViewChild);
        convertView.setTag(holder);

        final DisplayMetrics displayMetrics = convertView.getContext().getResources().getDisplayMetrics();
        final float density = displayMetrics.density;

        // Text is read from childItem by position, so the group and child indices must exist in
        // that list.
        holder.tv.setText(((ArrayList<String>) childItem.get(groupPosition)).get(childPosition));
        // childPosition must also exist in this group's colour list, or the lookup fails.
        if (childItemTextColor.size() > 0) {
            holder.tv.setTextColor(((ArrayList<Integer>) childItemTextColor.get(groupPosition)).get(childPosition));
        }

        // Lines containing "Val : " are the editable ones; the touch handler below parses the
        // value again from childItem, not from the TextView.
        if (holder.tv.getText().toString().contains("Val : ")) {
            Drawable img = convertView.getContext().getResources().getDrawable(R.drawable.modify);
            if (img != null) {
                img.setBounds(-40, 0, (int) (20 * density), (int) (20 * density));
            }
            holder.tv.setCompoundDrawables(null, null, img, null);
            final View finalConvertView = convertView;

            // Returns true for every event, so this view receives the whole gesture: DOWN shows
            // the pressed icon, UP restores the icon and opens the edit dialog, and CANCEL
            // restores the icon.
            holder.tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            Drawable img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify_2);
                            if (img != null) {
                                img.setBounds(-40, 0, (int) (20 * density), (int) (20 * density));
                            }
                            holder.tv.setCompoundDrawables(null, null, img, null);
                            break;
                        case MotionEvent.ACTION_UP:
                            img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
                            if (img != null) {
                                img.setBounds(-40, 0, (int) (20 * density), (int) (20 * density));
                            }
                            holder.tv.setCompoundDrawables(null, null, img, null);
                            final RelativeLayout dialogLayout = new RelativeLayout(finalConvertView.getContext());
                            final EditText edit = new EditText(finalConvertView.getContext());
                            //Saisie input_data
                            edit.setText(String.valueOf(Integer.parseInt(((ArrayList<String>) childItem.get(groupPosition)).get(childPosition).substring(((ArrayList<String>) childItem.get(groupPosition)).get(childPosition).indexOf(":") + 2))));
                            // Limits the soft keyboard to digits, but the typed text is still
                            // parsed and range-checked below.
                            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // The 50×50 size applies to the container, while the EditText inside
                            // wraps its content and is centred horizontally.
                            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(50, 50);
                            RelativeLayout.LayoutParams rleditParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            rleditParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            dialogLayout.setLayoutParams(rlParams);
                            dialogLayout.addView(edit, rleditParams);

                            new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                    .setTitle(finalConvertView.getContext().getString(R.string.dialog_data_title))
                                    .setView(dialogLayout)
                                    .setMessage(finalConvertView.getContext().getString(R.string.dialog_data_msg))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stays at -1 when the field is empty or not an
                                            // integer, because the exception is swallowed; such an
                                            // entry is rejected unless -1 lies within the
                                            // channel's range.
                                            int val = -1;
                                            try {
                                                val = Integer.parseInt(String.valueOf(((EditText) dialogLayout.getChildAt(0)).getText()));
                                            } catch (Exception e) {
                                            }


                                            // Both bounds are inclusive; with min 0 and max 100,
                                            // 100 is accepted and 101 is rejected.
                                            if (val < m_valuesActivity.getValues().getAnalog().get(groupPosition).getValMin()
                                                    || val > m_valuesActivity.getValues().getAnalog().get(groupPosition).getValMax()) {
                                                // The error dialog lists the allowed range and
                                                // leaves the model untouched.
                                                new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                                        .setTitle(finalConvertView.getContext().getString(R.string.dialog_error_title))
                                                        .setMessage(finalConvertView.getContext().getString(R.string.dialog_error_msg_1)
                                                                + " ("
                                                                + m_valuesActivity.getValues().getAnalog().get(groupPosition).getValMin() + ", " + m_valuesActivity.getValues().getAnalog().get(groupPosition).getValMax() + ") !")
                                                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).show();

                                            } else {
                                                // The progress dialog is indeterminate, and it is
                                                // dismissed when the post finishes.
                                                final ProgressDialog dialogPost = ProgressDialog.show(finalConvertView.getContext(), finalConvertView.getContext().getString(R.string.progress_title), finalConvertView.getContext().getString(R.string.progress_msg), true);
                                                // A one-element array lets the anonymous thread
                                                // hand its result to the UI thread; a post that
                                                // throws stores -1.
                                                final int[] returnPost = new int[1];
                                                // The old value is saved before the model changes so
                                                // it can be put back if the post reports failure.
                                                int previousVal = m_valuesActivity.getValues().getAnalog().get(groupPosition).getVal();
                                                // The new value goes into the model entry before
                                                // analogValPost is called on that same entry.
                                                m_valuesActivity.getValues().getAnalog().get(groupPosition).setVal(val);

                                                Thread thread = new Thread() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The device address, id and pass come from the
                                                            // activity at the moment the thread runs.
                                                            returnPost[0] = m_valuesActivity.getValues().getAnalog().get(groupPosition).analogValPost(m_valuesActivity.getIp(), m_valuesActivity.getId(), m_valuesActivity.getPass());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            returnPost[0] = -1;
                                                        }

                                                        // Runs on the UI thread after the post whether or
                                                        // not it threw, so the progress dialog is always
                                                        // closed and the result shown.
                                                        m_valuesActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dialogPost.dismiss();
                                                                // A result of 0 counts as success: the new value
                                                                // stays in the model and the activity redraws.
                                                                if (returnPost[0] == 0) {

                                                                    Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.ok, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    m_valuesActivity.refreshView();

                                                                } else if (returnPost[0] != 0) {
                                                                    // Any non-zero result shows the post error dialog.
                                                                    new AlertDialog.Builder(finalConvertView.getContext(), R.style.AppDialog)
                                                                            .setTitle(R.string.dialog_error_post_title)
                                                                            .setMessage(R.string.dialog_error_post_msg)
                                                                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int which) {

                                                                                }
                                                                            }).show();
                                                                    // The saved value goes back into the model so the
                                                                    // refreshed view shows the value from before the
                                                                    // edit.
                                                                    m_valuesActivity.getValues().getAnalog().get(groupPosition).setVal(previousVal);
                                                                    m_valuesActivity.refreshView();

                                                                } else {
                                                                    m_valuesActivity.getValues().getAnalog().get(groupPosition).setVal(previousVal);
                                                                    m_valuesActivity.refreshView();
                                                                }
                                                            }
                                                        });
                                                    }
                                                };

                                                thread.start();
                                            }

                                        }


                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        // Cancelling only shows a toast; neither the model nor the
                                        // view changes.
                                        public void onClick(DialogInterface dialog, int which) {

                                            Toast toast = Toast.makeText(finalConvertView.getContext(), android.R.string.cancel, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_info).show();
                        // Reached both by ACTION_CANCEL and straight after the ACTION_UP branch,
                        // which has no break; either way the unpressed icon is set again.
                        case MotionEvent.ACTION_CANCEL:
                            img = finalConvertView.getContext().getResources().getDrawable(R.drawable.modify);
                            if (img != null) {
                                img.setBounds(-40, 0, (int) (20 * density), (int) (20 * density));
                            }
                            holder.tv.setCompoundDrawables(null, null, img, null);
                            break;
                    }
                    // Consuming every event keeps the gesture on this listener, including moves
                    // and other actions that no case handles.
                    return true;
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable, so taps on value lines reach only the touch listener set
        // in getChildView.
        return false;
    }

    /**
     * Attached as the group row's tag; ctv is the inflated root itself, cast to CheckedTextView.
     */
    static class GroupViewHolder {
        CheckedTextView ctv;

    }

    /**
     * Attached as the child row's tag; tv is the textViewChild view found inside the inflated row.
     */
    static class ViewHolder {
        TextView tv;

    }


}
