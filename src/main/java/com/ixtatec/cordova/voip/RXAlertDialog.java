/*
 * Builds a custom alert dialog on Android's Dialog and configures its parts from a bundle of
 * values. The constructor inflates one confirm layout and looks up every child view once. Builder
 * fills an AlertParams, and create() builds the dialog and passes those params to setAlertParams
 * once. setAlertParams switches each area (title, message, summaries, sub view, media, contact
 * header, source, inputs, buttons) to visible when its value is present, and most of that text
 * first passes through an optional OnBindTextListener. dismiss moves itself to the main thread,
 * and show and dismiss log and swallow exceptions.
 */
package com.ixtatec.cordova.voip;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.List;

/**
 * The view fields below are looked up once in the constructor from mContentView. Later methods
 * change only their visibility, text and listeners, except the two button fields, which the
 * navigator footer replaces.
 */
public class RXAlertDialog extends Dialog {
    private static final String TAG = "RongXin.RXAlertDialog";

    /**
     * Rebound to the footer's buttons when AlertParams.navigator is set. setPositiveButton,
     * setNegativeButton, getButton, showButton and setPositiveColor all act on whichever button
     * these fields hold at the time.
     */
    private Button mPositive;
    private Button mNegative;
    private TextView mTitle;
    private TextView mMessageTitle;
    private TextView mMessageContentView;
    private TextView mMessageContentSecondView;
    private TextView mSource;
    private EditText mEditText;
    private EditText mSubEditText;
    private ImageView mCdnImageView;
    /**
     * Root of the inflated confirm layout; onCreate installs it as the dialog content, so views
     * configured before show() appear once the dialog is created.
     */
    private View mContentView;
    /**
     * Last view given to setSubLayout, or null. The drawable and icon steps check it so that an
     * image is not shown beside a sub view set earlier.
     */
    private View mSubView;
    private View mTitleLayout;
    /**
     * Shared by the member image grid and the contact header, each of which sets its own layout
     * resource before inflating.
     */
    private ViewStub mViewStub;
    private LinearLayout mMessageLayout;
    private ViewGroup mBottomViewGroup;
    /**
     * Default button row, hidden when the navigator footer replaces the content of
     * mBottomViewGroup.
     */
    private View mRXBottomContainer;
    private LinearLayout mSubLayout;
    /**
     * Holds the custom view, and is also the area the contact header's toggle fades in and out.
     */
    private ViewGroup mCustomViewGroup;
    private View mCustomView;
    private final LinearLayout mAlertView;
    private final LinearLayout mAlertParent;
    /**
     * The message pair below is loaded from the same resources as this in/out pair, so the message
     * area can run the opposite fade with its own instance while the custom area runs this one.
     */
    private Animation mAlphaIn;
    private Animation mMessageAlphaIn;
    private Animation mAlphaOut;
    private Animation mMessageAlphaOut;
    /**
     * Nine image ids; list entry i goes to mMemberIds[i], which is why setListValue stops after
     * index 8.
     */
    private int[] mMemberIds = new int[]{
            R.id.ytx_img_one, R.id.ytx_img_two, R.id.ytx_img_three,
            R.id.ytx_img_four, R.id.ytx_img_five, R.id.ytx_img_six,
            R.id.ytx_img_seven, R.id.ytx_img_eight, R.id.ytx_img_nine
    };

    public Context mContext;

    /**
     * Mirrors the latest value passed to setCancelable.
     */
    private boolean mCancelable;
    /**
     * Set only once source text has been shown, so showLayout never reveals an empty source view.
     */
    private boolean mSourceSet = false;
    /**
     * When null, titles, messages and names are set unchanged.
     */
    OnBindTextListener mOnBindTextListener;

