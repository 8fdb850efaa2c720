/*
 * Reads media information with Android's player and retriever. Two methods prepare a MediaPlayer,
 * one on a local file descriptor and one on a URL, turn its duration into a minutes:seconds label,
 * and then stop and release the player. A third method grabs a frame from a video as a Bitmap.
 * Failures are logged and yield the label "00:00" or a null bitmap instead of an exception.
 */
package com.syrarel.umooc.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class MediaUtil {
    public static String getAudioDuration(FileInputStream fis) {

        String result = "";
        MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(fis.getFD());
            // prepare blocks until the file is parsed, and getDuration is only valid after that.
            media.prepare();
            int totalTime = media.getDuration();
            // getDuration returns milliseconds: 125000 gives seconds 5 and minutes 2, so the label
            // is 02:05 followed by a double-quote character, and minutes above 99 print with three
            // digits.
            int seconds = totalTime / 1000 % 60;
            int minutes = totalTime / 1000 / 60;
            result += (minutes <= 0 ? "00" : (minutes > 9 ? (minutes + "") : ("0" + minutes)))
                    + ":";
            result += (seconds <= 9 ? ("0" + seconds) : seconds + "") + "\"";
        } catch (IllegalArgumentException e) {
            LogUtil.err(e.getMessage());
            result = "00:00";
        } catch (IllegalStateException e) {
            LogUtil.err(e.getMessage());
            result = "00:00";
        } catch (IOException e) {
            LogUtil.err(e.getMessage());
            result = "00:00";
        } finally {

            // The stream passed in is closed here, so the caller must not reuse it afterwards.
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.err(e.getMessage());
                }
            // stop throws IllegalStateException when the player never got prepared, so it is
            // caught on its own so that release still frees the native player.
            try {
                media.stop();
            } catch (IllegalStateException e) {
                LogUtil.err(e.getMessage());
            }
            media.release();
        }
        return result;
    }


    public static String getRemoteAudioDuration(String remoteURL) {
        String result = "";
        MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(remoteURL);
            // With a remote URL, prepare waits on the network, so the calling thread is blocked
            // until the source is reachable and parsed.
            media.prepare();
            int totalTime = media.getDuration();
            int seconds = totalTime / 1000 % 60;
            int minutes = totalTime / 1000 / 60;
            result += (minutes <= 0 ? "00" : (minutes > 9 ? (minutes + "") : ("0" + minutes)))
                    + ":";
            result += (seconds <= 9 ? ("0" + seconds) : seconds + "") + "\"";
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = "00:00";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = "00:00";
        } catch (IOException e) {
            e.printStackTrace();
            result = "00:00";
        } finally {
            try {
                media.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            media.release();
        }
        return result;
    }


    /**
     * The method is static synchronized, so only one thread at a time extracts a frame.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public synchronized static Bitmap createVideoThumbnail(String url, int width, int height) {
        LogUtil.err("" + url);
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The header-map form of setDataSource, available from API 14, can read network
                // URLs; here it sends no extra headers.
                HashMap headers = new HashMap();
                retriever.setDataSource(url, headers);
            } else {
                retriever.setDataSource(url);
            }
            // Called without a time, getFrameAtTime returns a representative frame chosen by the
            // retriever; bitmap stays null if extraction throws.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // release sits in finally so the native retriever is freed even when extraction
                // fails.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && (bitmap != null)) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
