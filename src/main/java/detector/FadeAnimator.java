/*
 * Pulses the alpha of registered ImageViews on the main thread through one shared instance. Alpha
 * moves by 0.025 every 80 ms and reverses at 0 and 1, so a full fade in or out takes 40 steps,
 * about 3.2 s. addView starts the loop when it is idle. Once the list is empty, the next tick
 * stops rescheduling and clears running, and a later addView starts it again.
 */
package detector;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FadeAnimator {
    private static final FadeAnimator instance = new FadeAnimator();
    private float alpha;
    private float alphaStep = 1f;
    private Handler handler;
    private boolean running;
    private final List<ImageView> views = new ArrayList<>();
    private final Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            int viewCount = views.size();
            if (viewCount > 0) {
                running = true;
                stepFade(viewCount);
                scheduleStep();
            } else {
                running = false;
            }
        }
    };

    private FadeAnimator() {
    }

    public static FadeAnimator getInstance() {
        return instance;
    }

    private void stepFade(int viewCount) {
        alpha += 0.025f * alphaStep;
        if (alpha >= 1f || alpha <= 0f) {
            alphaStep *= -1;
        }

        for (int i = 0; i < viewCount; i++) {
            views.get(i).setAlpha(alpha);
        }
    }

    private void scheduleStep() {
        handler.postDelayed(fadeTask, 80);
    }

    public void addView(ImageView iv) {
        // The handler is made lazily on the main looper so that setAlpha runs on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (!views.contains(iv)) {
            views.add(iv);
        }
        if (!running) {
            running = true;
            scheduleStep();
        }
    }

    public void removeView(ImageView iv) {
        views.remove(iv);
    }
}