    /**
     * 初始化
     * @param context
     */
    public RXAlertDialog(@NonNull Context context) {
        // Looks up every part from the one inflated layout; the rest of the class calls methods on
        // these fields without null checks.
        super(context, R.style.ccpalertdialog);
        this.mContext = context;
        mContentView = View.inflate(context, R.layout.ytx_alert_confirm, null);
        mPositive = (Button) mContentView.findViewById(R.id.ytx_positive_btn);
        mNegative = (Button) mContentView.findViewById(R.id.ytx_negative_btn);
        mTitle = (TextView) mContentView.findViewById(R.id.ytx_alert_title);
        mMessageTitle = (TextView) mContentView.findViewById(R.id.ytx_alert_msg_title);
        mMessageContentView = (TextView) mContentView.findViewById(R.id.ytx_alert_msg_content);
        mMessageContentSecondView = (TextView) mContentView.findViewById(R.id.ytx_alert_msg_content_two);
        mSource = (TextView) mContentView.findViewById(R.id.ytx_dialog_source);
        mEditText = (EditText) mContentView.findViewById(R.id.ytx_dialog_et);
        mSubEditText = (EditText) mContentView.findViewById(R.id.ytx_dialog_sub_et);
        mCdnImageView = (ImageView) mContentView.findViewById(R.id.ytx_dialog_cdn_img);
        mTitleLayout = mContentView.findViewById(R.id.ytx_alert_title_area);
        mViewStub = (ViewStub) mContentView.findViewById(R.id.ytx_dialog_vs);
        mMessageLayout = (LinearLayout) mContentView.findViewById(R.id.ytx_alert_msg_area);
        mBottomViewGroup = (ViewGroup) mContentView.findViewById(R.id.ytx_alert_bottom_ll);
        mRXBottomContainer = mContentView.findViewById(R.id.ytx_btn_ll);
        mSubLayout = (LinearLayout) mContentView.findViewById(R.id.ytx_sub_layout);
        mCustomViewGroup = (ViewGroup) mContentView.findViewById(R.id.ytx_alert_custom_fl);
        // Default only; setAlertParams later calls setCancelable, which sets the touch-outside
        // flag again.
        setCanceledOnTouchOutside(true);
        mAlertView = (LinearLayout) mContentView.findViewById(R.id.ytx_alert_content_view);
        mAlertParent = (LinearLayout) mContentView.findViewById(R.id.ytx_alert_parent);
        mAlphaIn = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_in);
        mMessageAlphaIn = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_in);
        mAlphaOut = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_out);
        mMessageAlphaOut = AnimationUtils.loadAnimation(getContext(), R.anim.ytx_alpha_out);
    }

    /**
     * @param view
     * @param size
     */
    private void setSubLayout(View view, int size) {
        // Stored before the null check, so passing null clears mSubView and leaves the layout
        // untouched. A non-null view replaces whatever mSubLayout held and gets the same size for
        // width and height, e.g. MATCH_PARENT for text layouts and WRAP_CONTENT for the media
        // layout.
        mSubView = view;
        if (mSubView != null) {
            mMessageLayout.setVisibility(View.VISIBLE);
            mSubLayout.setVisibility(View.VISIBLE);
            mSubLayout.removeAllViews();
            mSubLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mSubLayout.addView(mSubView, new LinearLayout.LayoutParams(
                    size, size
            ));
        }
    }

    /**
     * @param list
     * @param listener
     */
    private void setListValue(List<String> list, OnImageLoadListener listener) {
        // The same stub also serves the contact header in setAlertParams, and a ViewStub can be
        // inflated only once. If it was already inflated, inflate throws, the catch leaves
        // membersLayout null, and no member image is filled.
        mViewStub.setLayoutResource(R.layout.ytx_dialog_members_list);
        LinearLayout membersLayout = null;
        try {
            membersLayout = (LinearLayout) mViewStub.inflate();
        } catch (Exception e) {
            mViewStub.setVisibility(View.VISIBLE);
        }
        if (membersLayout != null) {
            // Caps the grid at nine entries: a list of 12 fills slots 0 to 8 and ignores the rest.
            // Null entries leave their slot as it was.
            for (int i = 0; i < list.size(); i++) {
                if (i > 8) {
                    break;
                }
                String value = list.get(i);
                if (value != null) {
                    ImageView member = (ImageView) membersLayout.findViewById(mMemberIds[i]);
                    if (member == null) {
                        continue;
                    }
                    member.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        // Without a listener the slot is made visible but stays empty.
                        listener.onLoad(value, member);
                    }
                }
            }
        }
    }

    /**
     * @param isReference
     */
    private void setReferenceStyle(boolean isReference) {
        // Passing false leaves the message layout as it is; it does not undo an earlier true.
        if (isReference) {
            // 8 dp is converted by CommonUtils and applied to all four sides of the message area.
            int padding = CommonUtils.fromDPToPix(mContext, 8);
            mMessageLayout.setVisibility(View.VISIBLE);
            mMessageLayout.setPadding(padding, padding, padding, padding);
            mMessageLayout.setBackgroundResource(R.drawable.ytx_reference_style_bg);
        }
    }

    /**
     * 设置参数
     * @param p
     */
    public void setAlertParams(final AlertParams p) {
        // Stored first, because the texts set below read it.
        if (p.onBindTextListener != null) {
            mOnBindTextListener = p.onBindTextListener;
        }
        // An empty or null title leaves the title area as the layout defines it.
        if (p.title != null && p.title.length() > 0) {
            setTitle(p.title);
        }
        // 0 means "not set", so a fully transparent colour cannot be chosen here.
        if (p.mTitleColor != 0) {
            mTitle.setTextColor(ColorStateList.valueOf(p.mTitleColor));
        }
        // Runs after setTitle, which forces two lines, so a non-zero value here wins.
        if (p.mTitleMaxLines != 0) {
            mTitle.setMaxLines(p.mTitleMaxLines);
        }
        if (p.mMsgTitleMaxLines != 0) {
            mMessageTitle.setMaxLines(p.mMsgTitleMaxLines);
        }
        // The sub view fills the parent in both directions.
        if (p.subView != null) {
            //sub view
            setSubLayout(p.subView, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Removes the message area's margins and the alert view's padding and swaps the parent
        // background, letting content reach the dialog edges.
        if (!p.isHasPadding) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 0, 0, 0);
            mMessageLayout.setLayoutParams(lp);
            mAlertView.setPadding(0, 0, 0, 0);
            mAlertParent.setBackgroundResource(R.drawable.dialog_appupdate_backgroud);
        }

        //custom view
        if (p.customView != null) {
            // Hides message, source and both inputs and puts the custom view in its group, which
            // starts hidden. With padding true (the one-argument Builder setter) it stays hidden
            // until the contact toggle reveals it. With padding false the title area and buttons
            // are hidden and only the custom view shows. Later steps can still reveal the message
            // area again, and the final showButton step sets the bottom group again.
            mCustomView = p.customView;
            mMessageLayout.setVisibility(View.GONE);
            mSource.setVisibility(View.GONE);
            mEditText.setVisibility(View.GONE);
            mSubEditText.setVisibility(View.GONE);
            mCustomViewGroup.removeAllViews();
            mCustomViewGroup.addView(mCustomView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            mCustomViewGroup.setVisibility(View.GONE);

            if (!p.padding) {
                mTitleLayout.setVisibility(View.GONE);
                mBottomViewGroup.setVisibility(View.GONE);

                mCustomViewGroup.setVisibility(View.VISIBLE);
            }
        }

        //drawable
        if (p.mDrawable != null) {
            Drawable drawable = p.mDrawable;
            // Only when no sub view has been set so far; sub views added later in this method do
            // not hide the drawable.
            if (mSubView == null) {
                mMessageLayout.setVisibility(View.VISIBLE);
                mCdnImageView.setVisibility(View.VISIBLE);
                mCdnImageView.setBackgroundDrawable(drawable);
            }
        }
        if (p.message != null && p.message.length() > 0) {
            setMessage(p.message);
        }

        // Applied after the message so the padding and background frame it.
        setReferenceStyle(p.mReferenceStyle);

        if (p.mCdnUrl != null) {
            CommonUtils.fromDPToPix(mContext, 120);
            // Any non-null URL, even an empty one, reveals the message area and image view.
            mMessageLayout.setVisibility(View.VISIBLE);
            mCdnImageView.setVisibility(View.VISIBLE);
        }

        //icon summary
        if (!p.iconLeft && !p.iconRight) {

            if (p.message != null && p.message.length() > 0) {
                setMessage(p.message);
            }
            // The summary is set as is, without the bind listener, capped at two lines; an absent
            // summary leaves the content view as the layout defines it.
            if (p.summary != null && p.summary.length() > 0) {
                mMessageLayout.setVisibility(View.VISIBLE);
                mMessageContentView.setVisibility(View.VISIBLE);
                mMessageContentView.setMaxLines(2);

                mMessageContentView.setText(p.summary);
            } else {
                setReferenceStyle(false);
            }
            // The sub summary goes through the bind listener, sized by the second content view's
            // text size.
            if (p.subSummary != null && p.subSummary.length() > 0) {
                CharSequence summaryText = p.subSummary;
                if (p.subSummary != null) {
                    mMessageLayout.setVisibility(View.VISIBLE);
                    mMessageContentSecondView.setVisibility(View.VISIBLE);
                    if (mOnBindTextListener != null) {
                        summaryText = mOnBindTextListener.onBindText(summaryText.toString(),
                                mMessageContentSecondView.getTextSize());
                    }
                    mMessageContentSecondView.setText(summaryText);
                }
            }

            // The bitmap goes into the shared image view unless a sub view was set.
            if (p.icon != null && mSubView == null) {
                mMessageLayout.setVisibility(View.VISIBLE);
                mCdnImageView.setVisibility(View.VISIBLE);
                mCdnImageView.setImageBitmap(p.icon);
            }
        }

        // iconLeft picks the v1 layout and wins if both flags are set; iconRight picks v2. Unlike
        // the plain branch, only null is checked here, so an empty summary still reveals its view.
        if (p.iconLeft || p.iconRight) {
            View layout = null;
            if (p.iconLeft) {
                layout = LayoutInflater.from(mContext).inflate(R.layout.ytx_dialog_content_v1, null);
            } else if (p.iconRight) {
                layout = LayoutInflater.from(mContext).inflate(R.layout.ytx_dialog_content_v2, null);
            }
            if (layout != null) {
                if (p.icon != null) {
                    ImageView imageView = (ImageView) layout.findViewById(R.id.ytx_imageView);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(p.icon);
                }
                if (p.summary != null) {
                    TextView msgTitle = (TextView) layout.findViewById(R.id.ytx_msg_title);
                    msgTitle.setVisibility(View.VISIBLE);
                    CharSequence summaryText = p.summary;
                    if (mOnBindTextListener != null) {
                        summaryText = mOnBindTextListener.onBindText(summaryText, msgTitle.getTextSize());
                    }
                    msgTitle.setText(summaryText);
                }

                if (p.subSummary != null) {
                    TextView msgTitle = (TextView) layout.findViewById(R.id.ytx_msg_content);
                    msgTitle.setVisibility(View.VISIBLE);
                    CharSequence summaryText = p.subSummary;
                    if (mOnBindTextListener != null) {
                        summaryText = mOnBindTextListener.onBindText(summaryText, msgTitle.getTextSize());
                    }
                    msgTitle.setText(summaryText);
                }
                // Replaces any sub view set earlier and records this layout as mSubView.
                setSubLayout(layout, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }

        // Either a photo URL or a user name is enough to build the contact header.
        if (p.photoUrl != null || p.userName != null) {
            // This runs before the member list step below, so when both are given the header is
            // the inflate that succeeds.
            mViewStub.setLayoutResource(R.layout.ytx_dialog_chatroom);
            LinearLayout contactLayout = null;
            try {
                contactLayout = (LinearLayout) mViewStub.inflate();
            } catch (Exception e) {
                mViewStub.setVisibility(View.VISIBLE);
            }

            if (contactLayout != null) {
                if (p.photoUrl != null) {
                    ImageView photoView = (ImageView) contactLayout.findViewById(R.id.ytx_avatar);
                    photoView.setVisibility(View.VISIBLE);
                    // Without a load listener the avatar is shown but not filled.
                    if (p.mLoadListener != null) {
                        p.mLoadListener.onLoad(p.photoUrl, photoView);
                    }
                }
                if (p.userName != null) {
                    TextView userName = (TextView) contactLayout.findViewById(R.id.ytx_nickname);
                    userName.setVisibility(View.VISIBLE);
                    CharSequence nickText = p.userName;
                    if (mOnBindTextListener != null) {
                        nickText = mOnBindTextListener.onBindText(nickText, userName.getTextSize());
                    }
                    userName.setText(nickText);
                }
                // With showDetail the arrow is shown and the message, sub layout and any set
                // source start visible. Each header click then switches between that content and
                // the custom view area, and the arrow's selected state records which one is open.
                if (p.showDetail) {
                    final ImageView show = (ImageView) contactLayout.findViewById(R.id.ytx_detail_down);
                    show.setVisibility(View.VISIBLE);
                    showLayout(View.VISIBLE);
                    contactLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fired on every click, for both opening and closing, before any
                            // animation starts.
                            if (p.mOnExtendUnfoldListener != null) {
                                p.mOnExtendUnfoldListener.onExtendUnfold();
                            }
                            // Selected means the custom area is open. Closing fades it out while
                            // the message area fades in, and at the end hides it and reveals
                            // message, sub layout and source. The arrow turns back from 180 to 0
                            // degrees over 200 ms.
                            if (show.isSelected()) {
                                mCustomViewGroup.startAnimation(mAlphaOut);
                                // The listener is replaced on every click, so only the latest one
                                // gets the callbacks.
                                mAlphaOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        mMessageLayout.startAnimation(mMessageAlphaIn);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        mCustomViewGroup.setVisibility(View.GONE);
                                        showLayout(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                ObjectAnimator.ofFloat(show, "rotation", 180.0f, 0.0f)
                                        .setDuration(200L).start();
                                show.setSelected(false);
                            } else {
                                // Opening is the mirror image: the custom area fades in, the
                                // message content fades out and is hidden at the end, and the
                                // arrow turns to 180 degrees.
                                mCustomViewGroup.startAnimation(mAlphaIn);
                                mAlphaIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        mMessageLayout.startAnimation(mMessageAlphaOut);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        mCustomViewGroup.setVisibility(View.VISIBLE);
                                        showLayout(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                ObjectAnimator.ofFloat(show, "rotation", 0.0f, 180.0f)
                                        .setDuration(200L).start();
                                show.setSelected(true);
                            }
                        }
                    });
                }
            }
        }
        //子视图点击事件监听
        if (p.mSubViewClickListener != null) {
            // Attached only if the message area is already visible at this point; areas revealed
            // later in this method, such as the media image, do not get this click listener.
            if (mMessageLayout != null && mMessageLayout.getVisibility() == View.VISIBLE) {
                mMessageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (p.mSubViewClickListener != null) {
                            p.mSubViewClickListener.onSubViewClick();
                        }
                    }
                });
            }
        }
        if (p.mList != null) {
            setListValue(p.mList, p.mLoadListener);
        }
        // A recycled bitmap is skipped entirely, so no media area is built.
        if (p.mBitmap != null && !p.mBitmap.isRecycled()) {
            final Bitmap bitmap = p.mBitmap;
            if (bitmap != null) {
                setReferenceStyle(false);
                mMessageLayout.setVisibility(View.VISIBLE);
                // Centres the media and clears any padding set by the reference style.
                mMessageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                mMessageLayout.setPadding(0, 0, 0, 0);
                final View imageLayout = View.inflate(mContext, R.layout.ytx_dialog_media_layout, null);
                final ImageView mediaView = (ImageView) imageLayout.findViewById(R.id.ytx_media_img);
                Bitmap layoutBitmap = bitmap;
                if (p.doScaleImage) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // r is height over width: a 400 by 100 bitmap gives r = 0.25, a 400 by 300 one
                    // gives r = 0.75.
                    float r = ((float) bitmapHeight) / bitmapWidth;
                    int reqWidth = 0;
                    int reqHeight = 0;
                    final int widthMax = (int) RongXinApplicationContext.
                            getDimension(R.dimen.IxtatecDialogMediaWidth);
                    final int heightMax = (int) RongXinApplicationContext.
                            getDimension(R.dimen.IxtatecDialogMediaHeight);
                    // Wide images: with r under 0.5 the height becomes widthMax and the width
                    // widthMax / r. If widthMax were 100, r = 0.25 gives 400 by 100. With r from
                    // 0.5 up to 1 the width becomes heightMax and the height heightMax * r; if
                    // heightMax were 120, r = 0.75 gives 120 by 90.
                    if (r > 0 && r < 0.5f) {
                        reqWidth = (int) (widthMax / r);
                        reqHeight = widthMax;
                    } else if (r >= 0.5f && r < 1f) {
                        reqWidth = heightMax;
                        reqHeight = (int) (heightMax * r);
                    } else if (r >= 1f && r < 2f) {
                        reqWidth = (int) (heightMax / r);
                        reqHeight = heightMax;
                    } else if (r >= 2f) {
                        reqWidth = widthMax;
                        reqHeight = heightMax;
                    }
                    // When no size was chosen, the original bitmap is shown with the layout's own
                    // size.
                    if (reqHeight > 0 && reqWidth > 0) {
                        layoutBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
                        mediaView.setLayoutParams(new FrameLayout.LayoutParams(reqWidth, reqHeight));
                    }
                }
                mediaView.setImageBitmap(layoutBitmap);
                ImageView icon = (ImageView) imageLayout.findViewById(R.id.ytx_media_icon);
                // type 0 hides the overlay icon, type 1 shows it with resource id 0, type 2 shows
                // the camera drawable, and any other value shows it with what the layout holds.
                if (p.type == 0) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    if (p.type == 1) {
                        icon.setImageResource(0);
                    } else if (p.type == 2) {
                        icon.setImageResource(R.drawable.ytx_camera_white);
                    }
                }
                // Wrap size lets the scaled dimensions set above decide the media size.
                setSubLayout(imageLayout, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        // mSourceSet lets the contact toggle show and hide the source together with the message
        // content.
        if (p.source != null && p.source.length() > 0) {
            if (p.source != null) {
                mSource.setVisibility(View.VISIBLE);
                mSource.setText(p.source);
            }
            mSourceSet = true;
            if (mSource != null) {
                mSource.setGravity(p.mSourceGravity);
            }
        }
        // Each input appears only when it has a hint; getText and getSubText read them back.
        if (p.hint != null && p.hint.length() > 0) {
            mEditText.setVisibility(View.VISIBLE);
            mEditText.setHint(p.hint);
        }
        if (p.subHint != null && p.subHint.length() > 0) {
            mSubEditText.setVisibility(View.VISIBLE);
            mSubEditText.setHint(p.subHint);
        }
        // okDismiss decides whether a click also dismisses. A colour of -1 means "not set", so
        // opaque white cannot be chosen.
        if (p.positive != null && p.positive.length() > 0) {
            setPositiveButton(p.positive, p.onPositiveListener, p.okDismiss);
            if (p.mColor != -1) {
                setPositiveColor(p.mColor);
            }
        }
        if (p.negative != null && p.negative.length() > 0) {
            // The negative button always cancels after its listener runs.
            setNegativeButton(p.negative, p.onNegativeListener, true);
        }

        if (p.onCancelListener != null) {
            setOnCancelListener(p.onCancelListener);
        }
        if (p.onDismissListener != null) {
            setOnDismissListener(p.onDismissListener);
        }

        // The override also ties touch-outside to this value. When not cancelable, only the
        // framework flag is set from onCancelBackKey, so with cancelable false and onCancelBackKey
        // true the back key cancels but an outside touch does not.
        setCancelable(p.cancelable);
        mCancelable = p.cancelable;
        if (!mCancelable) {
            super.setCancelable(p.onCancelBackKey);
        }
        // Inflates the vertical footer, rebinds both button fields to its buttons and applies the
        // same texts, listeners and colour to them. The default row is then hidden and the footer
        // replaces the bottom group's content.
        if (p.navigator) {
            View bottomView = LayoutInflater.from(mContext)
                    .inflate(R.layout.ytx_dialog_footer_vertical, null);
            mNegative = (Button) bottomView.
                    findViewById(R.id.ytx_negative_btn);
            mPositive = (Button) bottomView
                    .findViewById(R.id.ytx_positive_btn);
            if (p.positive != null && p.positive.length() > 0) {
                setPositiveButton(p.positive, p.onPositiveListener, p.okDismiss);
                if (p.mColor != -1) {
                    setPositiveColor(p.mColor);
                }
            }
            if (p.negative != null && p.negative.length() > 0) {
                setNegativeButton(p.negative, p.onNegativeListener, true);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mRXBottomContainer.setVisibility(View.GONE);
            mBottomViewGroup.removeAllViews();
            mBottomViewGroup.addView(bottomView, layoutParams);
        }

        // Runs last, so showButton decides the bottom group's final visibility over any earlier
        // step.
        mBottomViewGroup.setVisibility(p.showButton ? View.VISIBLE : View.GONE);

    }

    /**
     * @param visibility
     */
    private void showLayout(int visibility) {
        // Used by the contact toggle to show or hide the message content as one group.
        if (mMessageLayout != null) {
            mMessageLayout.setVisibility(visibility);
        }
        if (mSubLayout != null) {
            mSubLayout.setVisibility(visibility);
        }
        if (mSource != null) {
            if (mSourceSet) {
                mSource.setVisibility(visibility);
            }
        }
    }

    /**
     * @param text
     * @param onPositiveListener
     * @param isOk
     */
    public void setPositiveButton(
            CharSequence text, final DialogInterface.OnClickListener onPositiveListener,
            final boolean isOk
    ) {

        // A click runs the listener first, then dismisses if isOk; a null listener still
        // dismisses.
        if (mPositive != null) {
            mPositive.setVisibility(View.VISIBLE);
            mPositive.setText(text);
            mPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPositiveListener != null) {
                        onPositiveListener.onClick(RXAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (isOk) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * @param text
     * @param onNegativeListener
     * @param isCancel
     */
    public void setNegativeButton(
            CharSequence text, final DialogInterface.OnClickListener onNegativeListener,
            final boolean isCancel
    ) {
        // cancel() runs any OnCancelListener and dismisses the dialog after the listener.
        if (mNegative != null) {
            mNegative.setVisibility(View.VISIBLE);
            mNegative.setText(text);
            mNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNegativeListener != null) {
                        onNegativeListener.onClick(RXAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    if (isCancel) {
                        cancel();
                    }
                }
            });
        }
    }

    /**
     * getText
     * @return
     */
    public String getText() {
        // Returns an empty string only when the field is null; the hint decides whether the input
        // is shown, not what this returns.
        return mEditText != null ? mEditText.getText().toString() : "";
    }

    public String getSubText() {
        return mSubEditText != null ? mSubEditText.getText().toString() : "";
    }

    @Override
    public void dismiss() {
        // Off the main thread it posts itself to the UI thread and returns; the repost then takes
        // the main-thread path. On the main thread any exception from the framework dismiss is
        // logged and swallowed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            LogUtil.e(TAG, "RXAlert dismiss");
        } else {
            try {
                super.dismiss();
            } catch (Exception e) {
                LogUtil.e("MicroMsg.MMAlertDialog", "dismiss exception, e = " + e.getMessage());
            }
        }
    }

    /**
     * @param whichButton
     * @return
     */
    public final Button getButton(int whichButton) {
        // Only the positive and negative buttons are known; any other value gives null.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            return mPositive;
        }
        if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            return mNegative;
        }
        return null;
    }

    /**
     * @param whichButton
     * @param show
     */
    public final void showButton(int whichButton, boolean show) {
        // Only the positive and negative buttons are handled; any other value does nothing.
        switch (whichButton)
        {
            // Acts on the current button fields, which after the navigator footer are the footer's
            // buttons.
            case DialogInterface.BUTTON_NEGATIVE:
                if (show) {
                    mNegative.setVisibility(View.VISIBLE);
                    if (mPositive.getVisibility() == View.GONE)
                        break;
                }else{
                    mNegative.setVisibility(View.GONE);
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (show) {
                    mPositive.setVisibility(View.VISIBLE);
                    if (mNegative.getVisibility() == View.GONE)
                        break;
                }else{
                    mPositive.setVisibility(View.GONE);
                }
                break;
        }
    }

    public final void setCanceldisable() {
        // Calls the framework method directly, so mCancelable and the touch-outside flag keep
        // their values.
        super.setCancelable(false);
    }

    /**
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the layout built and configured in the constructor and setAlertParams.
        setContentView(mContentView);
    }

    /**
     * @param cancelable
     */
    @Override
    public void setCancelable(boolean cancelable) {
        // Keeps touch-outside cancelling tied to the cancelable flag: true allows both, false
        // disables both.
        super.setCancelable(cancelable);
        this.mCancelable = cancelable;
        setCanceledOnTouchOutside(this.mCancelable);
    }

    /**
     * @param msg
     */
    public void setMessage(CharSequence msg) {
        // The bind listener gets the title's text size, not the message view's.
        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageTitle.setVisibility(View.VISIBLE);
        if (mOnBindTextListener != null) {
            msg = mOnBindTextListener.onBindText(msg.toString(), mTitle.getTextSize());
        }
        mMessageTitle.setText(msg);
    }

    /**
     * @param resId
     */
    @Override
    public void setTitle(int resId) {
        // A resource title is set directly, without the bind listener, always capped at two lines.
        mTitleLayout.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setMaxLines(2);
        mTitle.setText(resId);
    }

    /**
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // The text goes through the bind listener with the title's text size, and is capped at two
        // lines.
        mTitleLayout.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        if (mOnBindTextListener != null) {
            title = mOnBindTextListener.onBindText(title.toString(), mTitle.getTextSize());
        }
        mTitle.setMaxLines(2);
        mTitle.setText(title);
    }

    /**
     * @see Dialog#show()
     */
    @Override
    public void show() {
        // Any exception from the framework show is logged and the dialog is simply not shown.
        try {
            super.show();
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * @param color
     */
    public final void setPositiveColor(int color) {
        // Colours whichever button mPositive holds at the time of the call.
        mPositive.setTextColor(color);
    }


    /////////
    ///Builder
    ////////


    public static class Builder {

        /**
         * Used for string lookups and as the dialog's context in create().
         */
        private Context mContext;
        public AlertParams mAlertParams;

        public Builder(Context context) {
            mContext = context;
            mAlertParams = new AlertParams();
        }

        public Builder setSummary(CharSequence summary) {
            mAlertParams.summary = summary;
            return this;
        }

        public Builder setHint(String hint) {
            mAlertParams.hint = hint;
            return this;
        }

        public Builder setSubHint(String subHint) {
            mAlertParams.subHint = subHint;
            return this;
        }

        /**
         * Same as setSubView.
         */
        public Builder setSubCustomView(View customView) {
            setSubView(customView);
            return this;
        }

        /**
         * Keeps padding true, so the custom view stays hidden until the contact header's toggle
         * opens it.
         */
        public Builder setCustomView(View customView) {
            mAlertParams.customView = customView;
            mAlertParams.padding = true;
            return this;
        }

        /**
         * padding false shows the custom view alone, hiding the title and button areas.
         */
        public Builder setCustomView(View customView, boolean padding) {
            mAlertParams.customView = customView;
            mAlertParams.padding = padding;
            return this;
        }

        public Builder setBottomViewWithLayoutParams(View bottomView, ViewGroup.LayoutParams params) {
            setBottomView(bottomView);
            mAlertParams.bottomLayoutParams = params;
            return this;
        }

        public Builder setBottomView(View bottomView) {
            return this;
        }

        public Builder setOkClickDismiss(boolean isOk) {
            mAlertParams.okDismiss = isOk;
            return this;
        }

        /**
         * Each call builds a new dialog from the current params; the dialog reads them once, so
         * later Builder changes do not reach an existing dialog.
         */
        public RXAlertDialog create() {

            RXAlertDialog dialog = new RXAlertDialog(mContext);
            dialog.setAlertParams(mAlertParams);
            return dialog;
        }

        public Builder setSuperCancle() {
            mAlertParams.superCancelable = true;
            return this;
        }

        public Builder setOnPositiveClickListener(DialogInterface.OnClickListener listener) {
            mAlertParams.onPositiveListener = listener;
            return this;
        }

        public Builder setOnNegativeClickListener(DialogInterface.OnClickListener listener) {
            mAlertParams.onNegativeListener = listener;
            return this;
        }

        public Builder setPositiveText(String text) {
            mAlertParams.positive = text;
            return this;
        }

        public Builder setPositiveText(int res) {
            return setPositiveText(mContext.getString(res));
        }

        public Builder setPositiveColor(int color) {
            mAlertParams.mColor = color;
            return this;
        }

        public Builder setNegativeText(String text) {
            mAlertParams.negative = text;
            return this;
        }

        public Builder setNegativeText(int res) {
            return setNegativeText(mContext.getString(res));
        }

        public Builder setPositiveButton(CharSequence txt, DialogInterface.OnClickListener listener) {
            mAlertParams.positive = txt;
            mAlertParams.onPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int txtId, DialogInterface.OnClickListener listener) {
            return this.setPositiveButton(mContext.getString(txtId), listener);
        }

        /**
         * Sets only the listener and dismiss flag; the button appears only if a positive text is
         * also given.
         */
        public Builder setPositiveButton(boolean isOk, DialogInterface.OnClickListener listener) {
            mAlertParams.onPositiveListener = listener;
            mAlertParams.okDismiss = isOk;
            return this;
        }

        public Builder setNegativeButton(CharSequence txt, DialogInterface.OnClickListener listener) {
            mAlertParams.negative = txt;
            mAlertParams.onNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int txtId, DialogInterface.OnClickListener listener) {
            return this.setNegativeButton(mContext.getString(txtId), listener);
        }

        public Builder setMessageDrawable(Drawable icon) {
            mAlertParams.mDrawable = icon;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mAlertParams.title = title;
            return this;
        }

        public Builder setTitle(int res) {
            return setTitle(mContext.getString(res));
        }

        public Builder setMessage(CharSequence message) {
            mAlertParams.message = message;
            return this;
        }

        public Builder setMessage(int res) {
            return setMessage(mContext.getString(res));
        }

        public Builder setSubMessage(CharSequence message) {
            mAlertParams.subMessage = message;
            return this;
        }

        public Builder setSubMessage(int res) {
            return setSubMessage(mContext.getString(res));
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mAlertParams.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mAlertParams.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * doScale enables the ratio-based scaling; type selects the overlay icon (0 none, 2
         * camera).
         */
        public Builder setMedia(Bitmap bitmap, boolean doScale, int type) {
            mAlertParams.mBitmap = bitmap;
            mAlertParams.doScaleImage = doScale;
            mAlertParams.type = type;
            return this;
        }

        /**
         * The header appears when photoUrl or userName is non-null; showDetail adds the expand
         * toggle and the listener hears each click.
         */
        public Builder setContact(String photoUrl, String userName, boolean showDetail,
                                  OnExtendUnfoldListener onExtendUnfoldListener) {
            mAlertParams.photoUrl = photoUrl;
            mAlertParams.userName = userName;
            mAlertParams.showDetail = showDetail;
            mAlertParams.mOnExtendUnfoldListener = onExtendUnfoldListener;
            return this;
        }

        public Builder setSubView(View subView) {
            mAlertParams.subView = subView;
            return this;
        }

        public Builder setReferenceStyle(boolean isReference) {
            mAlertParams.mReferenceStyle = isReference;
            return this;
        }

        /**
         * false also blocks touch-outside; combine with setOnCancelBackKey to allow only the back
         * key.
         */
        public Builder setCancelable(boolean cancelable) {
            mAlertParams.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelBackKey(boolean onCancelBackKey) {
            mAlertParams.onCancelBackKey = onCancelBackKey;
            return this;
        }

        public Builder setSourceGravity(int gravity) {
            mAlertParams.mSourceGravity = gravity;
            return this;
        }

        /**
         * false removes the message margins and alert padding and changes the parent background.
         */
        public Builder setIsHasPadding(boolean isHasPadding) {
            mAlertParams.isHasPadding = isHasPadding;
            return this;
        }

        /**
         * false hides the whole bottom area, including a navigator footer.
         */
        public Builder setShowButton(boolean showButton){
            mAlertParams.showButton = showButton;
            return this;
        }
    }


    /////////////
    ///AlertParams
    /////////////


    /**
     * params
     */
    public static class AlertParams {
        /**
         * Read once by setAlertParams. A 0 in these three int fields means "not set", and the
         * layout's own value is kept.
         */
        public int mTitleColor = 0;
        public int mTitleMaxLines = 0;
        public int mMsgTitleMaxLines = 0;
        /**
         * -1 means "not set"; any other value colours the positive button.
         */
        int mColor = -1;
        /**
         * Passed to setCancelable; when false, onCancelBackKey decides whether the back key still
         * cancels.
         */
        boolean cancelable = true;
        /**
         * True dismisses the dialog after the positive listener runs.
         */
        boolean okDismiss = true;
        boolean superCancelable = false;
        boolean onCancelBackKey = false;
        boolean mReferenceStyle = false;
        public int mCdn = 0;

        //icon
        Drawable messageIcon;
        CharSequence message;

        //sub message
        CharSequence subMessage;
        public CharSequence summary;
        public CharSequence subSummary;
        Bitmap mBitmap;
        public String mCdnUrl;
        public CharSequence source;
        /**
         * Applied to the source view only when source text is set.
         */
        int mSourceGravity = Gravity.LEFT;
        public Bitmap icon;
        Drawable mDrawable;
        View subView;
        boolean iconLeft = false;
        /**
         * Selects the v2 icon layout when iconLeft is false.
         */
        public boolean iconRight = false;
        public List<String> mList;
        /**
         * Overlay icon selector for the media image.
         */
        int type = 0;
        CharSequence negative;
        CharSequence positive;
        /**
         * title
         */
        CharSequence title;
        CharSequence hint;
        CharSequence subHint;
        public View customView;
        /**
         * Only matters with a custom view: true keeps it hidden behind the contact toggle, false
         * shows it alone.
         */
        public boolean padding = true;
        public boolean isHasPadding = true;
        ViewGroup.LayoutParams bottomLayoutParams;
        public OnImageLoadListener mLoadListener;
        public OnSubViewClickListener mSubViewClickListener;
        private boolean doScaleImage = false;
        String photoUrl;
        CharSequence userName;
        boolean showDetail;
        public OnExtendUnfoldListener mOnExtendUnfoldListener;
        public OnBindTextListener onBindTextListener;

        DialogInterface.OnClickListener onNegativeListener;
        DialogInterface.OnClickListener onPositiveListener;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;

        /**
         * Replaces the default buttons with the vertical footer.
         */
        public boolean navigator = false;
        /**
         * Final visibility of the whole bottom area.
         */
        public boolean showButton = true;
    }

    /**
     * imageLoadListener
     * 图片加载监听器
     */
    public interface OnImageLoadListener {
        /**
         * Called for each member grid image and for the contact avatar, with the value to load and
         * the view to fill.
         */
        public void onLoad(String url, ImageView view);
    }

    /**
     * subViewClickListener
     * 子视图点击事件
     */
    public interface OnSubViewClickListener {
        /**
         * Called when the message area is clicked, if that area was visible when the listener was
         * attached.
         */
        public void onSubViewClick();
    }

    /**
     * extendUnfoldListener
     */
    public interface OnExtendUnfoldListener {
        /**
         * Called on each contact header click, whether it opens or closes the detail.
         */
        public void onExtendUnfold();
    }

    /**
     * Transforms text before it is shown in a view of the given text size.
     */
    public interface OnBindTextListener {
        /**
         * size is the target view's text size in pixels; the returned text is what the view shows.
         */
        public CharSequence onBindText(CharSequence text, float size);
    }
}
