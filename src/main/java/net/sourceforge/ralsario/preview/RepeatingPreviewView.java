/*
 * Custom view that redraws on a timer and passes drawing and measuring to a PreviewRenderer.
 * startRepeating runs the repeat task at once. Each run sets the renderer's drawPending flag,
 * invalidates the view and reposts itself after the renderer's delay, so frames continue until
 * stopRepeating removes the queued task.
 */
package net.sourceforge.ralsario.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

/** A view class which repeatedly draws for previewing graphics.
 */
public class RepeatingPreviewView extends View {
    private final PreviewRenderer renderer;
    private final int[] measureSize = new int[2];
    final private Handler handler = new Handler();
    final private Runnable repeatRunnable;
    
    RepeatingPreviewView(Context context, final PreviewRenderer renderer) {
    	super(context);
    	this.renderer = renderer;
    	this.repeatRunnable = new Runnable() {
            @Override
            public void run() {
                renderer.drawPending = true;
                invalidate();
                handler.postDelayed(this, renderer.getDelay());
            }
        };
    }

    void stopRepeating(){
        handler.removeCallbacks(repeatRunnable);
    }

    void startRepeating(){
        repeatRunnable.run();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        renderer.drawFrame(canvas);
    }
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        renderer.measure(measureSize, widthSpec, heightSpec);
        // The renderer writes the chosen width and height specs into measureSize, and those values
        // are then passed on as measure specs.
        super.onMeasure(measureSize[0], measureSize[1]);
    }
}
