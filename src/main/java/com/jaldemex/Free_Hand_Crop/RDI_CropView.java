/*
 * Lets the user trace a freehand outline over a bitmap and draws it as a dashed white path.
 * onTouch adds each touch position to the shared static points list while flgPathDraw is true,
 * then calls invalidate. onDraw then paints the bitmap and rebuilds a Path from those points. The
 * outline closes, and recording stops, when the finger comes back near the first point or lifts
 * after enough points.
 */
package com.jaldemex.Free_Hand_Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnovel.mermaidtailphotoeditor.RDI_Free_hand;

import java.util.ArrayList;
import java.util.List;

public class RDI_CropView extends View implements View.OnTouchListener {

	public static List<Point> points;

	int DIST = 2;

	boolean flgPathDraw = true; // true while the path is still being drawn

	Point mfirstpoint = null;
	boolean bfirstpoint = false;
	Point mlastpoint = null;

	public static Paint paint;

	/**
	 * Taken once from RDI_Free_hand.cropBmp when the view is built, and drawn unscaled at the
	 * top-left corner.
	 */
	Bitmap bitmap=RDI_Free_hand.cropBmp;

	Context mContext;

	public RDI_CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.WHITE);
		setOnTouchListener(this);

		points = new ArrayList<>();
		bfirstpoint = false;


	}

	public RDI_CropView(Context context) {
		super(context);
		mContext=context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		paint.setStrokeWidth(5.0f);
		paint.setColor(Color.WHITE);
		setOnTouchListener(this);

		points = new ArrayList<>();
		bfirstpoint = false;

	}

	@Override
	public void onDraw(Canvas canvas) {
		// draw background


		canvas.drawBitmap(bitmap, 0, 0, null);



		boolean first = true;
		Path path = new Path();

		// Index 0 starts the path. Each later even index is a quadratic control point ending at
		// the next point, and an unpaired final point gets a straight line.
		for (int i = 0; i < points.size(); i += 2) {
			Point point = points.get(i);
			if (first) {
				first = false;
				path.moveTo(point.x, point.y);
			} else if (i < points.size() - 1) {
				Point next = points.get(i + 1);
				path.quadTo(point.x, point.y, next.x, next.y);
			} else {
				mlastpoint = points.get(i);

				path.lineTo(point.x, point.y);
			}
		}

		canvas.drawPath(path, paint);

	}

	public static void undo() {
		points.clear();
		paint=null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();

		if (flgPathDraw) {

			if (bfirstpoint) {
				// Near the start, with at least 10 points recorded, the exact start point is
				// appended in place of the touch and recording stops.
				if (comparepoint(mfirstpoint, point)) {
					points.add(mfirstpoint);
					flgPathDraw = false;
				} else {
					points.add(point);
				}
			} else {
				points.add(point);

			}
			if(!bfirstpoint)
			{
				mfirstpoint = point;
				bfirstpoint = true;
			}

		}

		invalidate();
		if (event.getAction() == MotionEvent.ACTION_UP) {

			mlastpoint = point;
			if (flgPathDraw) {

				// On lift, an outline of more than 12 points that did not already end at the start
				// is closed by appending the start point.
				if (points.size() > 12
						&& !comparepoint(mfirstpoint, mlastpoint)) {
					flgPathDraw = false;
					points.add(mfirstpoint);
				}
			}

		}
		return true;
	}

	private boolean comparepoint(Point mFirst, Point mcurrent) {
		int left = mcurrent.x - 3;
		int top = mcurrent.y - 3;
		int right = mcurrent.x + 3;
		int bottom = mcurrent.y + 3;

		// The bounds are strict, so only offsets of up to 2 pixels per axis match: start (100,100)
		// matches touch (102,98) but not (103,100).
		if (left < mFirst.x && mFirst.x < right && top < mFirst.y
				&& mFirst.y < bottom) {

			if (points.size() >= 10) {

				return true;
			} else
				return false;
		}

		return false;
	}

}
