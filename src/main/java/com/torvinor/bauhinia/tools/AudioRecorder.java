/*
 * Wraps one MediaRecorder that records the microphone as AMR narrow-band into pathName. The
 * recorder field also serves as the state: non-null means recording. startRecord sets it, and
 * stopRecord releases it and clears it. If anything in startRecord fails, the field is left null,
 * so isRecording reports false.
 */
package com.torvinor.bauhinia.tools;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone as AMR into one file.
 */
public class AudioRecorder {

    private final String pathName;
    private MediaRecorder recorder;

    public AudioRecorder(Context context, String pathName) {
        // The context is not kept; only the path is stored.
        this.pathName = pathName;
    }

    public String getPathName() {
        return pathName;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void startRecord() {
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs these calls in this order (source, format, encoder, output file)
            // before prepare, and throws if they come in another order.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(pathName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("AudioRecorder", "Cannot record", e);
            recorder = null;
        }
    }

    public void stopRecord() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid data was recorded, for example when
                // stopping right after start. It is caught here so that release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("AudioRecorder", "Stopped before any sound", e);
            }
            recorder.release();
            recorder = null;
        }
    }

    public int getMaxAmplitude() {
        // Returns 0 when not recording; otherwise returns the peak amplitude since the previous
        // call, as MediaRecorder reports it.
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }
}
