/*
 * Checks that ShareMeetingCallBackHandler routes events delivered through
 * CShareMeetingCore.deliverEvent to the matching method of the ShareMeetingCallBack set on it. It
 * also checks that events are dropped while no callback is set. A dynamic proxy records each
 * callback method name with its arguments into calls, so the expected list shows both the method
 * chosen and the order in which the native values are passed.
 */
package com.yuntongxun.ecsdk.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yuntongxun.ecsdk.core.jni.CShareMeetingCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareMeetingCallBackHandlerTest {

    private final List<String> calls = new ArrayList<>();

    private ShareMeetingCallBack recorder() {
        return (ShareMeetingCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ShareMeetingCallBack.class}, (proxy, method, args) -> {
                    // Records the method name followed by its bracketed arguments, for example
                    // handleSendCmd[cmd, 5, 10].
                    calls.add(method.getName() + Arrays.asList(args));
                    return null;
                });
    }

    @Test
    public void nativeEventsReachTheirCallbackMethod() {
        ShareMeetingCallBackHandler handler = ShareMeetingCallBackHandler.create(RuntimeEnvironment.getApplication());
        handler.setCallback(recorder());

        // native order: (event id, message, state, serial number)
        CShareMeetingCore.deliverEvent(90000, "{\"confId\":\"c1\"}", 3, 7);
        CShareMeetingCore.deliverEvent(92001, "list", 0, 8);
        CShareMeetingCore.deliverEvent(90019, "notice", 4, 9);
        CShareMeetingCore.deliverEvent(110, "cmd", 5, 10);
        // Events 90020 and 90021 both reach handleLogicMemberVideo, with false and then true as
        // the first argument.
        CShareMeetingCore.deliverEvent(90020, "video", 0, 11);
        CShareMeetingCore.deliverEvent(90021, "video", 0, 12);
        // Event 707 parses its JSON message, and the callback receives serial 13, confId, state 6,
        // data and router, in that order.
        CShareMeetingCore.deliverEvent(707, "{\"confId\":\"c2\",\"data\":\"d\",\"router\":2}", 6, 13);
        // An unknown event id reaches no callback method, so it adds nothing to the list.
        CShareMeetingCore.deliverEvent(12345, "unknown", 0, 14);

        // Each method gets its own subset and order of the values. Event 90000 passes serial 7,
        // state 3 and the message, 90019 passes only the message and state 4, and 110 passes the
        // message, state 5 and serial 10.
        assertEquals(Arrays.asList(
                "onCreateMeeting[7, 3, {\"confId\":\"c1\"}]",
                "handleGetConferences[8, 0, list]",
                "handleMeetingNotification[notice, 4]",
                "handleSendCmd[cmd, 5, 10]",
                "handleLogicMemberVideo[false, video]",
                "handleLogicMemberVideo[true, video]",
                "handleRouterNotify[13, c2, 6, d, 2]"), calls);
    }

    @Test
    public void eventWithoutCallbackIsDropped() {
        ShareMeetingCallBackHandler handler = ShareMeetingCallBackHandler.create(RuntimeEnvironment.getApplication());
        // With no callback set, deliverEvent returns null and records nothing, even for event 707,
        // which carries JSON.
        assertNull(CShareMeetingCore.deliverEvent(90005, "join", 1, 2));
        assertNull(CShareMeetingCore.deliverEvent(707, "{\"confId\":\"c\"}", 1, 2));

        handler.setCallback(recorder());
        // Setting null after a callback removes it again, so the next event is dropped.
        handler.setCallback(null);
        assertNull(CShareMeetingCore.deliverEvent(90006, "quit", 1, 2));
        assertTrue(calls.isEmpty());
    }
}
