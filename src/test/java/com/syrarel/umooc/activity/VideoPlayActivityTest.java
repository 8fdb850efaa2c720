/*
 * Checks that VideoPlayActivity gives the media player the URL and start position from its intent.
 * Robolectric's media player shadow gets a provider that records each data source and reports a
 * 60000 ms duration with no preparation delay, and a create listener collects each player so the
 * last one can be inspected.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.media.MediaPlayer;

import com.syrarel.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayActivityTest extends AppTestCase {

    /** The player is set up with the video it is given and starts from the given position. */
    @Test
    public void playsTheGivenVideoFromItsPosition() {
        String url = backend.baseUrl() + "files/course/101/lesson.mp4";
        List<DataSource> sources = new ArrayList<>();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { sources.add(ds); return new ShadowMediaPlayer.MediaInfo(60000, 0); });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        VideoPlayActivity video = launch(VideoPlayActivity.class, new Intent().putExtra(VideoPlayActivity.VIDEO_FILE_PATH_KEY, url).putExtra("position", 3000));
        // Half a second of main-looper time lets prepare and start run. Playback then moves on
        // from 3000 by at most 500 ms, which is why the position must fall in the range 3000 to
        // below 4000.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(DataSource.toDataSource(url), sources.get(0));
        // The most recently created player is the one the activity is using.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.getCurrentPosition() + "", player.getCurrentPosition() >= 3000 && player.getCurrentPosition() < 4000);
        video.finish();
    }
}
