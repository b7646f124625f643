/*
 * Lets an image be pinch-zoomed and dragged with one finger by keeping one Matrix that both the
 * scale listener and the touch handler change and push to the view. The first touch seeds that
 * matrix from the current display, and every event stores its point so the next move can be
 * measured from it.
 */
package com.mimezo.iphotograph.tools;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// 双指缩放、单指拖动的ImageView
public class TouchImageView extends ImageView {
    /**
     * Zoom and drag both post onto this one transform, so their effects accumulate.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    // 上一次触摸点
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers fixed; a factor
                // of 1.1 enlarges by 10%.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 第一次触摸时，从居中显示换成按矩阵显示，矩阵从当前显示的样子开始
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            // 单指拖动
            if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                matrix.postTranslate(x - lastX, y - lastY);
                setImageMatrix(matrix);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // 抬起一指后，从剩下那一指接着拖动
            int rest = event.getActionIndex() == 0 ? 1 : 0;
            x = event.getX(rest);
            y = event.getY(rest);
            break;
        }
        // Every event, including the first touch, updates the last point, so the first move
        // measures from where the finger went down.
        lastX = x;
        lastY = y;
        return true;
    }
}
