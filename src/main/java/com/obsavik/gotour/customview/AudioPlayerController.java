/*
 * Plays one streamed audio track at a time inside a given view container, wiring its play and
 * pause buttons, seek bar and time labels to a MediaPlayer. The constructor binds the views and
 * registers this object as the prepare and completion listener. load() resets the player and
 * starts asynchronous preparation; onPrepared() then starts playback unless a pause came first,
 * and sets the seek bar range and total time. While playing, a Runnable on the handler reposts
 * itself every 500 ms to refresh the position, until pause, completion or release() removes it.
 */
package com.obsavik.gotour.customview;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavik.gotour.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Call {@link #release()} to destroy the media player
 */
public class AudioPlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalDurationText;
    private TextView playDurationText;
    private TextView highlightsText;
    /**
     * Track length in milliseconds, set in onPrepared and used as the seek bar maximum and the
     * total time; zero until the first preparation.
     */
    private int duration;
    private ViewGroup container;
    private MediaPlayer mediaPlayer;
    /**
     * When true, onPrepared only fills in duration details and does not start playback; load()
     * clears it, and pause() and the pause button set it.
     */
    private boolean paused;

    /**
     * Created on the constructing thread, so the progress loop runs on that thread's looper; since
     * it touches views, construction belongs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * The container must hold views with the six ids looked up in bindViews, or the casts and
     * later calls fail.
     */
    public AudioPlayerController(ViewGroup container) {
        this.container = container;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        bindViews();
    }

    /**
     * Formats a position in milliseconds as zero-padded minutes and seconds; for example 125000 ms
     * gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
     */
    private void updatePlayDuration(int duration) {
        String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(duration));
        if (minutes.length() < 2) {
            minutes = "0" + minutes;
        }

        long sec = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        String seconds = String.valueOf(sec);
        if (seconds.length() < 2) {
            seconds = "0" + seconds;
        } else if (seconds.length() > 2) {
            seconds += seconds.substring(0, 1);
        }

        playDurationText.setText(minutes + ":" + seconds);
    }

    /**
     * Same formatting as updatePlayDuration, but applied to the stored track length and written
     * into the given label.
     */
    private void showDuration(TextView durationView) {
        String minutes = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(duration));
        if (minutes.length() < 2) {
            minutes = "0" + minutes;
        }

        long sec = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        String seconds = String.valueOf(sec);
        if (seconds.length() < 2) {
            seconds = "0" + seconds;
        } else if (seconds.length() > 2) {
            seconds += seconds.substring(0, 1);
        }

        durationView.setText(minutes + ":" + seconds);
    }

    private void bindViews() {
        playButton = (ImageButton) container.findViewById(R.id.audio_play);
        pauseButton = (ImageButton) container.findViewById(R.id.audio_pause);
        playDurationText = (TextView) container.findViewById(R.id.play_duration_tv);
        highlightsText = (TextView) container.findViewById(R.id.highlights_tv);
        totalDurationText = (TextView) container.findViewById(R.id.total_duration_tv);
        (seekBar = (SeekBar) container.findViewById(R.id.audio_seekbar)).setProgress(0);

        // callbacks
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    /**
     * Runs from progressUpdater and copies the position to the label and the seek bar, whose
     * maximum is also in milliseconds. It reposts itself even when not playing, so the loop stops
     * only when its callbacks are removed.
     */
    private void updateProgress() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int mediaPosition = mediaPlayer.getCurrentPosition();

                updatePlayDuration(mediaPosition);
                seekBar.setProgress(mediaPosition);
            }
        } catch (IllegalStateException e) {
            // player is in an invalid state, ignore
        }

        // update progress every 500ms
        handler.postDelayed(progressUpdater, 500);
    }

    private void showPlayButton() {
        if (playButton != null && pauseButton != null) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    private void showPauseButton() {
        if (playButton != null && pauseButton != null) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Release the media player
     */
    public void release() {
        if (mediaPlayer != null) {
            // Stops the progress loop first so it cannot query the released player.
            handler.removeCallbacks(progressUpdater);

            mediaPlayer.release();
        }
    }

    /**
     * Load the audio to be played/resumed
     */
    public void load(String audioCaption, String audioLink) {
        // With no link nothing changes, and any current track keeps playing.
        if (TextUtils.isEmpty(audioLink)) {
            return;
        }

        // update highlight text
        highlightsText.setText(audioCaption);

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            // Reset returns the player to its idle state, the only state in which a new data
            // source may be set.
            mediaPlayer.reset();
            mediaPlayer.setDataSource("https://cdn.media-host.example/" + audioLink);

            // this will trigger the song to play upon preparedness
            paused = false;
            // Playback continues in onPrepared; if setDataSource throws, this call is skipped and
            // onPrepared never runs for this track.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause the audio's playback
     */
    public void pause() {
        // Setting the flag first also stops a pending preparation from auto-starting playback.
        paused = true;
        showPlayButton();

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    // callback for view's on click listeners
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_play:
                paused = false;
                mediaPlayer.start();
                showPauseButton();
                handler.postDelayed(progressUpdater, 500);
                break;

            case R.id.audio_pause:
                paused = true;
                pause();
                handler.removeCallbacks(progressUpdater);
                break;
        }
    }

    // callback for end of completion
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Pins the bar and label to the full length, because the last 500 ms tick may have landed
        // before the end.
        seekBar.setProgress(duration);
        updatePlayDuration(duration);
        showPlayButton();
        handler.removeCallbacks(progressUpdater);
    }

    // callback for media playback readiness
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!paused) {
            mediaPlayer.start();
            showPauseButton();
            handler.postDelayed(progressUpdater, 500);
        }

        // update track's total duration details
        duration = mediaPlayer.getDuration();
        seekBar.setMax(duration);
        showDuration(totalDurationText);
    }
}
