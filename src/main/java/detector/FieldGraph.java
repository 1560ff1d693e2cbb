/*
 * Plots the field over time in a GraphView. addSample accumulates samples and, once the interval
 * from the stored update rate has passed, appends their averages as one point per series and
 * resets the sums. The three series and the time counter are static, so the plotted history
 * carries over when a new FieldGraph is built. In vector mode the x, y and z series are all shown
 * with whole-number labels; in value mode only the first series is shown, with one decimal.
 */
package detector;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.bribetia.withsound2021.R;

import java.text.NumberFormat;

public class FieldGraph {
    private static float timeCounter;
    private static LineGraphSeries<DataPoint> xSeries;
    private static LineGraphSeries<DataPoint> ySeries;
    private static LineGraphSeries<DataPoint> zSeries;
    private final GridLabelRenderer gridRenderer;
    private final Viewport viewport;
    private final GraphView graphView;
    private final NumberFormat formatter;
    private long lastUpdate;
    private float magnitudeSum;
    private GraphMode mode;
    private int sampleCount;
    private float ySum;
    private float zSum;
    private float[] lastSample = new float[3];

    public enum GraphMode {
        MAGNETIC_FIELD_VECTORS, MAGNETIC_FIELD_VALUE
    }

    // Update interval in milliseconds
    public enum UpdateRate {
        /**
         * With 0 ms, every sample that arrives after a nonzero sum has built up triggers a new
         * point.
         */
        FASTEST(0),
        FAST(75),
        NORMAL(200),
        SLOW(350);

        public final long intervalMs;

        UpdateRate(long speedMs) {
            this.intervalMs = speedMs;
        }
    }

    public FieldGraph(Activity activity, Integer backgroundResId) {
        Resources res = activity.getResources();

        this.graphView = (GraphView) activity.findViewById(R.id.graphView);
        Log.e("TAG", "initSurfaceView: " + backgroundResId);
        graphView.setBackgroundResource(backgroundResId);

        // The series are created only once and then reused, so thickness and colors are reapplied
        // to the existing objects each time.
        if (xSeries == null) {
            xSeries = new LineGraphSeries<>();
            ySeries = new LineGraphSeries<>();
            zSeries = new LineGraphSeries<>();
        }
        styleSeries();
        xSeries.setColor(res.getColor(R.color.x_series));
        ySeries.setColor(res.getColor(R.color.y_series));
        zSeries.setColor(res.getColor(R.color.z_series));
        gridRenderer = graphView.getGridLabelRenderer();
        graphView.addSeries(xSeries);
        mode = SettingsStore.getInstance().getGraphMode();
        formatter = NumberFormat.getInstance();
        if (mode == GraphMode.MAGNETIC_FIELD_VECTORS) {
            formatter.setMaximumFractionDigits(0);
            graphView.addSeries(ySeries);
            graphView.addSeries(zSeries);
        } else {
            formatter.setMaximumFractionDigits(1);
        }
        gridRenderer.setLabelFormatter(new DefaultLabelFormatter(formatter, formatter));
        gridRenderer.setHighlightZeroLines(false);
        gridRenderer.setHorizontalLabelsVisible(false);
        gridRenderer.setGridColor(res.getColor(R.color.whitegrapgh));
        gridRenderer.setVerticalLabelsColor(res.getColor(R.color.whitegrapgh));
        viewport = graphView.getViewport();
        // X bounds are set by hand: addSample moves the minimum to the oldest kept point before
        // each append.
        viewport.setXAxisBoundsManual(true);
    }

    private void styleSeries() {
        xSeries.setThickness(13);
        ySeries.setThickness(13);
        zSeries.setThickness(13);
    }

    public void addSample(float[] sample, float loudness) {
        lastSample = sample;
        // A flush needs both the elapsed interval and a nonzero sum, so the very first sample only
        // accumulates. The sample that triggers the flush is not added to any sum.
        if (System.currentTimeMillis() - lastUpdate > SettingsStore.getInstance().getUpdateIntervalMs() && magnitudeSum != 0.0f) {
            timeCounter++;
            lastUpdate = System.currentTimeMillis();

            viewport.setMinX(xSeries.getLowestValueX());
            // With NORMAL (200 ms) and a sample every 20 ms, about 10 samples are averaged into
            // each point. appendData scrolls to the end and keeps at most 33 points per series.
            xSeries.appendData(new DataPoint(timeCounter, magnitudeSum / sampleCount), true, 33);
            if (mode == GraphMode.MAGNETIC_FIELD_VECTORS) {
                ySeries.appendData(new DataPoint(timeCounter, ySum / sampleCount), true, 33);
                zSeries.appendData(new DataPoint(timeCounter, zSum / sampleCount), true, 33);
            }
            magnitudeSum = 0.0f;
            zSum = 0.0f;
            ySum = 0.0f;
            sampleCount = 0;
            return;
        }

        sampleCount++;
        // In vector mode the first series averages the x component, and in value mode it averages
        // the magnitude. The y and z sums are kept in both modes but plotted only in vector mode.
        if (mode == GraphMode.MAGNETIC_FIELD_VECTORS) {
            magnitudeSum += sample[0];
        } else {
            magnitudeSum += loudness;
        }
        ySum += sample[1];
        zSum += sample[2];
    }
}
