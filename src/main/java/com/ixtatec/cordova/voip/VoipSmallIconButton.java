/*
 * Small compound button that inflates an icon with a label and reads its normal and pressed images
 * from VoipButton style indices 2 and 3, without any background drawables. The image can change in
 * two ways: the touch listener swaps it on press and release, and setChecked sets it directly.
 * Because of this, a touch release puts back the normal image even after setChecked(true).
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

public class VoipSmallIconButton extends FrameLayout{

	private static final String TAG = "RongXin.VoipSmallIconButton";
	private Drawable mResPress;
	private Drawable mRes;

	private ImageView mImageView;
	private TextView mTextView;

	
	public VoipSmallIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_voip_small_icon_button, this);
		int textId = -1;
		String description = null;
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VoipButton, 0, 0);
		if(a != null) {
			try {
				// Unlike the big button, no fallback is applied, so a missing pressed image leaves
				// the icon empty while checked or pressed.
				mRes = a.getDrawable(2);
				mResPress = a.getDrawable(3);
				description = a.getString(4);
				textId = a.getResourceId(4, -1);

			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			} finally {
				a.recycle();
			}
		
			mImageView = (ImageView) findViewById(R.id.small_icon_button);
			if(mImageView != null) {
				mImageView.setImageDrawable(mRes);
				mImageView.setOnTouchListener(mOnTouchListener);
				mImageView.setContentDescription(description);
			}
			
			mTextView = (TextView) findViewById(R.id.small_icon_text);
			// The label is set only when attribute 4 is a resource reference; otherwise the
			// layout's text stays.
			if(textId != -1) {
				if(mTextView != null) {
					mTextView.setText(getResources().getString(textId));
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		mImageView.setEnabled(enabled);
		mTextView.setEnabled(enabled);
	}

	/**
	 * Checked shows the pressed image and unchecked shows the normal one. The state is not stored,
	 * so the next touch overrides it.
	 */
	public void setChecked(boolean check) {
		if(check) {
			mImageView.setImageDrawable(mResPress);
		} else {
			mImageView.setImageDrawable(mRes);
		}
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
				mImageView.setImageDrawable(mResPress);
				// While pressed the label is white at alpha 0xcc, about 80% opaque; on release it
				// returns to fully opaque white.
				mTextView.setTextColor(0xccffffff);
				break;
			case MotionEvent.ACTION_UP:
				mImageView.setImageDrawable(mRes);
				mTextView.setTextColor(0xffffffff);
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener forwarded to the
			// image still receives the tap.
			return false;
		}
	};
	
}
