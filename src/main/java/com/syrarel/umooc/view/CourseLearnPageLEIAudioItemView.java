/*
 * Builds one audio item of a course learning page and plays its audio. onSectionItemLayout creates
 * all views in code: an optional direction text, an optional downsampled cover, an optional
 * transcript button, and a control row with a play/pause button, a progress bar and a
 * remaining-time label, keeping references to the controls in fields. startAudioPlaying chooses a
 * source (a cached file from the lesson resource map, a remote URL or a local path), prepares a
 * MediaPlayer asynchronously and starts a one-second Timer that posts to a Handler, which updates
 * the bar and label. stopAudioPlaying tears down the timer, handler and player and keeps the
 * position, so the next start resumes there. The layout must run before either playback method,
 * because both use the control views it stores.
 */
package com.syrarel.umooc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatro.uilib.R;
import com.syrarel.common.view.UToast;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.umooc.courseparse.LessonLEIAudioItem;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.MetrisUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.StyleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CourseLearnPageLEIAudioItemView extends CourseLearnPageItemView {

    /**
     * Lets the owning page react to this item: play-started fires from the player's prepared
     * listener, play-finished fires from stopAudioPlaying only when a player existed, and
     * transcript-clicked fires from the transcript button.
     */
    public interface CourseLearnPageLEIAudioItemViewCallback {
        void onCourseLearnPageLEIAudioItemViewPlayStarted(CourseLearnPageLEIAudioItemView view);

        void onCourseLearnPageLEIAudioItemViewPlayFinished(CourseLearnPageLEIAudioItemView view);

        void onCourseLearnPageLEIAudioItemViewTranscriptClicked(CourseLearnPageLEIAudioItemView view);
    }

    /**
     * Remaining-time label, set to "00:00" at layout and on completion, and updated every second
     * while playing.
     */
    private TextView mAudioPlayControlTextView;
    /**
     * Play/pause button; its image shows pause after the player starts and play after every
     * stopAudioPlaying call.
     */
    private ImageView mAudioPlayControlView;
    /**
     * Progress is scaled to the bar's own max, so the inflated layout's max decides the
     * resolution.
     */
    private ProgressBar mAudioPlayControlBar;
    /**
     * Non-null from the start of startAudioPlaying until release; this field doubles as the "a
     * session exists" flag that makes startAudioPlaying return early.
     */
    private MediaPlayer mAudioPlayer;
    /**
     * Resume point in milliseconds, or -1 for none; stopAudioPlaying stores it, and onPrepared
     * seeks to it and resets it to -1.
     */
    private int mAudioPlayerPosition;
    /**
     * Fires every second on its own thread while a session exists; cancelled and nulled in
     * stopAudioPlaying.
     */
    private Timer mAudioPlayerTimer;
    /**
     * Receives the timer's message 0 and updates the controls; nulled in stopAudioPlaying so a
     * late timer tick finds no handler.
     */
    private Handler mAudioPlayerHandler;
    private CourseLearnPageLEIAudioItemViewCallback mCallback;
    /**
     * True unless the audio is an http(s) URL with no non-null cached path in the lesson resource
     * map; recomputed on each start and used to require a network connection.
     */
    boolean isLocalAudio = true;

    public CourseLearnPageLEIAudioItemView(Context context) {
        super(context);
    }

    public CourseLearnPageLEIAudioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSectionItemLayout() {
        // Builds the whole item from the section item's fields; run once per layout, it adds
        // children without removing earlier ones.
        setOrientation(LinearLayout.VERTICAL);

        LessonLEIAudioItem lessonLEIAudioItem = (LessonLEIAudioItem) getLessonSectionItem();
        // The direction header is added only for a non-null, non-empty direction string.
        if (lessonLEIAudioItem.getDirection() != null && lessonLEIAudioItem.getDirection().length() > 0) {
            TextView headTextViiew = new TextView(mContext);
            headTextViiew.setText(lessonLEIAudioItem.getDirection());
            headTextViiew.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            headTextViiew.setPadding(0, StyleUtil.getLearnPageSpacing(), 0, StyleUtil.getLearnPageSpacing() * 2);
            headTextViiew.setTextColor(StyleUtil.getLearnPageTextColor());
            headTextViiew.setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleUtil.getLearnPageTextSize());
            LinearLayout.LayoutParams headTextViewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            headTextViewParam.setMargins(StyleUtil.getLearnPageMargin(), 0, StyleUtil.getLearnPageMargin(), 0);
            headTextViiew.setLayoutParams(headTextViewParam);
            addView(headTextViiew);
        }

        // Outer container with the secondary colour background; the audio row and control row
        // below are its children.
        LinearLayout lessonLEIAudioViewLayout = new LinearLayout(mContext);
        lessonLEIAudioViewLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lessonLEIAudioViewLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lessonLEIAudioViewLayoutParam.setMargins(0, 0, 0, 0);
        lessonLEIAudioViewLayout.setBackgroundResource(R.color.secondary);
        lessonLEIAudioViewLayout.setLayoutParams(lessonLEIAudioViewLayoutParam);
        addView(lessonLEIAudioViewLayout);

        Bitmap coverBitmap = null;
        // A cover path is decoded only when non-empty; a file whose bounds decode to a height of 0
        // leaves coverBitmap null, so no cover frame is built.
        if (lessonLEIAudioItem.getCover() != null && lessonLEIAudioItem.getCover().length() > 0) {
            BitmapFactory.Options preOption = new BitmapFactory.Options();
            // First pass reads only the image size, without allocating pixels, to choose a sample
            // size.
            preOption.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(lessonLEIAudioItem.getCover(), preOption);
            if (preOption.outHeight > 0) {
                // Downsample the cover by powers of two while it stays at least 180dp tall
                int heightExpected = MetrisUtil.dip2Pixel(mContext, 180);
                int heightActual = preOption.outHeight;
                int scale = 1;
                // Example: if dip2Pixel gives 360 px and the file is 1000 px tall, 500 >= 360
                // halves once (height 500, scale 2), then 250 < 360 stops, so inSampleSize is 2.
                while (heightActual / 2 >= heightExpected) {
                    heightActual = heightActual / 2;
                    scale = scale * 2;
                }

                BitmapFactory.Options postOption = new BitmapFactory.Options();
                postOption.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeFile(lessonLEIAudioItem.getCover(), postOption);
                // The decoded bitmap is recycled right after being passed to
                // ImageUtil.getOutlineBitmap; only that call's result is kept in coverBitmap for
                // the cover view.
                coverBitmap = ImageUtil.getOutlineBitmap(bitmap.getWidth(), bitmap.getHeight(), 1, 0xffcecece, bitmap);
                bitmap.recycle();
            }
        }

        // The two weight-1 spacers on each side of the wrap-content middle column split the spare
        // width equally, centering the cover and transcript button horizontally.
        LinearLayout audioRowLayout = new LinearLayout(mContext);
        audioRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams audioRowLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        audioRowLayout.setLayoutParams(audioRowLayoutParam);
        lessonLEIAudioViewLayout.addView(audioRowLayout);

        TextView spacingLeftView = new TextView(mContext);
        LinearLayout.LayoutParams spacingLeftViewLayoutParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        spacingLeftViewLayoutParam.weight = 1.0f;
        spacingLeftView.setLayoutParams(spacingLeftViewLayoutParam);
        audioRowLayout.addView(spacingLeftView);

        LinearLayout middleAudioViewLayout = new LinearLayout(mContext);
        middleAudioViewLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams middleAudioViewLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        middleAudioViewLayout.setLayoutParams(middleAudioViewLayoutParam);
        audioRowLayout.addView(middleAudioViewLayout);

        TextView spacingRightView = new TextView(mContext);
        LinearLayout.LayoutParams spacingRightViewLayoutParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        spacingRightViewLayoutParam.weight = 1.0f;
        spacingRightView.setLayoutParams(spacingRightViewLayoutParam);
        audioRowLayout.addView(spacingRightView);

        // The cover frame is 200x160 dp: a fixed background image fills it, and the cover is drawn
        // on top, inset by small margins.
        if (coverBitmap != null) {
            FrameLayout topAudioViewLayout = new FrameLayout(mContext);
            LinearLayout.LayoutParams topAudioViewLayoutParam = new LinearLayout.LayoutParams(MetrisUtil.dip2Pixel(mContext, 200), MetrisUtil.dip2Pixel(mContext, 160));
            topAudioViewLayout.setLayoutParams(topAudioViewLayoutParam);
            topAudioViewLayout.setPadding(0, MetrisUtil.dip2Pixel(mContext, 10), 0, MetrisUtil.dip2Pixel(mContext, 5));
            middleAudioViewLayout.addView(topAudioViewLayout);

            ImageView topAudioBackgroundImageView = new ImageView(mContext);
            FrameLayout.LayoutParams topAudioBackgroundImageViewParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            topAudioBackgroundImageView.setLayoutParams(topAudioBackgroundImageViewParam);
            topAudioBackgroundImageView.setBackgroundResource(com.syrarel.dongcai.R.drawable.course_learn_pronunciation_role_speaking_video_background);
            topAudioViewLayout.addView(topAudioBackgroundImageView);

            ImageView topAudioImageView = new ImageView(mContext);
            FrameLayout.LayoutParams videoImageButtonLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoImageButtonLayoutParam.setMargins(3, 6, 3, MetrisUtil.dip2Pixel(mContext, 5) + 5);
            videoImageButtonLayoutParam.gravity = Gravity.CENTER;
            topAudioImageView.setLayoutParams(videoImageButtonLayoutParam);
            topAudioImageView.setBackgroundDrawable(new BitmapDrawable(coverBitmap));
            topAudioViewLayout.addView(topAudioImageView);
        }

        // The transcript button appears only for a non-empty transcript; clicking it just notifies
        // the callback, if one is set.
        if (lessonLEIAudioItem.getTranscript() != null && lessonLEIAudioItem.getTranscript().length() > 0) {
            Button topAudioTranscriptButton = new Button(mContext);
            LinearLayout.LayoutParams topAudioTranscriptButtonParam = new LinearLayout.LayoutParams(MetrisUtil.dip2Pixel(mContext, 200), MetrisUtil.dip2Pixel(mContext, 35));
            topAudioTranscriptButtonParam.gravity = Gravity.CENTER;
            topAudioTranscriptButtonParam.setMargins(0, 30, 0, MetrisUtil.dip2Pixel(mContext, 10));
            topAudioTranscriptButton.setLayoutParams(topAudioTranscriptButtonParam);
            topAudioTranscriptButton.setPadding(0, 0, 0, 0);
            topAudioTranscriptButton.setBackgroundResource(com.syrarel.dongcai.R.drawable.generic_transcript_button_background);
            topAudioTranscriptButton.setText(com.syrarel.dongcai.R.string.course_learn_page_pronunciation_video_transcript);
            topAudioTranscriptButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            topAudioTranscriptButton.setTextColor(0xff888888);
            middleAudioViewLayout.addView(topAudioTranscriptButton);

            topAudioTranscriptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onCourseLearnPageLEIAudioItemViewTranscriptClicked(CourseLearnPageLEIAudioItemView.this);
                    }
                }
            });
        }

        RelativeLayout lessonLEIAudioControlContainer = new RelativeLayout(mContext);
        LinearLayout.LayoutParams lessonLEIAudioControlContainerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Without a cover the control row gets a top margin, so it does not touch the top of the
        // container.
        lessonLEIAudioControlContainerParam.setMargins(StyleUtil.getLearnPageMargin(), coverBitmap != null ? 0 : StyleUtil.getLearnPageMargin(), StyleUtil.getLearnPageMargin(), StyleUtil.getLearnPageSpacing());
        lessonLEIAudioControlContainer.setLayoutParams(lessonLEIAudioControlContainerParam);
        lessonLEIAudioViewLayout.addView(lessonLEIAudioControlContainer);

        ImageView lessonLEIAudioPlayControlView = new ImageView(mContext);
        // The 40 dp play button sits at the left edge of a RelativeLayout; the bar row below
        // overlaps it.
        RelativeLayout.LayoutParams lessonLEIAudioPlayControlViewParam = new RelativeLayout.LayoutParams(MetrisUtil.dip2Pixel(mContext, 40), MetrisUtil.dip2Pixel(mContext, 40));
        lessonLEIAudioPlayControlView.setLayoutParams(lessonLEIAudioPlayControlViewParam);
        lessonLEIAudioPlayControlViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        lessonLEIAudioPlayControlView.setImageResource(com.syrarel.dongcai.R.drawable.course_learn_lei_audio_control_play);
        lessonLEIAudioControlContainer.addView(lessonLEIAudioPlayControlView);

        lessonLEIAudioPlayControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the player's real state: a session that is still preparing reports
                // not playing, so a second tap calls startAudioPlaying, which returns early
                // because the player already exists.
                if (!isAudioPlaying()) {
                    startAudioPlaying();
                } else {
                    stopAudioPlaying();
                }
            }
        });

        mAudioPlayControlView = lessonLEIAudioPlayControlView;

        LinearLayout lessonLEIAudioControlLayout = new LinearLayout(mContext);
        lessonLEIAudioControlLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The bar row is 30 dp tall and vertically centered against the 40 dp button, with 40 dp
        // left padding, so the progress bar starts to the right of the button.
        RelativeLayout.LayoutParams lessonLEIAudioControlLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MetrisUtil.dip2Pixel(mContext, 30));
        lessonLEIAudioControlLayoutParam.setMargins(0, 0, 0, 0);
        lessonLEIAudioControlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        lessonLEIAudioControlLayout.setLayoutParams(lessonLEIAudioControlLayoutParam);
        lessonLEIAudioControlLayout.setBackgroundResource(com.syrarel.dongcai.R.drawable.course_learn_lei_audio_control_background);
        lessonLEIAudioControlLayout.setPadding(MetrisUtil.dip2Pixel(mContext, 40), 0, 0, 0);
        lessonLEIAudioControlContainer.addView(lessonLEIAudioControlLayout);

        // Weight 1 with zero width makes the bar take all width left over by the time label.
        ProgressBar lessonLEIAudioPlayControlBar = (ProgressBar) View.inflate(mContext, com.syrarel.dongcai.R.layout.course_learn_lei_audio_control_bar, null);
        LinearLayout.LayoutParams lessonLEIAudioPlayControlBarParam = new LinearLayout.LayoutParams(0, MetrisUtil.dip2Pixel(mContext, 10));
        lessonLEIAudioPlayControlBarParam.gravity = Gravity.CENTER_VERTICAL;
        lessonLEIAudioPlayControlBarParam.weight = 1.0f;
        lessonLEIAudioPlayControlBarParam.setMargins(StyleUtil.getLearnPageSpacing(), 0, StyleUtil.getLearnPageSpacing(), 0);
        lessonLEIAudioPlayControlBar.setLayoutParams(lessonLEIAudioPlayControlBarParam);
        lessonLEIAudioControlLayout.addView(lessonLEIAudioPlayControlBar);

        mAudioPlayControlBar = lessonLEIAudioPlayControlBar;

        TextView lessonLEIAudioPlayControlTextView = new TextView(mContext);
        LinearLayout.LayoutParams lessonLEIAudioPlayControlTextViewParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lessonLEIAudioPlayControlTextViewParam.gravity = Gravity.CENTER;
        lessonLEIAudioPlayControlTextViewParam.setMargins(0, 0, StyleUtil.getLearnPageMargin(), 0);
        lessonLEIAudioPlayControlTextView.setLayoutParams(lessonLEIAudioPlayControlTextViewParam);
        lessonLEIAudioPlayControlTextView.setTextAppearance(mContext, com.syrarel.dongcai.R.style.GenericTinyDarkGrayTextView);
        lessonLEIAudioPlayControlTextView.setText("00:00");
        lessonLEIAudioControlLayout.addView(lessonLEIAudioPlayControlTextView);

        mAudioPlayControlTextView = lessonLEIAudioPlayControlTextView;

        // The button was added before the bar row, so it would be drawn beneath the row's
        // background; bringing it to the front keeps it visible and clickable.
        lessonLEIAudioControlContainer.bringChildToFront(lessonLEIAudioPlayControlView);

        // No resume point until the first stop during playback.
        mAudioPlayerPosition = -1;
    }

    public void setCourseLearnPageLEIAudioItemViewCallback(CourseLearnPageLEIAudioItemViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns at once if a player exists, so repeated calls never create a second player.
     */
    public void startAudioPlaying() {
        if (mAudioPlayer != null) {
            return;
        }
        FileInputStream fis = null;
        mAudioPlayer = new MediaPlayer();
        LessonLEIAudioItem lessonLEIAudioItem = (LessonLEIAudioItem) getLessonSectionItem();
        isLocalAudio = true;
        // A URL counts as remote unless the resource map holds a non-null local path for it.
        if ((lessonLEIAudioItem.getAudio().startsWith("http://") || lessonLEIAudioItem.getAudio().startsWith("https://"))) {
            if (!mLesson.getLessonResourceMap().containsKey(lessonLEIAudioItem.getAudio()) || mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio()) == null) {
                isLocalAudio = false;
            }
        }
        // Only streaming needs the network; without a connection the new player is released and
        // nulled before anything else happens.
        if (!isLocalAudio && !NetWorkUtil.isNetWorkConnected(mContext)) {
            UToast.makeText((Activity) mContext, com.syrarel.dongcai.R.string.login_error_message_no_connection, Toast.LENGTH_SHORT).show();
            mAudioPlayer.release();
            mAudioPlayer = null;
            return;
        }
        try {
            // Source order: a cached file for a URL, else the URL itself, and a non-URL is opened
            // as a local file path.
            if (lessonLEIAudioItem.getAudio().startsWith("http://") || lessonLEIAudioItem.getAudio().startsWith("https://")) {
                if (mLesson.getLessonResourceMap().containsKey(lessonLEIAudioItem.getAudio()) && mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio()) != null) {
                    // The stream is closed in finally once the data source is set from its file
                    // descriptor.
                    fis = new FileInputStream(mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio()));
                    mAudioPlayer.setDataSource(fis.getFD());
                } else {
                    mAudioPlayer.setDataSource(lessonLEIAudioItem.getAudio());
                }
            } else {
                fis = new FileInputStream(lessonLEIAudioItem.getAudio());
                mAudioPlayer.setDataSource(fis.getFD());
            }

        } catch (FileNotFoundException e) {
            // Every failure branch releases and nulls the player, which skips the preparation
            // block below.
            mAudioPlayer.release();
            mAudioPlayer = null;

            String promptStr = null;

            if (lessonLEIAudioItem.getAudio().startsWith("http://") || lessonLEIAudioItem.getAudio().startsWith("https://")) {

                if (mLesson.getLessonResourceMap().containsKey(lessonLEIAudioItem.getAudio()) && mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio()) != null) {
                    // A broken downloaded copy is deleted and dropped from the resource map
                    String filePath = mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio());

                    // With a valid path the cached file is deleted and reported as broken;
                    // otherwise it is reported as not found. Either way the map entry becomes
                    // null, so the next start streams from the URL, and the lesson status is set
                    // to 7.
                    if (StringUtil.valid(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_file_breakdown);
                    } else {
                        promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_file_not_found);
                    }
                    mLesson.getLessonResourceMap().put(lessonLEIAudioItem.getAudio(), null);
                    mLesson.setStatus(7);

                } else {
                    // A URL with no cached copy failed to load as a stream; the resource map and
                    // lesson status stay untouched.
                    promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_play_file_not_found);
                }

            } else {
                // A local file that cannot be opened is reported as broken and sets the lesson
                // status to 7, but no file is deleted.
                promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_file_breakdown);
                mLesson.setStatus(7);
            }

            UToast.makeText((Activity) mContext, promptStr, Toast.LENGTH_LONG).show();

        } catch (IllegalArgumentException e) {
            // Argument and state errors release the player and only print the trace; no toast is
            // shown.
            mAudioPlayer.release();
            mAudioPlayer = null;
            e.printStackTrace();

        } catch (IllegalStateException e) {
            mAudioPlayer.release();
            mAudioPlayer = null;
            e.printStackTrace();

        } catch (IOException e) {
            // Same handling as FileNotFoundException: a cached copy is deleted and unmapped, the
            // status is set to 7, and a toast names the failure.
            mAudioPlayer.release();
            mAudioPlayer = null;

            String promptStr = null;

            if (lessonLEIAudioItem.getAudio().startsWith("http://") || lessonLEIAudioItem.getAudio().startsWith("https://")) {

                if (mLesson.getLessonResourceMap().containsKey(lessonLEIAudioItem.getAudio()) && mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio()) != null) {
                    String filePath = mLesson.getLessonResourceMap().get(lessonLEIAudioItem.getAudio());

                    if (StringUtil.valid(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_file_breakdown);
                    } else {
                        promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_file_not_found);
                    }
                    mLesson.getLessonResourceMap().put(lessonLEIAudioItem.getAudio(), null);
                    mLesson.setStatus(7);
                } else {
                    promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_play_file_not_found);
                }
            } else {
                promptStr = ResourceUtils.getString(com.syrarel.dongcai.R.string.toast_file_breakdown);
                mLesson.setStatus(7);
            }

            UToast.makeText((Activity) mContext, promptStr, Toast.LENGTH_LONG).show();

        } finally {
            // Runs on every path, including failures, so the file stream never outlives this
            // method.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mAudioPlayer != null) {
            // Preparation is asynchronous; playback begins in onPrepared, not here, and
            // isAudioPlaying stays false until then.
            mAudioPlayer.prepareAsync();
            mAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Nothing starts if the activity is finishing by the time preparation
                    // completes.
                    if (!((Activity) mContext).isFinishing()) {
                        // Resumes from the position saved by the last stopAudioPlaying, then
                        // clears it so a later fresh start plays from the beginning.
                        if (mAudioPlayerPosition >= 0) {
                            mAudioPlayer.seekTo(mAudioPlayerPosition);
                            mAudioPlayerPosition = -1;
                        }

                        mAudioPlayer.start();
                        mAudioPlayControlView.setImageResource(com.syrarel.dongcai.R.drawable.course_learn_lei_audio_control_pause);

                        if (mCallback != null) {
                            mCallback.onCourseLearnPageLEIAudioItemViewPlayStarted(CourseLearnPageLEIAudioItemView.this);
                        }
                    }
                }
            });
            mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Tears the session down first, then resets the position and controls, so the
                    // next start plays from zero.
                    stopAudioPlaying();
                    mAudioPlayerPosition = -1;
                    mAudioPlayControlTextView.setText("00:00");
                    mAudioPlayControlBar.setProgress(0);
                }
            });
            // Period 1000 ms with no initial delay; the handler is created just after scheduling,
            // so early ticks may find it null and are dropped by the guard below.
            mAudioPlayerTimer = new Timer();
            mAudioPlayerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The playing state is checked in handleMessage, on the thread that releases
                    // the player.
                    Handler handler = mAudioPlayerHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }, 0, 1000);
            // The no-argument Handler binds to the looper of the thread calling startAudioPlaying,
            // so handleMessage runs on that thread.
            mAudioPlayerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                        int audioPlayerPosition = mAudioPlayer.getCurrentPosition();
                        int audioPlayerDuration = mAudioPlayer.getDuration();
                        // A duration of 0 or less, for example an unknown stream length, skips the
                        // update and avoids a division by zero.
                        if (audioPlayerDuration > 0) {
                            // Example: max 100, position 30000 ms, duration 120000 ms gives 100 *
                            // 30000 / 120000 = 25.
                            long pos = mAudioPlayControlBar.getMax() * audioPlayerPosition / audioPlayerDuration;
                            mAudioPlayControlBar.setProgress((int) pos);

                            // Shows time remaining, not elapsed: (120000 - 30000) / 1000 = 90 s,
                            // which is 1 minute and 30 seconds and is shown as "01:30".
                            int audioPlayerRemainingTime = (audioPlayerDuration - audioPlayerPosition) / 1000;
                            int audioPlayerRemainingTimeM = audioPlayerRemainingTime / 60;
                            int audioPlayerRemainingTimeS = audioPlayerRemainingTime - audioPlayerRemainingTimeM * 60;
                            mAudioPlayControlTextView.setText(String.format("%02d:%02d", audioPlayerRemainingTimeM, audioPlayerRemainingTimeS));
                        }
                    }
                }
            };
        }
    }

    /**
     * Safe to call with no session: the timer, handler and player are each skipped when null, but
     * the button image is still reset to play.
     */
    public void stopAudioPlaying() {
        if (mAudioPlayerTimer != null) {
            // Cancelling and nulling the timer before the handler stops further ticks, and
            // removing message 0 drops any update already queued.
            mAudioPlayerTimer.cancel();
            mAudioPlayerTimer.purge();
            mAudioPlayerTimer = null;
        }

        if (mAudioPlayerHandler != null) {
            mAudioPlayerHandler.removeMessages(0);
            mAudioPlayerHandler = null;
        }

        if (mAudioPlayer != null) {
            // The position is kept only if audio was actually playing, so stopping during
            // preparation or after completion leaves no resume point.
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayerPosition = mAudioPlayer.getCurrentPosition();
                mAudioPlayer.stop();
            }
            mAudioPlayer.release();
            mAudioPlayer = null;

            // The callback fires only when a player was released, so play-finished follows a real
            // session.
            if (mCallback != null) {
                mCallback.onCourseLearnPageLEIAudioItemViewPlayFinished(this);
            }
        }
        mAudioPlayControlView.setImageResource(com.syrarel.dongcai.R.drawable.course_learn_lei_audio_control_play);
    }

    public boolean isAudioPlaying() {
        // False when no player exists and also while one is still preparing.
        return mAudioPlayer != null ? mAudioPlayer.isPlaying() : false;
    }
}
