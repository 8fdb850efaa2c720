/*
 * Draws one class row for a selection popup: the class name, an optional year header and dividers.
 * The owner binds a class with setClasses, then calls checked and isLast to set the name colour
 * and bottom divider for the row's place in the list.
 */
package com.syrarel.umooc.classes.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.util.ViewUtil;

public class ClassSelectPopItemView extends LinearLayout {

    private Context mContext;

    private TextView mClassNameTextView;

    private View bottom_line; // 分割线

    public Classes mClasses;

    public int classId;

    private LinearLayout year_rela; // 年布局

    private View line; // 年上分割线

    private TextView year_tv; // 年

    public ClassSelectPopItemView(Context context) {
        super(context);

        mContext = context;

        initView();
    }

    public ClassSelectPopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
    }

    private void initView() {
        ViewUtil.inflate(mContext, this, R.layout.class_activity_select_item_layout);

        mClassNameTextView = (TextView) findViewById(R.id.class_name_textview);
        // The divider id comes from the shared UI library's resources, not the app's.
        bottom_line = findViewById(com.mivatro.uilib.R.id.bottom_line);
        year_rela = (LinearLayout) findViewById(R.id.year_rela);
        line = findViewById(R.id.line);
        year_tv = (TextView) findViewById(R.id.year_tv);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setClasses(Classes classes) {
        mClasses = classes;
        classId = classes.getClassID();
        showYear(classes.isShowYear());

        mClassNameTextView.setText(mClasses.getClassName());
        year_tv.setText(classes.getYear());
    }

    /**
     * 是否被选中, 改变字体颜色
     *
     * @param checked
     */
    public void checked(boolean checked) {
        // Selected rows use the main color and all others the main text color.
        mClassNameTextView.setTextColor(getContext().getResources()
                .getColor(checked ? com.mivatro.uilib.R.color.main_color : com.mivatro.uilib.R.color.text_main));
    }

    public void isLast(boolean islast) {
        // Only the last row shows the bottom divider.
        bottom_line.setVisibility(islast ? View.VISIBLE : View.GONE);
    }

    public void showYear(boolean showYear) {
        // The top line and the year header exclude each other: a row that shows the year header
        // hides the line above it.
        if (showYear) {
            line.setVisibility(View.GONE);
            year_rela.setVisibility(View.VISIBLE);

        } else {
            line.setVisibility(View.VISIBLE);
            year_rela.setVisibility(View.GONE);
        }

    }
}
