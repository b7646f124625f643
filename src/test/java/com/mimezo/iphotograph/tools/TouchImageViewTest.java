/*
 * Drives the view's touch handling under Robolectric with synthetic MotionEvents and checks the
 * result through its image matrix. A 100x100 bitmap is laid out in an 800x800 view, and the
 * starting horizontal scale is recorded. A two-finger spread must then raise that scale above 1.5
 * times the start. After the second finger lifts, moving the remaining finger 50 pixels must shift
 * the horizontal translation by the same 50.
 */
package com.mimezo.iphotograph.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
	/**
	 * Every synthetic event shares this down time, and touch adds an offset so event times rise
	 * through the gesture.
	 */
	private final long down = SystemClock.uptimeMillis();

	// 一个触摸事件，xy 依次是各手指的坐标
	private MotionEvent touch(int action, long time, float... xy) {
		// Coordinates come in x,y pairs, so an odd trailing value is dropped by the integer
		// division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids equal indexes, so finger 0 keeps id 0 from the first event to the last.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, down + time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private float[] values(TouchImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void pinchZoomsAndDragMoves() {
		TouchImageView view = new TouchImageView(Robolectric.setupActivity(Activity.class));
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 800, 800);
		float fit = values(view)[Matrix.MSCALE_X];

		// Puts pointer index 1 into the action bits, so the view sees the second finger go down or
		// up, not the first.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 300, 400));
		view.onTouchEvent(touch(second, 10, 300, 400, 500, 400));
		// Both fingers stay centred on x=400 while their gap grows from 200 to 300 and then 600, a
		// threefold spread.
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 250, 400, 550, 400));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 100, 400, 700, 400));
		view.onTouchEvent(touch(secondUp, 40, 100, 400, 700, 400));
		float zoomed = values(view)[Matrix.MSCALE_X];
		assertTrue(zoomed > fit * 1.5f);

		// The translation is read after the second finger lifts, so the drag is measured from the
		// state the pinch left.
		float x = values(view)[Matrix.MTRANS_X];
		// Finger 0 was last at x=100, so moving it to 150 is a 50-pixel drag to the right.
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 150, 400));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 60, 150, 400));
		assertEquals(x + 50, values(view)[Matrix.MTRANS_X], 0.01f);
	}
}
