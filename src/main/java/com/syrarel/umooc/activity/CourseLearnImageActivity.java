/*
 * Shows one image full screen, given as a path or URL string in an intent extra. Names ending in
 * ".gif" are downloaded with HttpUtils into an "images" directory, sized from a decoded bitmap,
 * and handed to a GifView. Other images are loaded by Glide into a ZoomImageView sized to the
 * screen. A GIF download or decode failure switches back to the static view with a placeholder
 * image.
 */
package com.syrarel.umooc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.view.ZoomImageView;
import com.syrarel.umooc.view.gif.GifView;
import com.syrarel.umooc.widget.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CourseLearnImageActivity extends BaseActivity {

    private ZoomImageView mImageView;
    private GifView mGifView;
    private String mImageFile;
    private TitleView title_view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.courselearnimageactivity);

        mImageFile = this.getIntent().getStringExtra(
                "CourseLearnImageActivityImageString");

        mImageView = (ZoomImageView) this.findViewById(R.id.course_learn_image_view);
        mGifView = (GifView) this.findViewById(R.id.gif_view);
        title_view = (TitleView) this.findViewById(R.id.title_view);
        title_view.setBackgroundColor(getResources().getColor(com.mivatro.uilib.R.color
                .blank));
        title_view.setLeftButtonImage(R.drawable.titlebar_return_white);
        title_view.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onLeftButtonClick(View view) {
                CourseLearnImageActivity.this.finish();
            }

            @Override
            public void onRightButtonClick(View view) {

            }

            @Override
            public void onMiddleButtonClick(View view) {

            }
        });
        // Nothing is loaded when StringUtil.valid rejects the extra.
        if (StringUtil.valid(mImageFile)) {
            // The extension test lowercases the string first, so "A.GIF" also takes the GIF path.
            if (mImageFile.toLowerCase().endsWith(".gif")) {
                mImageView.setVisibility(View.GONE);
                mGifView.setVisibility(View.VISIBLE);
                // The saved file is named after the last path segment, lowercased. For example,
                // ".../Pics/Anim.GIF" is stored as "anim.gif", so images sharing a last segment
                // write to the same file.
                String fileName = mImageFile.substring(mImageFile.lastIndexOf("/") + 1, mImageFile.length()).toLowerCase();
                File saveImgPath = this.getImageDir(this);
                File gifSavePath = new File(saveImgPath, fileName);
                displayImage(mImageFile, gifSavePath, mGifView);
            } else {
                DisplayMetrics dm = this.getResources().getDisplayMetrics();
                // The zoom view is given the full display size in pixels before Glide loads into
                // it.
                mImageView.setSize(dm.widthPixels, dm.heightPixels);
                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk,
                // and study_noimg shows until the load finishes.
                Glide.with(this)
                        .load(mImageFile)
                        .fitCenter()
                        .placeholder(R.drawable.study_noimg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mImageView);
            }
        }
    }

    public void displayImage(String url, final File saveFile, final GifView gifView) {
        // The dialog opened here is hidden in both the success and the failure callback.
        showProgressDialog();
        HttpUtils http = new HttpUtils();
        http.download(url,
                saveFile.getAbsolutePath(),
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // loadImage catches exceptions itself, so the dialog is still hidden after
                        // a decode error.
                        loadImage(responseInfo);
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("gif_load", "onFailure========" + msg);
                        mImageView.setVisibility(View.VISIBLE);
                        mGifView.setVisibility(View.GONE);
                        mImageView.setImageResource(R.drawable.study_noimg);
                        hideProgressDialog();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Only the bytes received so far are logged; total is not used.
                        Log.e("gif_load", "onFailure========" + current);
                    }
                });
    }

    /**
     * The file is decoded once only to read its size. The GifView is then laid out at those pixel
     * dimensions, centred, and fed a stream of the same file. Any error, such as a file that
     * cannot be decoded, is logged and the static view returns with a placeholder image.
     */
    public void loadImage(ResponseInfo<File> responseInfo) {
        try {
            Log.e("gif_load", "onSuccess========" + responseInfo.result.getAbsolutePath());
            // decodeFile returns null for a file it cannot decode. The next call on bitmap then
            // throws, which lands in the catch below.
            Bitmap bitmap = BitmapFactory.decodeFile(responseInfo.result.getAbsolutePath());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // The box uses raw bitmap pixels: a 320x240 GIF gets a 320x240 area centred in the
            // parent, whatever the screen density.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(width, height);
            linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mGifView.setLayoutParams(linearParams);
            // The bitmap was only needed for its size. The GifView reads the file again from the
            // stream opened next.
            bitmap.recycle();
            InputStream fis = new FileInputStream(responseInfo.result.getAbsolutePath());
            try {
                mGifView.setGifImage(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            mImageView.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.drawable.study_noimg);
            Log.e("gif_load", e.getMessage());
        }
    }

    public File getFilesDir(Context context, String dir) {
        // When external storage is mounted, the app-specific external directory named by dir is
        // returned. Otherwise the internal files root is returned, without that subdirectory.
        if (isSdCardExist()) {
            return context.getExternalFilesDir(dir);
        } else {
            return context.getFilesDir();
        }
    }

    public File getImageDir(Context context) {
        File file = getFilesDir(context, "images");
        return file;
    }

    public boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including when the static image path was taken and the
        // GifView never received data.
        mGifView.stopDrawThread();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
