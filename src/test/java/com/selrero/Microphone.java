package com.selrero;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The device's microphone (Robolectric's recorder hears nothing): it hears sound at {@link #level}
 * (0 to 32767), and a voice recording writes the clip it heard into its file.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** Bytes of an AMR-NB frame by its type (header byte included); 20 ms each. */
    private static final int[] FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Returned unchanged by getMaxAmplitude; the range is not checked.
     */
    public static int level;
    private static String heard;

    /** From now on the microphone hears this clip, at this level. */
    public static void hear(String clip, int level) {
        heard = clip;
        Microphone.level = level;
    }

    /** How long the device plays the source: an AMR file as long as its frames last; others it can't play. */
    public static ShadowMediaPlayer.MediaInfo amr(DataSource source) {
        try {
            // Reads the file named by the source's private dataSource field. Any failure,
            // including a source that is no file, gives null.
            byte[] amr = Files.readAllBytes(Paths.get(ReflectionHelpers.<String>getField(source, "dataSource")));
            if (!new String(amr, 0, Math.min(6, amr.length)).equals("#!AMR\n")) {
                return null;
            }
            int frames = 0;
            // Each frame's header byte holds its type in bits 3 to 6, and FRAME gives that frame's
            // full length. A header of 0x3C is type 7, so the next frame starts 32 bytes on. A
            // cut-off last frame still counts.
            for (int at = 6; at < amr.length; at += FRAME[(amr[at] >> 3) & 15]) {
                frames++;
            }
            // 20 ms a frame: 50 frames give 1000 ms.
            return new ShadowMediaPlayer.MediaInfo(frames * 20, 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // Only MIC recordings get the clip. It overwrites whatever is at the output path, and a
        // failed copy makes stop throw.
        if (heard != null && getAudioSource() == MediaRecorder.AudioSource.MIC) {
            try {
                Files.copy(Paths.get(heard), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
