/*
 * Draws a round gauge onto a SurfaceView from a background thread. The first surfaceChanged
 * shrinks the surface to a square 75% of the width; the second call, at the matching size, loads
 * and scales the themed bitmaps, builds the paints and starts DrawThread. Each frame draws the
 * background, rotates the dial, writes the numeric reading and sweeps a colored arc over a dashed
 * track, all from the five-sample average that addSample feeds. surfaceCreated must run first
 * because its textPaint is the base of the other paints. surfaceDestroyed stops and joins the
 * thread, and stop makes the next surfaceChanged size the surface again.
 */
package detector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.bribetia.withsound2021.R;

class GaugeRenderer implements SurfaceHolder.Callback {
    private static final int accentColor = Color.argb(255, 255, 169, 0);
    /**
     * This field is static, so it is shared by all instances, and stop resets it to 0.
     */
    private static int canvasSize;
    private RectF arcBounds;
    private Path arcPath;
    private Bitmap background;
    private Bitmap dial;
    private final Matrix dialMatrix = new Matrix();
    private double drift;
    private BitmapFactory.Options decodeOptions;
    /**
     * running is set on the UI thread in the surface callbacks and read in the DrawThread loop,
     * which is why it is volatile.
     */
    private volatile boolean running;
    private DrawThread drawThread;
    private final MovingAverage filter = new MovingAverage();
    private float frameTime;
    private int direction = 1;
    private long lastFrameTime;
    private Paint needlePaint;
    private boolean sized;
    private float scale;
    private int tickOffset = 0;
    private Paint tickPaint;
    private int textX;
    private int textY;
    /**
     * This is the canvas DrawThread locked for the current frame. drawNeedle and drawReading draw
     * on this field rather than on a parameter.
     */
    private Canvas canvas;
    private Paint textPaint;
    private final Context context;

    public GaugeRenderer(Context context) {
        this.context = context;
    }

    /**
     * The angle is 52 × log base 6 of (max(6, loudness) / 10). A field of 60 gives 52°, the floor
     * of 6 gives about −14.8° and the 999 cap gives about 133.6°. Above 250 a drift is added that
     * grows by ratio × frame time on each frame and turns back once it passes ±2°. At 300 the
     * ratio is 30, so a 0.05 s frame moves the needle 1.5°.
     */
    private float computeAngle(float loudness) {
        float loudnessMoved = Math.max(6.0f, loudness);
        float ratio = loudnessMoved / 10.0f;
        double angle = Math.log(ratio) / Math.log(6.0d);
        double baseAngle = angle * 52.0d;
        if (loudnessMoved > 250.0f) {
            // Wobble the needle back and forth for very strong fields
            drift += direction * ratio * frameTime;
            if (this.drift > 2.0d || this.drift < -2.0d) {
                direction = (int) (Math.signum(this.drift) * -1.0d);
            }
            baseAngle += this.drift;
        }
        return (float) baseAngle;
    }

    private void updateNeedleColor() {
        // Green falls from 255 as the average grows and is clamped at 0. An average of 100 draws
        // orange (255, 155, 0), and 255 or more draws pure red.
        int rawGreen = (int) (255.0f - filter.getAverage());
        int green;
        if (rawGreen < 0) {
            green = 0;
        } else {
            green = rawGreen;
        }
        needlePaint.setColor(Color.argb(255, 255, green, 0));
    }

