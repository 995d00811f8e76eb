/*
 * Shows a warning as a dialog that is the whole content of its own activity. showWarningDialog
 * starts the activity with the text in the "warning_content" extra. init builds an alert from that
 * extra, and its positive button calls CommonUtils.manageDrawOverlays and then finishes the
 * activity.
 */
package com.ixtatec.cordova.voip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.gk.health.app.R;

public class VoipWarningDialog  extends Activity {
    public static final String TAG = "RongXin.VoipWarningDialog";

    private RXAlertDialog mAlertDialog;
    /**
     * If the intent or its extras are missing, nothing is shown and the activity stays open.
     */
    private void init() {
        Intent intent = getIntent();
        if(intent == null) {
            LogUtil.e(TAG, "Intent is null");
            return;
        }

        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            LogUtil.e(TAG, "invalid params");
            return;
        }

        RXAlertDialog.Builder builder = new RXAlertDialog.Builder(this);
        builder.setTitle(R.string.voip_warning_dialog_tips_title);
        builder.setMessage(extras.getString("warning_content"));
        // Cancelling the dialog also finishes the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.app_cancel, null);
        builder.setPositiveButton(R.string.voip_open_small_setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.manageDrawOverlays(VoipWarningDialog.this);
                        finish();
                    }
                });
        mAlertDialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    public static void showWarningDialog(Context ctx) {
        Intent intent = new Intent(ctx, VoipWarningDialog.class);
        intent.putExtra("warning_content",
                ctx.getString(R.string.voip_warning_dialog_tips));
        // NEW_TASK lets a Context that is not an Activity start this activity. SINGLE_TOP sends a
        // repeat call to onNewIntent when the activity is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    /**
     * Stores the new intent so init reads its extras, and dismisses the old dialog first so only
     * one is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;

        }
        init();
    }

}
