/*
 * Draws a live waveform of an audio session. link() attaches a platform Visualizer whose capture
 * callback stores the latest waveform bytes and invalidates the view, and onDraw() turns those
 * bytes into line segments across the view. unlink() releases the Visualizer and blanks the view.
 * link() calls unlink() first, so the view holds at most one Visualizer at a time.
 */
package pg.app.sundaysuspensestories;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws the waveform of the audio session it is linked to, captured through a Visualizer.
 */
public class CustomVisualizerView extends View
{
    private Visualizer  mVisualizer = null;
    private byte[]      mWaveform   = null;
    private final Paint mPaint      = new Paint();

    public CustomVisualizerView(Context argContext, AttributeSet argAttrs)
    {
        super(argContext, argAttrs);
        mPaint.setColor(Color.rgb(0, 230, 118));
        mPaint.setStrokeWidth(2f);
    }

    public void link(int argAudioSessionId)
    {
        unlink();
        try
        {
            mVisualizer = new Visualizer(argAudioSessionId);
            int[] captureSizeRange = Visualizer.getCaptureSizeRange();
            if (captureSizeRange != null)
            {
                // Picks the largest capture size the platform allows. The size is set before
                // setEnabled(true) because a Visualizer only accepts a new size while it is
                // disabled.
                mVisualizer.setCaptureSize(captureSizeRange[1]);
            }
            // Asks for waveform captures only, not FFT, at half the platform's highest capture
            // rate.
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
            {
                @Override
                public void onWaveFormDataCapture(Visualizer argVisualizer, byte[] argWaveform, int argSamplingRate)
                {
                    mWaveform = argWaveform;
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer argVisualizer, byte[] argFft, int argSamplingRate)
                {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
        }
        catch (RuntimeException e)
        {
            // Without RECORD_AUDIO or with an unknown session the visualizer can't be created
            Log.d("########", "CustomVisualizerView.link() - " + e.toString());
            // Releases a Visualizer that was built before the failure, so none is left attached to
            // the session.
            unlink();
        }
    }

    public void unlink()
    {
        if (mVisualizer != null)
        {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        mWaveform = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas argCanvas)
    {
        super.onDraw(argCanvas);
        if ((mWaveform == null) || (mWaveform.length < 2))
        {
            return;
        }

        // Samples are unsigned 8-bit with 128 as silence; each pair of neighbours is one segment
        float xStep = (float) getWidth() / (mWaveform.length - 1);
        float yMid  = getHeight() / 2f;
        // A byte stored as -1 (unsigned 255) gives y = yMid + 127*yMid/128, near the bottom. A
        // stored 0 casts to -128 and gives y = 0, the top. A stored -128 (silence) lands on yMid.
        // With 64 samples on a 320-wide view, xStep is 320/63 and 63 lines are drawn.
        for (int i = 0; i < mWaveform.length - 1; i++)
        {
            argCanvas.drawLine(i * xStep, yMid + ((byte) (mWaveform[i] + 128)) * yMid / 128,
                               (i + 1) * xStep, yMid + ((byte) (mWaveform[i + 1] + 128)) * yMid / 128, mPaint);
        }
    }
}
