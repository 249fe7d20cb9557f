package com.cyletro;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into drags (one finger) and pinch scale factors (two fingers).
 */
public class VersionedGestureDetector {
	/**
	 * Both callbacks run inside onTouchEvent. dx and dy are in pixels since the last event seen,
	 * not since the finger went down.
	 */
	public interface OnGestureListener {
		public void onDrag(float dx, float dy);
		public void onScale(float scaleFactor);
	}

	OnGestureListener mListener;
	ScaleGestureDetector mScaleDetector;
	float mLastX, mLastY;

	/**
	 * getScaleFactor is the span's ratio to the previous scale event, so 1.1 means the fingers
	 * spread 10% since the last call.
	 */
	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		VersionedGestureDetector detector = new VersionedGestureDetector();
		detector.mListener = listener;
		detector.mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				detector.mListener.onScale(d.getScaleFactor());
				return true;
			}
		});
		return detector;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector gets every event first, so isInProgress below already takes this one
		// into account.
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A pinch moves two fingers; only a one-finger move is a drag.
			if (ev.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mListener.onDrag(ev.getX() - mLastX, ev.getY() - mLastY);
			}
			// The last point moves on every move, pinch or not, so the first drag after a pinch
			// does not jump.
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays.
			int stays = ev.getActionIndex() == 0 ? 1 : 0;
			mLastX = ev.getX(stays);
			mLastY = ev.getY(stays);
			break;
		}
		// Always consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}
}
