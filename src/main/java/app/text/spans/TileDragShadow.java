package app.text.spans;

import android.graphics.Point;
import android.view.View;

/**
 * The drag shadow of a tile: the tile itself, held at the point where the finger touched it.
 */
public class TileDragShadow extends View.DragShadowBuilder {

    private final int touchX;
    private final int touchY;

    public TileDragShadow(View view, int touchX, int touchY) {
        super(view);
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(Math.max(0, Math.min(touchX, width)), Math.max(0, Math.min(touchY, height)));
    }
}
