/*
 * Shows a download's state with a circular progress view, an action image and a waiting label.
 * Each state setter switches which of the three is visible and records a status code: 2 while
 * downloading, 3 when paused and 4 when waiting. isDownload reports true only for code 2. Only the
 * action image receives the pause/resume click listener.
 */
package com.syrarel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.widget.AnimationProgressView;

/**
 * 可处理下载状态的按钮
 */
public class DownloadButton extends RelativeLayout {

    private AnimationProgressView mProgressView;
    private ImageView mDownloadImg;
    private TextView mDownloadWait;
    private Context mContext;
    /**
     * Starts at 0 before any state setter runs, so isDownload is false until a download starts.
     */
    private int status;

    public DownloadButton(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup();
    }

    private void setup() {
        // Inflates into this layout before the finds below, which look up the child views by id.
        ViewUtil.inflate(mContext, this, R.layout.downloadbutton_layout);
        mProgressView = (AnimationProgressView) findViewById(R.id.downloadprogress);
        mDownloadImg = findViewById(R.id.download_img);
        mDownloadWait = findViewById(R.id.download_wait);
    }

    public void setProgress(int progress) {
        mProgressView.setProgress(progress);
    }

    public void showDownloadImage(boolean show) {
        mDownloadImg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDownloadImage() {
        mDownloadImg.setImageResource(R.drawable.cloud);
    }

    public void startDownload() {
        mDownloadWait.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        mDownloadImg.setVisibility(View.VISIBLE);
        mProgressView.setCricleProgressColor(getResources().getColor(com.mivatro.uilib.R.color.secondary));
        // Shows the image used while downloading in the action slot, in place of the arrow set by
        // pauseDownload.
        mDownloadImg.setImageResource(R.drawable.download_break);
        status = 2;
    }

    public void startDownloadPage() {
        mDownloadWait.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        // INVISIBLE hides the action image but keeps its space in the layout, unlike GONE in
        // setDownloadWait.
        mDownloadImg.setVisibility(View.INVISIBLE);
        mProgressView.setCricleProgressColor(getResources().getColor(com.mivatro.uilib.R.color.secondary));
        status = 2;
    }

    /**
     * Leaves the progress view as it is and only swaps the image to the arrow, so the current
     * progress stays on screen while paused.
     */
    public void pauseDownload() {
        mDownloadWait.setVisibility(View.GONE);
        mDownloadImg.setImageResource(R.drawable.arrowdown);
        status = 3;
    }

    public void setDownloadWait() {
        mProgressView.setVisibility(View.GONE);
        mDownloadImg.setVisibility(View.GONE);
        mDownloadWait.setVisibility(View.VISIBLE);
        // Waiting hides both the progress view and the image, leaving only the label.
        status = 4;
    }

    public void setOnDownloadClick(OnClickListener onDownloadClick) {
    }

    public void setOnPauseAndResumeListener(OnClickListener onDownloadClick) {
        mDownloadImg.setOnClickListener(onDownloadClick);
    }

    public void setProgressBackGound(int id) {
        mProgressView.setBackgroundResource(id);
    }

    public boolean isDownload() {
        return status == 2;
    }
}
