/*
 * Shows a camera preview and records one MP4 clip into the external cache directory. onResume
 * opens the camera and starts the preview, the button switches between startRecording and
 * stopRecording by whether mRecorder is set, and onPause releases both recorder and camera. The
 * result goes back through LocalUtil's pending promise: the file path and elapsed milliseconds on
 * stop, or a rejection on a camera or recorder error or on back.
 */
package com.selrero.chooseimage.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.selrero.chooseimage.R;
import com.selrero.chooseimage.customutil.LocalUtil;

import java.io.File;

/**
 * Records a video from the camera preview; the record button starts and then stops it. Stopping
 * resolves the pending promise with the file and its duration, leaving rejects it.
 */
public class VideoCameraActivity extends Activity {

    private SurfaceView mPreview;
    private Button mRecord;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera);
        mPreview = (SurfaceView) findViewById(R.id.video_preview);
        mRecord = (Button) findViewById(R.id.video_record);
        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRecorder is non-null only while a recording runs, so it doubles as the
                // recording flag.
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reopened on every resume because onPause releases the camera; a failure here rejects
            // with code error and closes the screen.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            LocalUtil.PromiseReject("error", "camera: " + e.getMessage());
            finish();
        }
    }

    private void startRecording() {
        try {
            mFile = new File(getExternalCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
            // The camera must be unlocked before MediaRecorder.setCamera can take it over.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs its sources set before the output format, and the format before
            // the encoders; reordering these calls makes it throw.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
            // Taken after start so the duration counts only recorded time.
            mStartedAt = SystemClock.elapsedRealtime();
            mRecord.setText(R.string.video_stop);
        } catch (Exception e) {
            LocalUtil.PromiseReject(e);
            finish();
        }
    }

    private void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        // Cleared so that a later onPause does not release it again.
        mRecorder = null;
        WritableMap result = Arguments.createMap();
        result.putString("filePath", mFile.getAbsolutePath());
        // Milliseconds, not seconds: started at 10000 and stopped at 13500 elapsed gives 3500.
        result.putInt("duration", (int) (SystemClock.elapsedRealtime() - mStartedAt));
        LocalUtil.PromiseResolve(result);
        finish();
    }

    @Override
    public void onBackPressed() {
        LocalUtil.PromiseReject("cancel", "录制已取消");
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