    private void drawBackground(Canvas canvas, Bitmap bitmap) {
        // The bitmap is centered on the square canvas. When no bitmap was decoded for the theme,
        // the canvas is filled with black instead.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, (canvasSize - bitmap.getWidth()) / 2, (canvasSize - bitmap.getHeight()) / 2, null);
            return;
        }
        canvas.drawColor(Color.BLACK);
    }

    private void drawDial(Canvas canvas, Bitmap bitmap, float angle) {
        if (bitmap != null) {
            // The dial is moved so its center sits at the origin, rotated by angle − 90°, then
            // placed at the horizontal center and 47.2% down, which is the same center as the arc
            // bounds.
            dialMatrix.reset();
            dialMatrix.postTranslate((float) (-bitmap.getWidth() / 2), (float) (-bitmap.getHeight() / 2));
            dialMatrix.postRotate(angle - 90.0f);
            dialMatrix.postTranslate((float) (canvasSize / 2), ((float) canvasSize) * 0.472f);
            canvas.drawBitmap(bitmap, dialMatrix, textPaint);
        }
    }

    private void drawNeedle(float angle) {
        // The full 141° dashed white track starts at 200°. The colored arc is then drawn from the
        // same start with a sweep of angle + 9.5°, so the 52° of a field of 60 sweeps 61.5°.
        arcPath.reset();
        arcPath.arcTo(arcBounds, 200.0f, 141f, true);
        canvas.drawPath(arcPath, tickPaint);
        arcPath.reset();
        arcPath.arcTo(arcBounds, 200.0f, 9.5f + angle, true);
        updateNeedleColor();
        canvas.drawPath(arcPath, needlePaint);
    }

    private void drawReading(float loudness) {
        canvas.drawText(formatReading(loudness), (float) textX, (float) textY, textPaint);
    }

    private String formatReading(float loudness) {
        return String.format("%d%s", Math.round(loudness), "µT");
    }

    private void initPaints() {
        // Sizes come from a 1250-pixel design, so scale is canvasSize / 1250, for example 810 /
        // 1250 = 0.648. The arc box is 705 × scale wide and is inset by half of the 42 × scale
        // stroke on each side, so the stroke's outer edge fits that diameter. The needle paint
        // copies the tick paint, dashes included, with a stroke 2 px wider so that it covers the
        // track.
        scale = canvasSize / 1250.0f;

        DashPathEffect pathEffect = new DashPathEffect(new float[]{30.0f * this.scale, 9.25f * this.scale}, 1.0f);
        tickPaint = new Paint(this.textPaint);
        tickPaint.setPathEffect(pathEffect);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        float stroke = this.scale * 42.0f;
        tickPaint.setStrokeWidth(stroke - 1.0f);
        float diameter = this.scale * 705.0f;
        float left = (((float) canvasSize) - diameter) / 2.0f + (stroke / 2.0f);
        float top = (stroke / 2.0f) + ((float) canvasSize) * 0.472f - (diameter / 2.0f);
        arcBounds = new RectF(left, top, (left + diameter) - stroke, (top + diameter) - stroke);
        needlePaint = new Paint(tickPaint);
        needlePaint.setStrokeWidth(stroke + 1.0f);
        needlePaint.setColor(accentColor);
        arcPath = new Path();
    }

    private void drawFrame(Canvas canvas) {
        drawBackground(canvas, background);
        float angle = computeAngle(filter.getAverage());
        drawDial(canvas, dial, angle);
        // Frame time is measured after computeAngle, so a frame's drift uses the previous frame's
        // duration in seconds.
        frameTime = ((float) (SystemClock.elapsedRealtime() - lastFrameTime)) / 1000.0f;
        lastFrameTime = SystemClock.elapsedRealtime();
        drawReading(filter.getAverage());
        drawNeedle(angle);
    }

    private void loadBitmaps() {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = false;
        decodeOptions.inDither = true;
        decodeOptions.inSampleSize = 1;
        // Canvases under 625 px are decoded at half resolution. Themes 2 and 3 also recolor
        // textPaint, which surfaceCreated must already have created.
        if (canvasSize < 625) {
            decodeOptions.inSampleSize = 2;
        }
        decodeOptions.inPreferQualityOverSpeed = true;
        scale = ((float) canvasSize) / 1250.0f;
        Resources resources = context.getResources();

        SharedPreferences sharedPreferences = context.getSharedPreferences("theams", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("layout2", "1");
        if (data.equals("0")) {
            background = BitmapFactory.decodeResource(resources, R.drawable.background_main, decodeOptions);
            dial = BitmapFactory.decodeResource(resources, R.drawable.outside_circle, decodeOptions);
        } else if (data.equals("1")) {
            background = BitmapFactory.decodeResource(resources, R.drawable.background_main_1, decodeOptions);
            dial = BitmapFactory.decodeResource(resources, R.drawable.outside_circle_1, decodeOptions);
        } else if (data.equals("2")) {
            background = BitmapFactory.decodeResource(resources, R.drawable.background_main_2, decodeOptions);
            dial = BitmapFactory.decodeResource(resources, R.drawable.outside_circle_2, decodeOptions);
            textPaint.setColor(context.getColor(R.color.lay3));
        } else if (data.equals("3")) {
            background = BitmapFactory.decodeResource(resources, R.drawable.background_main_3, decodeOptions);
            dial = BitmapFactory.decodeResource(resources, R.drawable.outside_circle_2, decodeOptions);
            textPaint.setColor(context.getColor(R.color.lay4));
        } else if (data.equals("4")) {
            background = BitmapFactory.decodeResource(resources, R.drawable.background_main_4, decodeOptions);
            dial = BitmapFactory.decodeResource(resources, R.drawable.outside_circle_2, decodeOptions);
        }

        // Android decodes bitmaps at 1:1 regardless of density, need to scale them again
        background = scaleBitmap(background, scale);
        dial = scaleBitmap(dial, scale);
    }

    private void layoutText() {
        textPaint.setTextSize(((float) canvasSize) * 0.15f);
        textX = (int) (((float) canvasSize) * 0.7f);
        textY = (int) (((float) canvasSize) * 0.56f);
    }

    /**
     * The factor is multiplied by inSampleSize so that half-resolution decodes end at the same
     * size. For example, a 1000 px bitmap decoded at 500 px with scale 0.48 becomes 500 × 0.48 × 2
     * = 480 px.
     */
    private Bitmap scaleBitmap(Bitmap bm, float factor) {
        return Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * factor * decodeOptions.inSampleSize), (int) (bm.getHeight() * factor * decodeOptions.inSampleSize), true);
    }

    public void stop() {
        // Clearing sized makes the next surfaceChanged set the fixed size again instead of
        // drawing. The bitmaps are kept, so loadBitmaps runs again only while background is null.
        sized = false;
        canvasSize = 0;
    }

    public void addSample(float loudness) {
        // Readings that are zero or negative are skipped so they do not pull the average down.
        if (loudness > 0.0f) {
            filter.push(loudness);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // On the first call, canvasSize is 75% of the width rounded up to an even number, so 1080
        // gives 810 and 1082 gives 811, which becomes 812. The surface is then fixed to that
        // square, and setFixedSize leads to another surfaceChanged.
        if (!sized) {
            sized = true;
            canvasSize = (int) (((float) width) * 0.75f);
            if (canvasSize % 2 == 1) {
                canvasSize++;
            }
            holder.setFixedSize(canvasSize, canvasSize);
        } else if (width == canvasSize) {
            if (background == null) {
                loadBitmaps();
                initPaints();
            }
            layoutText();
            if (!running) {
                drawThread = new DrawThread(holder);
                running = true;
                drawThread.start();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setDither(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // running is cleared and the draw thread is joined, retrying after any interruption, so no
        // frame is drawn on the surface after this returns.
        if (drawThread != null) {
            boolean retry = true;
            while (retry) {
                running = false;
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    class DrawThread extends Thread {
        private final SurfaceHolder holder;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            lastFrameTime = SystemClock.elapsedRealtime();
            while (running) {
                boolean locked = false;
                try {
                    synchronized (this.holder) {
                        canvas = this.holder.lockCanvas(null);
                    }
                    // lockCanvas can return null while the surface is not ready. The frame is then
                    // skipped and the loop tries again.
                    if (canvas != null) {
                        // locked is true only while a canvas is held but not yet posted.
                        locked = true;
                        drawFrame(canvas);
                        locked = false;
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable t) {
                    // When drawFrame throws, the canvas is posted as it is so it is not left locked.
                    // A failed post is not tried again.
                    if (locked) {
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
}
