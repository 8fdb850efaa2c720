/*
 * Tests on a background thread whether recording really works and posts the answer to the main
 * thread. Each start takes a new id from the shared counter. stopCheck and any newer start bump
 * that counter, so an outdated answer is dropped inside the posted runnable instead of reaching
 * the listener. The settings dialog is independent of the check.
 */
package com.syrarel.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.syrarel.dongcai.R;

/**
 * Finds out whether the microphone can really be used: the permission must be granted and an
 * AudioRecord must start recording and deliver data. The answer reaches the listener on the main
 * thread, unless stopCheck came first.
 */
public class RecordAudioPermissionDetect {

    public interface OnPermitRecordListener {
        void isPermit(boolean isPermit);
    }

    private final Context context;
    private OnPermitRecordListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Declared volatile so the main thread reads the latest value written by whichever thread
     * started or stopped a check.
     */
    private volatile int checkId;

    public RecordAudioPermissionDetect(Context context, OnPermitRecordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setOnPermitRecordListener(OnPermitRecordListener listener) {
        this.listener = listener;
    }

    public void startCheckRecordPermission() {
        // For example, two quick starts get ids 1 and 2, and only check 2 reports, even if check 1
        // finishes later.
        final int id = ++checkId;
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread because opening the microphone and AudioRecord.read can
                // block.
                final boolean permit = canRecord();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read at delivery time, so one set after the start still
                        // receives the answer.
                        if (id == checkId && listener != null) {
                            listener.isPermit(permit);
                        }
                    }
                });
            }
        }.start();
    }

    public void stopCheck() {
        // Only invalidates pending answers. A running probe still finishes and releases its
        // recorder.
        checkId++;
    }

    private boolean canRecord() {
        // A null context counts as no permission.
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int rate = 44100;
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format, so a
        // non-positive size means recording is not possible.
        if (size <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // A recorder that could not open the microphone reports an uninitialised state instead
            // of throwing.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            // startRecording reports no failure itself, so the recording state is checked.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // One buffer is read. A negative result is an error code, while zero bytes still
            // counts as permitted.
            return record.read(new byte[size], 0, size) >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every return and exception path, so the microphone is always freed.
            if (record != null) {
                record.release();
            }
        }
    }

    /** Explains why recording is off (message) and offers the app's system settings page. */
    public void showMissingPermissionDialog(final Activity activity, int message) {
        // A missing or finishing activity cannot host the dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.permission_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI opens this app's own details page, where the
                        // permission can be granted.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .show();
    }
}
