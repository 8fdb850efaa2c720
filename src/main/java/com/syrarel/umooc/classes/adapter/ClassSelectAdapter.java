/*
 * Binds class records to rows of a selection list, showing a year header above some rows and a
 * selected or unselected icon on each. The selection is a list of class IDs held as strings. A row
 * counts as selected when its numeric ID, turned into text, is in that list. setData swaps both
 * lists and redraws. Before each count, getCount flags the first class of every year, and getView
 * uses that flag to show the header.
 */
package com.syrarel.umooc.classes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.classes.activity.ClassSelectActivity;

import java.util.ArrayList;

public class ClassSelectAdapter extends BaseAdapter {

    private ArrayList<Classes> mClasses;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds selected class IDs as strings; setData may replace it with null, which getView checks
     * for before searching.
     */
    private ArrayList<String> mCurrtClasses = new ArrayList<String>();
    private int choose_type;

    public ClassSelectAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Keeps the caller's lists themselves rather than copies, then asks the list to redraw.
     */
    public void setData(ArrayList<Classes> classes,
                        ArrayList<String> currtClasses) {
        this.mClasses = classes;
        this.mCurrtClasses = currtClasses;
        this.notifyDataSetChanged();
    }

    /**
     * The mode is only read when rows are drawn, so it takes effect on the next redraw.
     */
    public void setChoosetype(int choose_type) {
        this.choose_type = choose_type;

    }

    @Override
    public int getCount() {
        // Walks the classes in order and sets showYear only on the first class seen for each year.
        // For years 2015, 2015, 2016, the first and third rows get the flag. The flag is only ever
        // set to true here, never cleared.
        ArrayList<String> years = new ArrayList<String>();
        if (mClasses == null) {
            return 0;
        } else {
            for (Classes v : mClasses) {
                if (!years.contains(v.getYear())) {
                    v.setShowYear(true);
                    years.add(v.getYear());
                }
            }
            return mClasses.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the Classes record at that position; a null class list would fail here, unlike
        // getCount.
        return mClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is nothing to recycle, and its child views are
        // cached in a ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.class_select_item, null);
            holder = new ViewHolder();
            holder.courseName = (TextView) convertView
                    .findViewById(R.id.class_course_name);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.check_view);
            holder.year_rela = (LinearLayout) convertView
                    .findViewById(R.id.year_rela);
            holder.year_tv = (TextView) convertView.findViewById(R.id.year_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row keeps the visibility from the class it
        // last showed.
        if (mClasses.get(position).isShowYear()) {
            holder.year_rela.setVisibility(View.VISIBLE);

        } else {
            holder.year_rela.setVisibility(View.GONE);
        }
        holder.year_tv.setText(mClasses.get(position).getYear());
        holder.courseName.setText(mClasses.get(position).getClassName());

        // ClassSelectActivity.SINGLE selects radio icons; any other value selects checkbox icons.
        if (choose_type == ClassSelectActivity.SINGLE) {

            // A class with ID 12 is compared as "12"; the same string conversion is used in both
            // modes.
            if (mCurrtClasses != null
                    && mCurrtClasses.contains(mClasses.get(position)
                    .getClassID() + "")) {
                holder.checkView.setImageResource(R.drawable.single_selection_click);
            } else {
                holder.checkView.setImageResource(R.drawable.single_selection_normal);
            }
        } else {

            if (mCurrtClasses != null
                    && mCurrtClasses.contains(mClasses.get(position)
                    .getClassID() + "")) {
                holder.checkView.setImageResource(R.drawable.multiple_click);
            } else {
                holder.checkView.setImageResource(R.drawable.multiple_normal);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows are rebound without looking them up
     * again.
     */
    class ViewHolder {

        LinearLayout year_rela;
        TextView year_tv;
        TextView courseName;
        ImageView checkView;
    }

}
