/*
 * Draws a ring split into two colored sectors: from the start angle, a ring-colored sector spans
 * the fill offset in degrees, and a fill-colored sector covers the rest of the circle. Angles,
 * colors and thickness come from XML attributes read once in the constructor, and setFillOffset
 * takes a percentage. drawArc builds each sector as a closed path between an outer circle of half
 * the canvas height and an inner circle that is arcThickness smaller.
 */
package com.torravio.f24.euro.TorravioLibs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torravio.f24.euro.R;

public class gFilledArc extends View {
    boolean showInnerRing = false;
    int startAngle;
    float fillOffset; // 0 - 360
    int fillColor;
    int ringColor;
    int ringWidth;
    int centerColor;
    float arcThickness;

    public gFilledArc(Context context) {
        super(context);
    }

    public gFilledArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.gFilledArc, 0, 0);
        try {
            // Canvas angles start at 3 o'clock and run clockwise, so adding 270 makes an attribute
            // of 0 start at 12 o'clock, and an attribute of 90 start at 3 o'clock.
            this.startAngle = 270 + array.getInt(R.styleable.gFilledArc_arcStartAngle, 0);
            this.fillOffset = array.getInt(R.styleable.gFilledArc_arcFillOffset, 0);
            // Colors are stored as resource ids and are resolved through the context's resources
            // each time a sector is drawn.
            this.fillColor = array.getResourceId(R.styleable.gFilledArc_arcFillColor, 0);
            this.ringColor = array.getResourceId(R.styleable.gFilledArc_arcRingColor, 0);
            this.ringWidth = toPx(array.getInt(R.styleable.gFilledArc_arcRingWidth, 0));
            this.centerColor = array.getResourceId(R.styleable.gFilledArc_arcCenterColor, 0);
            // Thickness is read in dp, converted to pixels and halved: 20 at density 2 gives 40 px
            // and an arcThickness of 20.
            this.arcThickness = (float) (toPx(array.getInt(R.styleable.gFilledArc_arcThickness, 1))) / 2;
            this.showInnerRing = false;
        } finally {
            array.recycle();
        }
    }

    /**
     * Scales by the system display density and truncates, so 3 at density 1.5 gives 4.
     */
    public int toPx(int value) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (value * scale);
    }

    public void setFillOffset(int offset) {
        // Maps a percentage to degrees and truncates: 25 gives 90, and 33 gives 118.8, which is
        // cast to 118.
        this.fillOffset = (int) (offset * 3.6f);
    }

    void drawArc(Canvas canvas, float start, float angle, int color) {

        // A zero sweep is widened to 1 degree, so an empty sector still draws a thin sliver.
        if (angle == 0) {
            angle = 1;
        }

        // A full sweep moves its start one degree forward, wrapping at 360.
        if (angle == 360) {
            start = (start + 1) % 360;
        }

        start += 0.99;

        Point center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Both radii come from the canvas height alone while the center uses width and height, so
        // the ring fits only when the view is at least as wide as it is tall.
        float inner = (canvas.getHeight() / 2.0f) - this.arcThickness;
        float outer = (canvas.getHeight() / 2.0f);

        RectF outerRect = new RectF(center.x - outer, center.y - outer, center.x + outer, center.y + outer);
        RectF innerRect = new RectF(center.x - inner, center.y - inner, center.x + inner, center.y + inner);


        Path path = new Path();

        // The outer arc runs forward, the inner arc runs back from the end angle, and close joins
        // them into one closed band sector.
        path.arcTo(outerRect, start, angle);
        path.arcTo(innerRect, start + angle, -angle);
        path.close();


        Paint paint = new Paint();
        paint.setColor(this.getContext().getResources().getColor(color));

        canvas.drawPath(path, paint);
    }

    void drawInnerArc(Canvas canvas, int color) {

        Point center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Fills a disk reaching one pixel past the ring's inner edge; the circle of radius 1 only
        // adds a second small subpath at the center.
        float inner = (canvas.getHeight() / 2.0f) - this.arcThickness + 1;
        float outer = 1;

        RectF outerRect = new RectF(center.x - outer, center.y - outer, center.x + outer, center.y + outer);
        RectF innerRect = new RectF(center.x - inner, center.y - inner, center.x + inner, center.y + inner);

        Paint paint = new Paint();
        paint.setColor(this.getContext().getResources().getColor(color));

        Path path = new Path();
        path.arcTo(innerRect, 0, 359.999f);
        path.arcTo(outerRect, 0, 359.999f);
        path.close();


        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: offset 90 and start 270 give a ring-colored quarter from 12 to 3 o'clock and a
        // fill-colored 270 degrees from 3 o'clock onward.
        float globalOffset = this.fillOffset;
        float fullCircle = 360;
        float remainingCircle = fullCircle - this.fillOffset;

        // from the offset demarcated by FillOffset to the end of the circle
        this.drawArc(canvas, (this.startAngle) + globalOffset, remainingCircle, this.fillColor);
        // from startAngle to the offset demarcated by FillOffset
        this.drawArc(canvas, this.startAngle, globalOffset, this.ringColor);
        // fills the inside of the ring
        if (this.showInnerRing)
            this.drawInnerArc(canvas, this.ringColor);
    }
}
