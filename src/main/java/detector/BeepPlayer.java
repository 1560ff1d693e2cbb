/*
 * Turns field-strength samples into beeps. onSample checks the sound setting, beepIfLoud compares
 * the sample with the stored threshold and the focus flag, beepIfDue spaces beeps by a gap that
 * shrinks as the field grows, and playBeep plays the loaded sample through a SoundPool at the
 * music stream's current volume, with a pitch that rises with strength. Audio focus is tracked in
 * two flags: hasFocus is set by requestFocus and by focus callbacks, and requestingFocus blocks
 * repeat requests until abandonFocus clears it. loadSound swaps the sample when the chosen sound
 * changes.
 */
package detector;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bribetia.withsound2021.R;

public class BeepPlayer implements AudioManager.OnAudioFocusChangeListener {
    private final Activity activity;
    private final android.media.AudioManager audioManager;
    private float volumeRatio;
    private boolean loaded;
    private long lastBeepTime;
    private float maxVolume;
    private float currentVolume;
    private boolean hasFocus;
    private boolean requestingFocus;
    private int soundId;
    private final SoundPool soundPool;

    /**
     * Each constant carries the raw resource that loadSound passes to SoundPool.load, and
     * SettingsStore.getBeepResId returns the chosen one.
     */
    public enum BeepSound {
        BEEP(R.raw.beep), BEEP_2(R.raw.beep2), CHINA_BEEP_SHORT(R.raw.china_beep_short), SPRING_BEEP(R.raw.spring_beep), UFO_BEEP(R.raw.ufo_beep);

        public final int resId;

        BeepSound(int resId) {
            this.resId = resId;
        }
    }

    BeepPlayer(Activity activity) {
        this.activity = activity;
        audioManager = (android.media.AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        requestFocus();

        soundPool =  new SoundPool.Builder()
            .setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build())
            .setMaxStreams(15)
            .build();
        // Routing the volume keys to the music stream matters because playBeep scales every beep
        // by that stream's current volume.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        loadSound();
    }

    /**
     * The argument is already log10 of the field. Pitch is that value minus 0.7, clamped to
     * 0.5–2.0, so a field of 100 gives log 2 and pitch 1.3. Volume is the current music volume
     * over its maximum, so 7 of 15 plays at about 0.47 on both channels. Nothing plays until the
     * load callback has set loaded.
     */
    private void playBeep(double loudness) {
        if (loaded) {
            float pitch = Math.min(Math.max((float) (loudness - 0.7f), 0.5f), 2.0f);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeRatio = currentVolume / maxVolume;
            soundPool.play(soundId, volumeRatio, volumeRatio, 1, 0, pitch);
        }
    }

    private void beepIfLoud(float loudness) {
        if ((loudness > SettingsStore.getInstance().getBeepThreshold()) && hasFocus) {
            beepIfDue(loudness);
        }
    }

    /**
     * The minimum gap is (3.2 − log10(loudness)) × 350 ms. A field of 55 (the default threshold)
     * needs about 509 ms, 100 needs 420 ms and 1000 needs 70 ms. A sample that arrives too early
     * only renews the focus request.
     */
    private void beepIfDue(float loudness) {
        double log = Math.log10(loudness);
        long gap = System.currentTimeMillis() - lastBeepTime;
        if (gap > (3.2f - log) * 350) {
            lastBeepTime = System.currentTimeMillis();
            playBeep(log);
        } else {
            requestFocus();
        }
    }

    private void requestFocus() {
        if (!requestingFocus) {
            requestingFocus = true;
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasFocus = true;
            }
        }
    }

    void abandonFocus() {
        requestingFocus = false;
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Any focus request still open, whether from this call or the constructor, is abandoned at the
     * end of the sample. That also clears requestingFocus, so a later requestFocus can ask again.
     */
    public void onSample(float loudness) {
        if (SettingsStore.getInstance().isSoundEnabled()) {
            beepIfLoud(loudness);
        }

        if (requestingFocus) {
            abandonFocus();
        }
    }

    /**
     * Gives up audio focus and frees the sound pool when the detector screen is torn down.
     */
    public void release() {
        abandonFocus();
        soundPool.release();
    }

    public void loadSound() {
        int resId = SettingsStore.getInstance().getBeepResId();
        if (soundId != resId) {
            // The previous sample is unloaded only when one was loaded, which means a nonzero id.
            if (soundId != 0) {
                soundPool.unload(soundId);
            }

            // loaded stays false until the completion callback runs, and that listener is set
            // before load is called.
            loaded = false;
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loaded = true;
                }
            });
            soundId = soundPool.load(activity, resId, 1);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any change other than a full gain, including a transient loss, mutes beeps until focus
        // is gained again.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            hasFocus = true;
        } else {
            hasFocus = false;
        }
    }
}
