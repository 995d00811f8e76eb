/*
 * Checks two sets of call rules. The first is the result code that
 * CallRecordFactory.handleCallResult gives for a sequence of call states with a given reason. The
 * second is how CallService.CallEntry reports its state and clears itself on reset. The code
 * helper feeds states to the shared factory singleton and keeps only the last result.
 */
package com.ixtatec.cordova.voip;

import static com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState.ECCALL_ALERTING;
import static com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState.ECCALL_ANSWERED;
import static com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState.ECCALL_FAILED;
import static com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING;
import static com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState.ECCALL_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtatec.cordova.voip.model.CallRecordFactory;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the call screen and the call records rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

  /** The code of the last state, after the others of the same call. */
  private static int code(int reason, ECCallState... states) {
    // getInstance gives the same factory on every call of code, so release comes first to make
    // each sequence in callResultCodes start from the same point.
    CallRecordFactory factory = CallRecordFactory.getInstance();
    factory.release();
    // Stays -1 when no states are passed; otherwise each state's result overwrites it, and the
    // earlier states only let the factory see the order of the call.
    int code = -1;
    for (ECCallState state : states) {
      code = factory.handleCallResult(state, reason);
    }
    return code;
  }

  @Test
  public void callResultCodes() {
    assertEquals(-1, code(0, ECCALL_PROCEEDING));
    assertEquals(-1, code(0, ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED));
    assertEquals(103, code(175603, ECCALL_PROCEEDING, ECCALL_FAILED));
    assertEquals(102, code(175486, ECCALL_FAILED));
    assertEquals(102, code(175487, ECCALL_FAILED));
    assertEquals(101, code(175404, ECCALL_FAILED));
    // The same reason 175500 gives 106 with FAILED alone, 105 after PROCEEDING, and 104 after
    // PROCEEDING and ALERTING, so the code depends on how far the call got and not only on the
    // reason.
    assertEquals(106, code(175500, ECCALL_FAILED));
    assertEquals(105, code(175500, ECCALL_PROCEEDING, ECCALL_FAILED));
    assertEquals(104, code(175500, ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_FAILED));
    // A RELEASED that follows FAILED gives -1, while RELEASED gives 100 after ALERTING and 200
    // after ANSWERED.
    assertEquals(-1, code(175500, ECCALL_PROCEEDING, ECCALL_FAILED, ECCALL_RELEASED));
    assertEquals(100, code(0, ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_RELEASED));
    assertEquals(200, code(0, ECCALL_PROCEEDING, ECCALL_ANSWERED, ECCALL_RELEASED));
  }

  @Test
  public void callEntryStateAndReset() {
    CallService.CallEntry entry = new CallService.CallEntry();
    entry.mCallType = ECVoIPCallManager.CallType.VIDEO;
    entry.mMeetingNo = "m1";
    entry.mMeetingType = 1;
    entry.setState(CallService.CallEntry.STATE_ALERTING);
    entry.errCode = 175486;
    assertTrue(entry.isVideo() && entry.isMeetingInvite() && entry.isCallProcess());
    // Moving to ANSWERED replaces the earlier errCode 175486 with 200, and the entry stops
    // counting as in process.
    entry.setState(CallService.CallEntry.STATE_ANSWERED);
    assertEquals(200, entry.errCode);
    assertTrue(entry.isCallAnswered() && !entry.isCallProcess());

    // isMeetingInvite follows mMeetingType: 1 counts as an invite and -1 does not.
    entry.mMeetingType = -1;
    assertFalse(entry.isMeetingInvite());
    entry.mMeetingType = 1;
    entry.mCallid = "c1";
    entry.mIncomingCall = true;
    // reset puts errCode back to -1 and clears the call type, meeting type, answered state,
    // incoming flag and call id.
    entry.reset();
    assertEquals(-1, entry.errCode);
    assertFalse(entry.isVideo() || entry.isMeetingInvite() || entry.isCallAnswered() || entry.mIncomingCall);
    assertNull(entry.mCallid);
  }
}
