/*
 * ImageView that clips its drawing to the largest circle centred in the view, then lets ImageView
 * draw the image inside that clip.
 */
package fenlavo.stormcancerdoctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView：按内切圆裁剪后绘制
 */
public class CommomCircleView extends ImageView {
    /**
     * Reused across frames to avoid allocating in onDraw, and reset at the start of each draw.
     */
    private final Path path = new Path();

    public CommomCircleView(Context context) {
        super(context);
    }

    public CommomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The radius is half the shorter side; for example, a 200×120 view gets a circle of radius
        // 60 centred at (100, 60).
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must be set before super.onDraw so everything ImageView draws is confined to
        // the circle.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
