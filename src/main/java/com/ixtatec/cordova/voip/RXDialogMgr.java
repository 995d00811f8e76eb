/*
 * Overloads that build, show and return an RXAlertDialog. Each building overload first returns
 * null, without showing anything, when the context is an Activity that is finishing. It then sets
 * a title with a message or a custom view, plus buttons and listeners, and shows the dialog. The
 * resource-id and shorter overloads resolve the strings and pass them on to a fuller overload.
 * Because many signatures differ only in argument types, the static types at a call site decide
 * which one runs.
 */
package com.ixtatec.cordova.voip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gk.health.app.R;

import java.util.List;

public class RXDialogMgr {

    private static final String TAG = "RongXin.RXDialogMgr";

    /**
     * Passes btnText as the positive text and null as the negative text to the overload that takes
     * both texts and both listeners.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence btnText, DialogInterface.OnClickListener listener) {
        return showDialog(context, title, message, btnText, null, listener, null);
    }

    public static RXAlertDialog showDialog(Context context, int titleId, int messageId, int positiveStringId, DialogInterface.OnClickListener onPositiveClickListener) {
        // Showing a dialog for an Activity that is finishing can throw
        // WindowManager.BadTokenException. That is why this check comes before building.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        // A positiveStringId of -1 means no positive text.
        return showDialog(context, context.getString(titleId), context.getString(messageId), positiveStringId == -1 ? null : context.getString(positiveStringId), null, onPositiveClickListener, null);
    }

    /**
     * The resolved Strings select the CharSequence title/message overload below, which shows OK
     * and Cancel.
     */
    public static RXAlertDialog showDialog(Context context, int titleId, int messageId) {
        return showDialog(context, context.getString(titleId), context.getString(messageId));
    }

