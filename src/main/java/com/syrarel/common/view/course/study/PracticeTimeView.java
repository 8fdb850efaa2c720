/*
 * Compound view for the screen shown before a timed practice: it shows the question count and time
 * limit and offers a start button. As in the result view, each constructor chains to the
 * three-argument one, which inflates the layout and caches the two labels and the button. Callers
 * fill the labels through the setters and attach the start action through setOnStartPracticeClick.
 */
package com.syrarel.common.view.course.study;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ViewUtil;

public class PracticeTimeView extends LinearLayout {
    private TextView practiceCount;
    private TextView practiceTime;
    private Button startPracticeButton;

    public PracticeTimeView(Context context) {
        this(context, null);
    }

    public PracticeTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A lint annotation for the API 11 LinearLayout constructor; the other constructors reach it
     * with defStyle 0.
     */
    @TargetApi(11)
    public PracticeTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        ViewUtil.inflate(getContext(), this, R.layout.practice_time_layout);
        practiceCount = (TextView) findViewById(R.id.practice_count);
        practiceTime = (TextView) findViewById(R.id.practice_time);
        startPracticeButton = (Button) findViewById(R.id.start_practice);
    }

    /**
     * The count goes into the text_practice_count_question format string as its single argument.
     */
    public void setPracticeCount(int cnt) {
        practiceCount.setText(String.format(
                getContext().getString(R.string.text_practice_count_question),
                        cnt
                )
        );
    }

    /**
     * The time limit is turned into readable text by TimeUtil.lToSChinese before it fills the
     * text_practice_limit_time format string.
     */
    public void setPracticeTime(long time) {
        practiceTime.setText(String.format(
                getContext().getString(R.string.text_practice_limit_time),
                        TimeUtil.lToSChinese(time)
                )
        );
    }

    /**
     * The listener is handed straight to the button, so passing null removes any earlier click
     * handler.
     */
    public void setOnStartPracticeClick(View.OnClickListener onStartPracticeClick) {
        startPracticeButton.setOnClickListener(onStartPracticeClick);
    }
}
