/*
 * Compound view that inflates the practice-result layout into itself and fills in a time-used line
 * plus right and wrong count lines. Each constructor chains down to the three-argument one, which
 * inflates the layout and caches the three text views, so every setter can rely on those fields
 * being set. The count setters take ready-made text and hide their line when that text is missing.
 */
package com.syrarel.common.view.course.study;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ViewUtil;

public class PracticeResultView extends LinearLayout {
    private TextView useTime;
    private TextView rightCount;
    private TextView wrongCount;

    public PracticeResultView(Context context) {
        this(context, null);
    }

    public PracticeResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The annotation only tells lint that this LinearLayout constructor needs API 11; the shorter
     * constructors also arrive here, with a null attribute set and defStyle 0.
     */
    @TargetApi(11)
    public PracticeResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Runs once, from the constructor, before any setter can be called.
     */
    private void setupView() {
        ViewUtil.inflate(getContext(), this, R.layout.practice_result_layout);
        useTime = (TextView) findViewById(R.id.use_time);
        rightCount = (TextView) findViewById(R.id.right_count);
        wrongCount = (TextView) findViewById(R.id.wrong_count);
    }

    /**
     * The parameter useTime shadows the field, which is why the TextView is reached through
     * this.useTime; the format string gets the elapsed time first and the limit second, both
     * rendered by TimeUtil.lToSChinese.
     */
    public void setUseTime(long time, long useTime) {
        this.useTime.setText(
                String.format(
                        getContext().getString(R.string.text_practice_limit_time_use_time),
                        TimeUtil.lToSChinese(useTime), TimeUtil.lToSChinese(time)
                )
        );
    }

    public void setRightCountText(String rightCountText) {
        // Null or empty text sets the line to GONE so it takes no space; non-empty text sets it
        // back to VISIBLE, so the same view can show a later result correctly.
        if(TextUtils.isEmpty(rightCountText)) {
            rightCount.setVisibility(GONE);
        } else {
            rightCount.setVisibility(VISIBLE);
            rightCount.setText(rightCountText);
        }
    }

    public void setWrongCountText(String wrongCountText) {
        // Same rule as the right-count line: empty or null hides the line, and any other text
        // shows it.
        if(TextUtils.isEmpty(wrongCountText)) {
            wrongCount.setVisibility(GONE);
        } else {
            wrongCount.setVisibility(VISIBLE);
            wrongCount.setText(wrongCountText);
        }
    }
}