    /**
     * OK and Cancel have no listeners, so either button only closes the dialog. The dialog is
     * cancelable.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.app_ok, null).setNegativeButton(R.string.app_cancel, null)
                .setCancelable(true);
        RXAlertDialog dialog = builder.create();
        // Shown before it is returned, so the caller gets a dialog that is already visible.
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    public static RXAlertDialog showDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener onPositiveClickListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        // Resolves to the title/message overload, which shows the dialog as cancelable.
        return showDialog(context, context.getString(titleId), context.getString(messageId),
                onPositiveClickListener);
    }

    /**
     * Passes cancelable true on to the overload that uses the system alert window type when the
     * context is not an Activity.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message,
                                           DialogInterface.OnClickListener onPositiveClickListener) {
        return showDialog(context, title, message, true, onPositiveClickListener);
    }

    /**
     * The positive button always uses the app_ok text. Only its listener and cancelable come from
     * the caller.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message, boolean cancelable,
                                           DialogInterface.OnClickListener onPositiveClickListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.app_ok, onPositiveClickListener)
                .setCancelable(cancelable);
        RXAlertDialog dialog = builder.create();
        // Only this overload uses the system alert window type, and only for a context that is not
        // an Activity. The platform allows that type only with the overlay permission, so showing
        // may fail without it; an Activity shows the dialog as its own window.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    /**
     * Like the overload above, but with caller-supplied positive text and without the system alert
     * window type.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message,
                                           boolean cancelable, CharSequence positiveTxt, DialogInterface.OnClickListener onPositiveClickListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(positiveTxt, onPositiveClickListener)
                .setCancelable(cancelable);
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    /**
     * Passes cancelable true on to the custom-view overload below.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, View v, CharSequence positiveStr, CharSequence negativeStr,
                                           DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        return showDialog(context, true, title, v, positiveStr, negativeStr, onPositiveClickListener, onNegativeClickListener);
    }

    /**
     * The custom view v takes the place of a message. Both button texts and listeners come from
     * the caller.
     */
    public static RXAlertDialog showDialog(Context context, boolean cancelable, CharSequence title, View v, CharSequence positiveStr,
                                           CharSequence negativeStr, DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setSubCustomView(v)
                .setPositiveButton(positiveStr, onPositiveClickListener)
                .setNegativeButton(negativeStr, onNegativeClickListener)
                .setCancelable(cancelable);
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    /**
     * The resolved Strings and two click listeners select the String overload with OK and Cancel
     * buttons, which leaves cancelable at the builder's default.
     */
    public static RXAlertDialog showDialog(Context context, int titleId, int messageId,
                                           DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        return showDialog(context, context.getString(titleId), context.getString(messageId), onPositiveClickListener, onNegativeClickListener);
    }

    /**
     * This overload differs from the one above only in the type of its last parameter. A bare null
     * there is ambiguous in Java, so callers must cast it. It passes cancelable false on.
     */
    public static RXAlertDialog showDialog(Context context, int titleId, int messageId,
                                           DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnDismissListener onDismissListener) {
        return showDialog(context, context.getString(titleId), context.getString(messageId), onPositiveClickListener, false, onDismissListener);
    }

    /**
     * The dismiss listener is set on the builder, so it is attached before the dialog is shown.
     */
    public static RXAlertDialog showDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener onPositiveClickListener, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.app_ok, onPositiveClickListener)
                .setCancelable(cancelable).setOnDismissListener(onDismissListener);
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    /**
     * The OK listener is an empty one, so OK only closes the dialog.
     */
    public static RXAlertDialog showDialog(Context context, String title, String message, boolean cancelable) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    /**
     * setCancelable is never called here, so cancelability is whatever the builder uses by
     * default.
     */
    public static RXAlertDialog showDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.app_ok, onPositiveClickListener)
                .setNegativeButton(R.string.app_cancel, onNegativeClickListener);
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;

    }

    /**
     * The negative listener is final because the anonymous cancel listener below uses it.
     */
    public static RXAlertDialog showDialog(Context context, String title, View v,
                                           DialogInterface.OnClickListener onPositiveClickListener, final DialogInterface.OnClickListener onNegativeClickListener) {

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title);
        // The message is set to null explicitly, so only the custom view fills the body.
        builder.setMessage(null);
        builder.setSubCustomView(v);
        builder.setPositiveButton(R.string.app_ok, onPositiveClickListener);
        builder.setNegativeButton(R.string.app_cancel, onNegativeClickListener);
        // Cancelling, for example with the back key, is routed to the negative listener. The
        // caller then handles cancel and the Cancel button in one place.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onNegativeClickListener != null) {
                    // Cancelling has no button, so 0 is passed as which.
                    onNegativeClickListener.onClick(dialog, 0);
                }
            }
        });
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence positiveStr, CharSequence negativeStr,
                                           DialogInterface.OnClickListener onPositiveClickListener, DialogInterface.OnClickListener onNegativeClickListener) {

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(positiveStr, onPositiveClickListener)
                .setNegativeButton(negativeStr, onNegativeClickListener);
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    /**
     * Shows an input dialog without a tips text.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence subMsg, CharSequence positiveStr,
                                           boolean cancelable, OnEditDialogClickListener listener) {
        // Passes null for tips to the full input-dialog overload below.
        return showDialog(context, title, subMsg, positiveStr, null, cancelable, listener);
    }

    /**
     * Shows an input dialog; subMsg is shown as tips text above the input layout.
     */
    public static RXAlertDialog showDialog(Context context, CharSequence title, CharSequence subMsg, CharSequence positiveStr, CharSequence tips,
                                           boolean cancelable, OnEditDialogClickListener listener) {

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }

        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        // The Cancel button below has an empty listener, so pressing it only closes the dialog.
        builder.setCancelable(false);
        builder.setOnCancelBackKey(true);
        builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setTitle(title);
        // The input layout is inflated fresh for each call. Its tips TextView shows subMsg.
        View inputLayout = View.inflate(context, R.layout.ytx_alert_input, null);
        TextView tipsView = (TextView) inputLayout.findViewById(R.id.ytx_tips_tv);
        // TextUtils.isEmpty also treats null as empty, so a missing subMsg hides the tips line
        // instead of showing blank text.
        if (TextUtils.isEmpty(subMsg)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText(subMsg);
        }

        if (cancelable) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
        }

        builder.setPositiveText(R.string.app_ok).setPositiveButton(false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The inflated input layout becomes the dialog body in place of a message.
        builder.setSubCustomView(inputLayout);
        RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    public static RXAlertDialog showDialog(Context context, CharSequence title, List<CharSequence> list, int selIndex, final OnSingleClickListener onPositiveClickListener) {

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        // A null or empty list logs a warning and returns null without building or showing a
        // dialog.
        if (list == null || list.isEmpty()) {
            LogUtil.w(TAG, "show switch alert fail ");
            return null;
        }
        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(context);
        final RXAlertDialog dialog = builder.create();
        dialog.show();
        putDialog(context, dialog);
        return dialog;
    }

    public static void putDialog(Context context, Dialog dialog) {
    }

    public interface OnSingleClickListener {
        public void onClick(DialogInterface dialog, int which);
    }

    /**
     * Listener type taken by the input-dialog overloads. onEditClick receives the text as a
     * CharSequence and returns a boolean.
     */
    public interface OnEditDialogClickListener {

        public boolean onEditClick(CharSequence s);
    }

}
