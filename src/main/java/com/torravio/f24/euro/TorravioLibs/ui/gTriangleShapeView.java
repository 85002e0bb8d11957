/*
 * Draws a filled right triangle whose two legs both equal the view's width, in a fixed color taken
 * from the application's shared resources.
 */
package com.torravio.f24.euro.TorravioLibs.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.R;

public class gTriangleShapeView extends View {
    int direction;

    public gTriangleShapeView(Context context) {
        super(context);
    }

    public gTriangleShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public gTriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.gTriangleShapeView, 0, 0);
        try {
            // Only 0 and 1 draw anything; the three-argument constructor skips this read and
            // leaves direction at 0.
            this.direction = array.getInt(R.styleable.gTriangleShapeView_triangleDirection, 0);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The height is ignored, so the triangle fills a width-by-width square from the top-left
        // corner.
        int x = getWidth();
        Path path = new Path();

        // Direction 1 puts the right angle at the top-right corner: (0,0), (x,0), (x,x).
        if (this.direction == 1) {
            path.lineTo(0, 0);
            path.lineTo(x, 0);
            path.lineTo(x, x);
            path.close();
        }

        // Direction 0 puts the right angle at the top-left corner: (0,0), (x,0), (0,x).
        if (this.direction == 0) {
            path.lineTo(x, 0);
            path.lineTo(0, x);
            path.lineTo(0, 0);
            path.close();
        }

        Paint paint = new Paint();
        paint.setColor(TorravioApp.peekInstance().resources.getColor(R.color.lawnGreen));
        canvas.drawPath(path, paint);
    }
}
