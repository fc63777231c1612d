/*
 * Paints the scan overlay on each draw. The frame square is worked out again from the current
 * size, the area outside it is darkened, and its edge is outlined.
 */
package com.valnovio.talrizo.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview of the scan screen: dims all but a centred square where the code
 * is to be held.
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only invalidates, so the overlay is redrawn on the next draw pass rather than at once.
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Multiplying before dividing matters, since 3 / 5 alone is 0 in int math. A 1080 by 1920
        // view gives side 648 and a frame from (216, 636) to (864, 1284).
        int side = Math.min(width, height) * 3 / 5;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        // The one Paint is reused across draws, so style and colour are set before each use; the
        // previous pass left it on STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Top and bottom bands run the full width and the two side strips fit between them, so the
        // outside is covered without overlap and nothing is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xff2ecc71);
        canvas.drawRect(frame, paint);

    }
}
