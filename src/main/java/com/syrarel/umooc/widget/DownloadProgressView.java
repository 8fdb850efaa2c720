/*
 * Shows the progress of a download as a compound view with a cancel button, a progress bar and a
 * text label, all inflated from one layout. Both constructors inflate and look up the child views
 * first, so the setters can be called right after construction. setDownloadSize writes both byte
 * counts into the label and, when the total is known, derives the bar's percentage from them.
 */
package com.syrarel.umooc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.ViewUtil;

public class DownloadProgressView extends LinearLayout {

    private Button cancelButton;
    private ProgressBar downloadProgressBar;
    private TextView downloadProgressTextView;

    public DownloadProgressView(Context context) {
        super(context);
        initView();
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The child lookups only find views once the layout has been inflated into this view, so
     * inflation must come first.
     */
    private void initView() {
        ViewUtil.inflate(getContext(), this, R.layout.sample_download_progress_view);
        cancelButton = (Button) findViewById(R.id.download_cancel_button);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progressBar);
        downloadProgressTextView = (TextView) findViewById(R.id.download_progress_textview);
    }

    public void setCancelDownloadListener(OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    public void setDownloadProgress(int progress) {
        downloadProgressBar.setProgress(progress);
    }

    public void setDownloadSize(long downloadSize, long totalSize) {
        String downloadSizeString = FileUtil.getFileSize(downloadSize);
        String totalSizeString = FileUtil.getFileSize(totalSize);
        downloadProgressTextView.setText(String.format(ResourceUtils.getString(R.string.text_downloading_format), downloadSizeString, totalSizeString));
        // A total of zero or less leaves the bar where it was and avoids dividing by zero.
        if (totalSize > 0) {
            // Doubles avoid integer division; for example, 512 of 2048 bytes gives 0.25 * 100 =
            // 25, and the cast drops any fraction.
            int process = (int) ((double) downloadSize / (double) totalSize * 100);
            setDownloadProgress(process);
        }
    }
}
