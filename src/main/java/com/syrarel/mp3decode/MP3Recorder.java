/*
 * start launches a worker thread that waits for any earlier worker to end and then runs record.
 * record opens the microphone, reads PCM buffers in a loop, reports each buffer's volume, encodes
 * it and appends the MP3 bytes to the file. This continues until stop clears isRecording or a
 * newer worker replaces this one. isRecording and worker are shared between caller and worker.
 * finish clears the flag only when the current worker calls it, so an old thread ending late
 * cannot end a newer recording.
 */
package com.syrarel.mp3decode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records mono 16-bit PCM from the microphone and encodes it to an MP3 file with jump3r's LAME
 * encoder, on a worker thread. The handler gets 1 on start, 5 with the volume in arg1 for every
 * buffer, 2 when the file is complete, and -1 (file error), -3 (microphone unavailable) or -4
 * (reading failed) on errors.
 */
public class MP3Recorder {
    public static final int MSG_REC_STARTED = 1;
    public static final int MSG_REC_STOPPED = 2;
    public static final int MSG_VOLUME = 5;
    public static final int MSG_ERROR_FILE = -1;
    public static final int MSG_ERROR_AUDIO_RECORD = -3;
    public static final int MSG_ERROR_AUDIO_READ = -4;

    private final String filePath;
    private final int sampleRate;
    /**
     * Set by start and cleared by stop, or by finish when the current worker ends; the loop polls
     * it between reads.
     */
    private volatile boolean isRecording;
    /**
     * Always the newest worker; an older thread that finds itself replaced leaves its loop.
     */
    private volatile Thread worker;
    private Handler handler;

    public MP3Recorder(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Synchronized with finish, so the flag check, the flag set and the worker swap happen as one
     * step. A call made while recording is ignored.
     */
    public synchronized void start() {
        if (isRecording) {
            return;
        }
        isRecording = true;
        // Joining the previous worker keeps two threads from holding the microphone or writing the
        // same file at once. After a quick start, stop, start, the second thread waits until the
        // first has flushed and closed the file.
        final Thread previous = worker;
        worker = new Thread() {
            @Override
            public void run() {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // Interrupted while waiting: nothing has been opened yet, so only the flag
                        // is reset.
                        finish();
                        return;
                    }
                }
                record();
            }
        };
        worker.start();
    }

    private synchronized void finish() {
        if (worker == Thread.currentThread()) {
            isRecording = false;
        }
    }

    /**
     * Not synchronized: it only flips the flag, and the worker notices at its next loop check,
     * after the read in progress returns.
     */
    public void stop() {
        isRecording = false;
    }

    private void record() {
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        // getMinBufferSize returns a negative error code for unsupported parameters, and that case
        // is reported as -3.
        if (minBuffer > 0) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            fail(audioRecord, MSG_ERROR_AUDIO_RECORD);
            return;
        }
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1,
                true, false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // Buffer sizes come from the encoder, so every read fits one encodeBuffer call.
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        FileOutputStream out = null;
        int error = 0;
        try {
            out = new FileOutputStream(filePath);
            audioRecord.startRecording();
            // startRecording does not throw when it cannot start; this state check turns that case
            // into -3 and skips the loop.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                error = MSG_ERROR_AUDIO_RECORD;
            } else {
                send(MSG_REC_STARTED, 0);
            }
            // The loop also leaves when another thread has become the worker, so a replaced thread
            // stops reading at once.
            while (error == 0 && isRecording && worker == Thread.currentThread()) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    error = MSG_ERROR_AUDIO_READ;
                } else if (read > 0) {
                    send(MSG_VOLUME, volume(pcm, read));
                    int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
                    out.write(mp3, 0, encoded);
                }
            }
            // Flushes the encoder's buffered frames. This also runs after an audio error, which
            // still ends in fail below.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException e) {
            e.printStackTrace();
            error = MSG_ERROR_FILE;
        } finally {
            encoder.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On any error the recorder is released without stop(), and the error code is sent instead
        // of 2.
        if (error != 0) {
            fail(audioRecord, error);
            return;
        }
        audioRecord.stop();
        audioRecord.release();
        // finish runs before the message, so when this is still the current worker, isRecording()
        // is already false by the time 2 is sent.
        finish();
        send(MSG_REC_STOPPED, 0);
    }

    private void fail(AudioRecord audioRecord, int what) {
        if (audioRecord != null) {
            audioRecord.release();
        }
        finish();
        send(what, 0);
    }

    /** Loudness of little-endian 16-bit samples in decibels (0 for silence). */
    private static int volume(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // The low byte is masked to 0..255 and the high byte is shifted with its sign kept:
            // bytes 0x38, 0xFF give -200.
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            // A square is at most 32768² = 2^30, so the int product cannot overflow.
            sum += sample * sample;
        }
        // This is the mean power over length/2 samples, and an odd trailing byte is ignored.
        // Math.max avoids dividing by zero for a one-byte read.
        double mean = sum / Math.max(1, length / 2);
        // 10·log10 of the mean power: samples of ±100 give 10000, which reports 40, and full scale
        // reports about 90. A mean of 1 or less reports 0.
        return mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
    }

    private void send(int what, int arg1) {
        if (handler != null) {
            // With a null handler the message is dropped; arg2 is always 0.
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }
}
