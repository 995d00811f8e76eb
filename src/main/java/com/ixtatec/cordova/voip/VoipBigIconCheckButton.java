/*
 * Two-state button that reuses the big icon layout and shows one of two images chosen by
 * setChecked rather than by touch. The drawables, description and label come from the VoipButton
 * style attributes, and clicks, enabled state and background resource calls are all redirected to
 * the inner image or label.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gk.health.app.R;

public class VoipBigIconCheckButton extends FrameLayout {

	private static final String TAG = "RongXin.VoipSmallIconButton";

	private Drawable mRes;
	private Drawable mResPress;

	private ImageView mImageView;
	private TextView mTextView;
	
	public VoipBigIconCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_voip_big_icon_button, this);
		int textId = -1;
		String description = null;
		// Index 0 is read as the unchecked image and index 1 as the checked image; these are the
		// slots the big button uses for backgrounds. Index 4 again supplies both the description
		// and the label.
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VoipButton, 0, 0);
		if(a != null) {
			try {
				mRes = a.getDrawable(0);
				mResPress = a.getDrawable(1);
				description = a.getString(4);
				textId = a.getResourceId(4, -1);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			} finally {
				a.recycle();
			}
		
			mImageView = (ImageView) findViewById(R.id.big_icon_button);
			if(mImageView != null) {
				mImageView.setImageDrawable(mRes);
				mImageView.setContentDescription(description);
			}
			
			mTextView = (TextView) findViewById(R.id.big_icon_text);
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
	 * Checked shows the second drawable and unchecked shows the first; a null drawable clears the
	 * image.
	 */
	public void setChecked(boolean check) {
		if(check) {
			mImageView.setImageDrawable(mResPress);
		} else {
			mImageView.setImageDrawable(mRes);
		}
	}
	
	@Override
	public void setBackgroundResource(int res) {
		// Sets the inner image's source, not the frame's background, so callers setting a
		// background change the icon instead.
		mImageView.setImageResource(res);
	}
	

	@Override
	public void setOnClickListener(OnClickListener l) {
		mImageView.setOnClickListener(l);
	}
}
