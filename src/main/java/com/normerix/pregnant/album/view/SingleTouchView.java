/*
 * A view that draws one bitmap placed by centre, scale and angle. updateMatrix turns those three
 * into mMatrix, which drawing, the corner handles and hit tests all share. A touch-down picks a
 * mode from where the finger lands, moves change the placement, and a release on the delete handle
 * asks the listener to remove the view. Each accepted touch reports focus so a parent can end
 * editing on the other views.
 */
package com.normerix.pregnant.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拼图上的一张图：一根手指拖动图片，拖动右下角的控制点缩放和旋转，点左上角的删除点删除。
 * 可编辑时画出边框和两个控制点。
 */
public class SingleTouchView extends View {

	public interface OnRefocusListener {
		/** 这张图被按下，其余的图应结束编辑 */
		void onReFocused(View v);

		/** 删除点被点中 */
		void onDelete(View v);
	}

	/**
	 * The mode is picked on ACTION_DOWN and kept until ACTION_UP; ACTION_MOVE acts only in DRAG
	 * and ZOOM_ROTATE.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM_ROTATE = 2;
	private static final int MODE_DELETE = 3;

	private final Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mHandleRadius;
	/**
	 * -1 means the view has no size yet, so onSizeChanged places the image only the first time.
	 */
	private float mCenterX = -1;
	private float mCenterY;
	private float mScale = 1f;
	private float mDegree;
	private boolean mEditable = true;
	private int mMode = MODE_NONE;
	private float mLastX;
	private float mLastY;
	private String mFilePath;
	private OnRefocusListener mListener;

	public SingleTouchView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		// 12 dp in pixels; near() counts a touch within 1.5 times this, about 18 dp, as a hit.
		mHandleRadius = 12 * getResources().getDisplayMetrics().density;
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2);
		mFramePaint.setColor(Color.DKGRAY);
		mHandlePaint.setStrokeWidth(3);
	}

	public void registFocusListener(OnRefocusListener listener) {
		mListener = listener;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次得到大小时放在中间，大图缩到不超过八成
		if (mCenterX < 0 && w > 0 && h > 0) {
			mCenterX = w / 2f;
			mCenterY = h / 2f;
			// Example: a 2000x1000 bitmap in a 1000x800 view gives min(0.5, 0.8) = 0.5, times 0.8
			// is 0.4; a small bitmap stays at 1 because of the cap.
			mScale = Math.min(1f, 0.8f * Math.min(w / (float) mBitmap.getWidth(),
					h / (float) mBitmap.getHeight()));
			updateMatrix();
		}
	}

	private void updateMatrix() {
		mMatrix.reset();
		// The bitmap's centre is moved to the origin first so scaling and rotation turn about the
		// centre; only then is it moved to (mCenterX, mCenterY).
		mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		mMatrix.postScale(mScale, mScale);
		mMatrix.postRotate(mDegree);
		mMatrix.postTranslate(mCenterX, mCenterY);
	}

	/** 四个角在视图中的位置：左上、右上、右下、左下 */
	private float[] corners() {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		float[] pts = { 0, 0, w, 0, w, h, 0, h };
		mMatrix.mapPoints(pts);
		return pts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, mMatrix, null);
		if (mEditable) {
			float[] p = corners();
			for (int i = 0; i < 8; i += 2) {
				// Joins each corner to the next, wrapping from the last back to the first to close
				// the frame.
				canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], mFramePaint);
			}
			float r = mHandleRadius;
			mHandlePaint.setColor(Color.RED);
			// Delete handle at the top-left corner: a red circle with a white cross.
			canvas.drawCircle(p[0], p[1], r, mHandlePaint);
			mHandlePaint.setColor(Color.WHITE);
			canvas.drawLine(p[0] - r / 2, p[1] - r / 2, p[0] + r / 2, p[1] + r / 2, mHandlePaint);
			canvas.drawLine(p[0] - r / 2, p[1] + r / 2, p[0] + r / 2, p[1] - r / 2, mHandlePaint);
			mHandlePaint.setColor(Color.BLUE);
			// Scale-and-rotate handle at the bottom-right corner.
			canvas.drawCircle(p[4], p[5], r, mHandlePaint);
		}
	}

	private boolean near(float x, float y, float px, float py) {
		return Math.hypot(x - px, y - py) <= mHandleRadius * 1.5f;
	}

	private boolean insideBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		// Maps the touch back into bitmap coordinates, so the test follows the current rotation
		// and scale.
		mMatrix.invert(inverse);
		float[] pt = { x, y };
		inverse.mapPoints(pt);
		return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mBitmap.getWidth()
				&& pt[1] <= mBitmap.getHeight();
	}

	/** 触点不在图上（也不在可编辑时的控制点上）时不接收，交给下面的图或背景 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[] p = corners();
			// Handles are tested before the body, so a handle lying over the image still wins; the
			// delete handle is checked first.
			if (mEditable && near(x, y, p[0], p[1])) {
				mMode = MODE_DELETE;
			} else if (mEditable && near(x, y, p[4], p[5])) {
				mMode = MODE_ZOOM_ROTATE;
			} else if (insideBitmap(x, y)) {
				mMode = MODE_DRAG;
			} else {
				mMode = MODE_NONE;
				return false;
			}
			// Any touch this view accepts makes it editable and reports focus.
			setEditable(true);
			if (mListener != null) {
				mListener.onReFocused(this);
			}
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_DRAG) {
				mCenterX += x - mLastX;
				mCenterY += y - mLastY;
			} else if (mMode == MODE_ZOOM_ROTATE) {
				// 控制点跟着手指：比例为手指到中心的距离与半条对角线之比，角度为两者方向之差
				float w = mBitmap.getWidth();
				float h = mBitmap.getHeight();
				float dx = x - mCenterX;
				float dy = y - mCenterY;
				// Example: a 300x400 bitmap has a half diagonal of 250, so a finger 500 px from
				// the centre gives scale 2. The 0.1 floor stops the image from shrinking away, and
				// subtracting atan2(h, w) keeps the bottom-right corner under the finger.
				mScale = Math.max(0.1f, (float) (Math.hypot(dx, dy) / (Math.hypot(w, h) / 2)));
				mDegree = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(h, w));
			}
			mLastX = x;
			mLastY = y;
			updateMatrix();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Delete fires only if the finger is still near the handle when lifted, so sliding off
			// cancels it.
			if (mMode == MODE_DELETE && mListener != null) {
				float[] q = corners();
				if (near(x, y, q[0], q[1])) {
					mListener.onDelete(this);
				}
			}
			mMode = MODE_NONE;
			return true;
		default:
			// Other actions are claimed only while a gesture is in progress.
			return mMode != MODE_NONE;
		}
	}
}
