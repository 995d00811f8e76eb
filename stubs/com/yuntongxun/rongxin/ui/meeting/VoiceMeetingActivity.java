// Stand-in for the meeting screen of the calling SDK's demo UI, which CallService.acceptCall opens
// by class name once a meeting invite is accepted. It is a plain activity that shows nothing of
// its own; the meeting number and call id arrive as the intent's extras.
package com.yuntongxun.rongxin.ui.meeting;

import android.app.Activity;

public class VoiceMeetingActivity extends Activity {
}
