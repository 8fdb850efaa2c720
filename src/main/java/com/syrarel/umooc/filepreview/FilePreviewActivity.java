/*
 * Screen for one file described by a DownloadModel from the launching intent, letting the user
 * download it or open the local copy. The button's label decides which of the two a tap does. A
 * download in progress is held by DownloadManager under the file's URL, so a new instance of this
 * screen finds it and reattaches its callback. On destroy the callback is swapped for one that
 * holds no views, and the progress view's cancel resets the screen to its download state.
 */
package com.syrarel.umooc.filepreview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrarel.core.DownloadManager;
import com.syrarel.core.Downloader;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.model.db.DownloadModel;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.FileUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.view.GenericHeaderView;
import com.syrarel.umooc.widget.DownloadProgressView;
import com.syrarel.umooc.widget.MyDialog;

public class FilePreviewActivity extends BaseActivity{
    /**
     * Intent extra keys: a serializable DownloadModel and the name shown as both header title and
     * body text.
     */
    public static final String FILE_DOWNLOAD_MODEL = "file";
    public static final String FILE_NAME = "filename";
    private GenericHeaderView genericHeaderView;
    private TextView fileNameTextView;
    private DownloadProgressView downloadProgressView;
    private DownloadModel downloadModel;
    /**
     * Null until one is found in DownloadManager by URL or created by download(); onClick and
     * onDestroy use whichever was set last.
     */
    private Downloader downloader;
    private Button downloadPreButton;
    /**
     * Shown after a successful download only when the URL is not a Word file.
     */
    private View tsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        // initView must run first, because initVariables writes into the views it finds.
        initView();
        initVariables();
    }

    @Override
    protected void onDestroy() {
        // The downloader outlives this screen, so it is left with a callback that holds no views.
        if(downloader != null) downloader.setRequestCallBack(DETACHED_CALLBACK);
        super.onDestroy();
    }

    private void initView(){
        genericHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
        genericHeaderView.showBackButton();
        fileNameTextView = (TextView) findViewById(R.id.file_name_textview);
        downloadProgressView = (DownloadProgressView)findViewById(R.id.download_progressview);
        // The activity itself is the cancel listener; its onClick override below resets the
        // screen.
        downloadProgressView.setCancelDownloadListener(this);
        downloadPreButton = (Button) findViewById(R.id.download_pre_button);
        tsView = findViewById(R.id.ts_layout);
    }
    private void initVariables(){
        // Callers must supply this extra, since the status check below dereferences it.
        downloadModel = (DownloadModel) getIntent().getSerializableExtra(FILE_DOWNLOAD_MODEL);
        String filename = getIntent().getStringExtra(FILE_NAME);

        genericHeaderView.setTitle(filename);
        fileNameTextView.setText(filename);

        // status 1: already downloaded
        if(downloadModel.status == 1) downloadSuccess();


        // Reopening the screen while a download runs finds the same Downloader here, so progress
        // shows on the new views.
        downloader = DownloadManager.downloadManager().downloader(downloadModel.downloadUrl);
        if(downloader != null){
            // Replaces any earlier callback so results reach this instance's views.
            downloader.setRequestCallBack(requestCallBack);
            showDownloadingView();
        }

    }
    /**
     * Success shows the local path and switches to the open state; failure only restores the
     * button, whose label is still the download text, so a tap retries.
     */
    private RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            showMsg(String.format(getResources().getString(R.string.text_file_downloaded_local_path), downloadModel.localFile), 0);
            downloadSuccess();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            hiddenDownloadingView();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            downloadProgressView.setDownloadSize(current, total);
        }
    };

    /**
     * Static and empty, so a download that outlives the screen keeps no reference to it; onLoading
     * is not overridden, leaving the base class behaviour.
     */
    private static final RequestCallBack DETACHED_CALLBACK = new RequestCallBack() {
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }
    };

    private void download(){
        showDownloadingView();
        // A fresh Downloader is made on each call; the manager gets it together with this screen's
        // callback.
        downloader = new Downloader(downloadModel);
        DownloadManager.downloadManager().addDownloader(downloader, requestCallBack);
    }

    public void downloadOrPreview(View v){
        // The label selects the mode: after downloadSuccess it reads text_open_with_other_app, so
        // the comparison fails and a tap opens the local file instead.
        if(downloadPreButton.getText().equals(getResources().getString(R.string.operation_download))){
            if(NetWorkUtil.isNetWorkConnected(getBaseContext()) == false){

                DialogUtil.showSingleDialog(FilePreviewActivity.this, getResources().getString(R.string.login_error_message_no_connection));
            }else {

                // On Wi-Fi the download starts at once; on any other connection the user must
                // confirm in a dialog.
                if(NetWorkUtil.isWifiConnected(getApplication())){
                    download();
                }else{
                    final MyDialog dialog = getDialog();
                    // The dialog's content view is hidden, and its forward_* text views are reused
                    // as message, cancel and confirm.
                    dialog.findViewById(R.id.content).setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.forward_name)).setText(R.string.hint_no_connect_wifi_ask_download);

                    TextView cancelTextView = (TextView) dialog.findViewById(R.id.forward_cancel);
                    cancelTextView.setText(com.mivatro.uilib.R.string.cancel);
                    cancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    TextView okTextView = (TextView) dialog.findViewById(R.id.forward_confirm);
                    okTextView.setText(R.string.operation_download);
                    okTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            download();
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
            }
        }else{
            // openFile may return null, in which case the tap does nothing.
            Intent intent = FileUtil.openFile(downloadModel.localFile);
            if(intent != null) startActivity(intent);
        }
    }

    /**
     * Reached both from initVariables when status is 1 and from the success callback.
     */
    public void downloadSuccess(){
        hiddenDownloadingView();
        downloadPreButton.setText(R.string.text_open_with_other_app);
        if(FileUtil.isWordFile(downloadModel.downloadUrl) == false){
            showTsView(true);
        }
    }

    public void hiddenDownloadingView(){
        downloadPreButton.setVisibility(View.VISIBLE);
        downloadProgressView.setVisibility(View.GONE);
    }
    public void showDownloadingView(){
        downloadPreButton.setVisibility(View.GONE);
        downloadProgressView.setVisibility(View.VISIBLE);
    }

    public void showTsView(boolean show){
        if(show){
            tsView.setVisibility(View.VISIBLE);
        }else
            tsView.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        // After the base handling, the screen returns to its download state: progress hidden,
        // downloader removed from the manager, label reset so the next tap downloads again.
        super.onClick(v);
        downloadProgressView.setVisibility(View.GONE);
        downloadPreButton.setVisibility(View.VISIBLE);
        DownloadManager.downloadManager().removeDownloader(downloader);
        downloadPreButton.setText(R.string.operation_download);
    }
}
