/*
 * Compound button that inflates an icon with a label beneath it and reads normal and pressed
 * drawables for both the background and the image from the VoipButton style attributes. A touch
 * listener on the image swaps in the pressed drawables and dims the label on ACTION_DOWN, then
 * restores both on ACTION_UP. Enabled state and click listeners are forwarded to the inner views
 * rather than applied to the frame.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gk.health.app.R;

public class VoipBigIconButton extends FrameLayout{

	private static final String TAG = "RongXin.VoipBigIconButton";
	private Drawable mBackgroundPress;
	private Drawable mBackground;
	private Drawable mResPress;
	private Drawable mRes;

	private ImageView mImageView;
	private TextView mTextView;

	
	public VoipBigIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_voip_big_icon_button, this);
		int textId = -1;
		String description = null;
		// Indices 0 to 3 are the background, pressed background, icon and pressed icon. Index 4 is
		// read both as a string for the content description and as a resource id for the label.
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VoipButton, 0, 0);
		if(a != null) {
			try {
				mBackground = a.getDrawable(0);
				mBackgroundPress = a.getDrawable(1);
				mRes = a.getDrawable(2);
				mResPress = a.getDrawable(3);
				description = a.getString(4);
				textId = a.getResourceId(4, -1);

			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			} finally {
				// Recycling in finally returns the TypedArray even when a read throws.
				a.recycle();
			}
		
			// A missing pressed drawable falls back to the normal one, so pressing shows no change
			// instead of a blank.
			if(mBackgroundPress == null)
				mBackgroundPress = mBackground;
			
			if(mResPress == null)
				mResPress = mRes;
			
			mImageView = (ImageView) findViewById(R.id.big_icon_button);
			if(mImageView != null) {
				mImageView.setBackgroundDrawable(mBackground);
				mImageView.setImageDrawable(mRes);
				mImageView.setOnTouchListener(mOnTouchListener);
				mImageView.setContentDescription(description);
			}
			
			mTextView = (TextView) findViewById(R.id.big_icon_text);
			// The label is set only when attribute 4 is a resource reference; a literal string
			// there gives -1 and leaves the layout's own text.
			if(textId != -1) {
				if(mTextView != null) {
					mTextView.setText(getResources().getString(textId));
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// super is not called, so only the inner views change state and the frame keeps its own
		// enabled flag.
		mImageView.setEnabled(enabled);
		mTextView.setEnabled(enabled);
	}


	@Override
	public void setOnClickListener(OnClickListener l) {
		mImageView.setOnClickListener(l);
	}
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mImageView.setBackgroundDrawable(mBackgroundPress);
				mImageView.setImageDrawable(mResPress);
				// While pressed the label is white at alpha 0xcc, about 80% opaque; on release it
				// returns to fully opaque white.
				mTextView.setTextColor(0xccffffff);
				break;
			case MotionEvent.ACTION_UP:
				mImageView.setBackgroundDrawable(mBackground);
				mImageView.setImageDrawable(mRes);
				mTextView.setTextColor(0xffffffff);
				break;
			}
			// Returning false leaves the event unconsumed, so the image's own handling and the
			// click listener set through setOnClickListener still run.
			return false;
		}
	};
	
}
