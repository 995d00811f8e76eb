/*
 * A video view that the user can drag around inside a RelativeLayout and that reports short taps
 * as clicks. setSize gives it a size, places it near the top-right corner using a screen size read
 * once, and stores the largest margins that onTouchEvent clamps drags to. moveToSize changes the
 * size but keeps the current margins, and the drag limits stay as setSize last set them. A touch
 * down records the position and the time, each move of more than one pixel shifts the margins, and
 * an up within 300 ms of the down calls the listener.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

public class MovableVideoView extends ECOpenGlView {
	public static final String TAG = "RongXin.MovableVideoView";
	
	/**
	 * Last raw screen position seen. It is reset after each applied move, so every move adds only
	 * the distance since the previous one.
	 */
	private float mRawX, mRawY;
	private long mDownTime;
	/**
	 * Default size in pixels, used until setSize or moveToSize replaces it.
	 */
	int mWidth = 240;
	int mHeight = 320;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Largest allowed top margin, which is the screen height minus the view height. mWidthPadding
	 * plays the same role for the left margin.
	 */
	private int mHeightPadding;
	private int mWidthPadding;

	private OnClickListener mOnClickListener;

	public MovableVideoView(Context context) {
		this(context, null);
	}

	public MovableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read only on the first call, and later calls reuse the cached values.
		if(mScreenWidth == 0) {
			mScreenWidth = wm.getDefaultDisplay().getWidth();
			mScreenHeight = wm.getDefaultDisplay().getHeight();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
		params.topMargin = CommonUtils.fromDPToPix(getContext(), 12) + CommonUtils.getStatusBarHeight(getContext());
		// The status bar height cancels out, so the gap on the right equals the 12 dp gap. For
		// example, with a screen 1080 wide, a width of 240 and 12 dp being 36 px, the left margin
		// is 1080 - 240 - 36 = 804.
		params.leftMargin = mScreenWidth - mWidth - params.topMargin + CommonUtils.getStatusBarHeight(getContext());
		setLayoutParams(params);
		
		mHeightPadding = mScreenHeight - mHeight;
		mWidthPadding = mScreenWidth - mWidth;
		wm.getDefaultDisplay().getMetrics(metrics);
	}

	public final void moveToSize(int width, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = lp.leftMargin;
		params.topMargin = lp.topMargin;
		mWidth = width;
		mHeight = height;
		setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        LogUtil.d(TAG, "event: " + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mRawX = event.getRawX();
			mRawY = event.getRawY();
			mDownTime = System.currentTimeMillis();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float x = event.getRawX() - mRawX;
			float y = event.getRawY() - mRawY;
			
			// Moves of one pixel or less on both axes are not applied, so jitter while tapping
			// does not shift the view.
			if(Math.abs(x) > 1 || Math.abs(y) > 1){
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
				// The new margin is the old margin plus the finger's delta. For example, a margin
				// of 804 plus 300 gives 1104, which is clamped to mWidthPadding (840 for 1080 -
				// 240).
				int leftMargin = (int) (x + p.leftMargin);
				int topMargin = (int) (y + p.topMargin);
				if(leftMargin < 0) {
					leftMargin = 0;
				} else if(leftMargin > mWidthPadding) {
					leftMargin = mWidthPadding;
				}
				
				if(topMargin < 0) {
					topMargin = 0;
				} else if(topMargin > mHeightPadding) {
					topMargin = mHeightPadding;
				}
				
				p.leftMargin = leftMargin;
				p.topMargin = topMargin;
				setLayoutParams(p);
				mRawX = event.getRawX();
				mRawY = event.getRawY();
				break;
			}
			// Movement too small to drag: let the view handle it
			return super.onTouchEvent(event);
		}
		case MotionEvent.ACTION_UP: {
			// Only the time since the down is checked and not the distance moved, so a drag that
			// ends within 300 ms also counts as a click.
			long time = System.currentTimeMillis();
			// A negative interval, where the clock went backwards, is not treated as a click.
			// mDownTime is 0 only before the first touch down.
			if(mDownTime != 0 && ((time - mDownTime < 300) && ((time - mDownTime) >= 0))) {
				if(mOnClickListener != null) {
					mOnClickListener.onClick(this);	
				}
			}
			break;
		}
		default:
			return super.onTouchEvent(event);
		}
		// Returning true consumes the down, so the later move and up events keep coming to this
		// view.
		return true;
	}
	
	/**
	 * The listener is kept only in this class and is not passed to the superclass, so it is called
	 * only from the ACTION_UP path above.
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}
}
