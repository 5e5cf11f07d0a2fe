/*
 * Holds at most one MediaRecorder and one MediaPlayer at a time. Each start first stops and
 * releases the previous one, and every stop releases it and sets the field to null, so the other
 * methods can test for null. The listener is told only about playback; recording failures come
 * back as exceptions from startRecording.
 */
package com.norterix.Ebox;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note into a file (MediaRecorder) and plays one back (MediaPlayer), telling its
 * listener when playing starts, completes or fails.
 */
public class RecorderController {
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String recordPath;
    private RecorderListener listener;

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Throws when the microphone cannot be had (e.g. the permission is missing).
     */
    public void startRecording(String path) throws IOException {
        // Releases any recorder still running before a new one replaces the field.
        stopRecording();
        recordPath = path;
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // The failed recorder is released and the field cleared before the exception goes back
            // to the caller.
            recorder.release();
            recorder = null;
            throw e;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was written
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops recording and drops what was recorded.
     */
    public void cancelRecording() {
        stopRecording();
        if (recordPath != null) {
            // Deletes the file of the most recent startRecording, even if that call failed.
            new File(recordPath).delete();
        }
    }

    /**
     * The loudness since the last call, 0 to 99.
     */
    public int getAmplitude() {
        // getMaxAmplitude reports the peak since its last call, 0 to 32767, so 16384 gives 50 and
        // 32767 gives 99.
        return recorder == null ? 0 : recorder.getMaxAmplitude() * 100 / 32768;
    }

    public void play(String path) {
        stopPlaying();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                listener.onPlayComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlaying();
                listener.onPlayError();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stopPlaying();
            listener.onPlayError();
            return;
        }
        // Reached only when prepare and start succeeded.
        listener.onPlayStart();
    }

    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The length of the note playing, in whole seconds.
     */
    public int getDuration() {
        // Milliseconds cut to whole seconds: 2500 gives 2.
        return player == null ? 0 : player.getDuration() / 1000;
    }

    public interface RecorderListener {
        void onPlayStart();

        void onPlayComplete();

        void onPlayError();
    }
}
