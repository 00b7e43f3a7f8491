/*
 * Implements a signature pad. Touches build a single Path: a down event starts a stroke with
 * moveTo, and move and up events extend it with lineTo and mark the pad as signed. onDraw paints
 * that path on screen. storeBitmap draws the same path onto a white bitmap, and clearBitmap
 * empties the path and resets the signed flag.
 */
package com.fenrarix.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板：记录手指划过的笔画，storeBitmap取出白底黑字的签名图
 */
public class SignImageView extends View {
	private Paint mPaint;
	private Path mPath = new Path();
	private boolean signed;
	/**
	 * This buffer is reused on every touch event so that no new array is allocated each time.
	 */
	private int[] location = new int[2];

	public SignImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 界面也会把签名板外的触摸转过来（坐标相对窗口），所以按屏幕坐标换算
		getLocationOnScreen(location);
		// The raw screen coordinate minus the view's screen origin gives a view-local point. For
		// example, a raw x of 500 with the view at screen x 100 gives 400.
		float x = event.getRawX() - location[0];
		float y = event.getRawY() - location[1];
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// ACTION_UP also sets the flag, so a single tap, which is a down followed by an up at
			// the same point, already counts as signed.
			signed = true;
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	public void clearBitmap() {
		mPath.reset();
		signed = false;
		invalidate();
	}

	public boolean getFlag() {
		return signed;
	}

	/** 未签名时返回null */
	public Bitmap storeBitmap() {
		if (!signed) {
			return null;
		}
		// Bitmap.createBitmap throws when a width or height is 0, which can happen before layout.
		// The result is then a 1x1 bitmap instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// An ARGB_8888 bitmap starts out transparent, so it is filled with white first to give a
		// white background.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(mPath, mPaint);
		return bitmap;
	}
}
