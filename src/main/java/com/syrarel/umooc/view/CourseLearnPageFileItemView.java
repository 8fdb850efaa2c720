/*
 * A lesson-section row for a file item. onSectionItemLayout inflates the row into this view, shows
 * the item's name and formatted size, and makes the whole row clickable. A click passes the
 * LessonFileItem to the hosting context, but only if that context implements FileCallback.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.LessonFileItem;
import com.syrarel.umooc.interfaces.FileCallback;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.StringUtil;

public class CourseLearnPageFileItemView extends CourseLearnPageItemView
        implements
        OnClickListener {

    private CourseLearnPageFileItemViewCallback callback;

    public CourseLearnPageFileItemView(Context context) {
        super(context);


    }

    public void setCourseLearnPageFileItemViewCallback(
            CourseLearnPageFileItemViewCallback caller) {
        this.callback = caller;
    }

    private TextView file_name;
    private TextView file_size;

    @Override
    protected void onSectionItemLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(
                R.layout.courselearn_page_file_item, this);

        file_name = (TextView) this.findViewById(R.id.file_name);
        file_size = (TextView) this.findViewById(R.id.file_size);
        // The section item is cast directly, so any type other than LessonFileItem throws
        // ClassCastException.
        LessonFileItem item = (LessonFileItem) getLessonSectionItem();
        // When the name is not valid, the layout's default text stays in place.
        if (StringUtil.valid(item.fileName)) {
            file_name.setText(item.fileName);
        }
        // The size is always set and formatted by FileUtil.getFileSize from the raw item size.
        file_size.setText(FileUtil.getFileSize(item.size));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // If the context is not a FileCallback, the click does nothing.
        if (getContext() instanceof FileCallback) {
            ((FileCallback) getContext())
                    .openFile(
                            (LessonFileItem) getLessonSectionItem());
        }

    }

    public interface CourseLearnPageFileItemViewCallback {
        public void onCourseLearnPageFileClick(
                CourseLearnPageFileItemView view);
    }

}
