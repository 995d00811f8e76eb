/*
 * Runs each messaging, group, profile, voice and call action of IxtatecPlugin under Robolectric by
 * calling it through a PageBridge page and parsing the JSON envelope each answer carries. A
 * success has a true ok flag and code 200; an error's code and msg come from the plugin or the
 * SDK. Other accounts act through RemoteParty objects, whose inboxes, reads, joins and calls stand
 * for the far side. Each test first signs in as alice through login. setUp starts a new page and
 * new bob and carol parties before every test, after calling RemoteParty.reset. Pushed events are
 * read back from the id that setReceiverCallback returns.
 */
package com.ixtatec.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.gk.health.app.PageBridge;
import com.ixtatec.cordova.voip.CommonUtils;
import com.ixtatec.cordova.voip.VoipVideoActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.RemoteParty;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Every messaging action of IxtatecPlugin through the host; the other accounts are RemoteParty. */
@RunWith(RobolectricTestRunner.class)
public class IxtatecPluginMessagingTest {

    private static final String S = "IxtatecPlugin";
    /**
     * The five runtime permissions granted together in the init test; the refusal half of that
     * test checks that the plugin requests the same count of five.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Gives each test a fresh directory for its image, file, video and AMR inputs, which JUnit
     * deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced before every test, so answers recorded by one test never appear in another.
     */
    private PageBridge page;
    /**
     * bob and carol are the far-side accounts; the signed-in account is alice.
     */
    private RemoteParty bob;
    private RemoteParty carol;

    @Before
    public void setUp() throws Exception {
        RemoteParty.reset();
        page = PageBridge.start();
        bob = new RemoteParty("bob");
        carol = new RemoteParty("carol");
    }

    // ---- shared steps

    private PageBridge.Result answer(String action, Object... args) throws Exception {
        // exec returns the id of the call, and last gives the latest answer posted for that id;
        // the assertion fails with the action's name when the plugin has answered nothing.
        PageBridge.Result r = page.last(page.exec(S, action, args));
        assertNotNull(action + ": no answer", r);
        return r;
    }

    /** A success with code 200; returns the envelope. */
    private JSONObject ok(String action, Object... args) throws Exception {
        PageBridge.Result r = answer(action, args);
        // Both checks must hold: an ok answer with a code other than 200 still fails here.
        assertTrue(action + ": " + r, r.ok);
        JSONObject e = new JSONObject(r.text());
        assertEquals(200, e.getInt("code"));
        return e;
    }

    /** An error answer; returns the envelope. */
    private JSONObject err(String action, Object... args) throws Exception {
        PageBridge.Result r = answer(action, args);
        // Only the error flag is checked here, because the expected code differs from test to
        // test, for example 911, 912 or 170002.
        assertFalse(action + ": " + r, r.ok);
        return new JSONObject(r.text());
    }

    private void login() throws Exception {
        // bob signs in later with the same app id and token, so these two values are shared by
        // both accounts.
        ok("loginIM", "alice", "app-1", "token-1");
    }

    /** What the kept receiver callback got of one kind (msg), each checked as kept. */
    private List<JSONObject> pushed(String receiver, String kind) throws Exception {
        // Every answer on the receiver id must be ok and kept, whatever its kind, because the
        // callback stays registered for each later event. Only the data of envelopes whose msg
        // equals kind is returned, in the order the answers arrived.
        List<JSONObject> out = new ArrayList<>();
        for (PageBridge.Result r : page.results(receiver)) {
            assertTrue(r.ok && r.keep);
            JSONObject e = new JSONObject(r.text());
            if (kind.equals(e.getString("msg"))) out.add(e.getJSONObject("data"));
        }
        return out;
    }

    private File file(String name, byte[] content) throws Exception {
        // TemporaryFolder.newFile throws when the name already exists, so each name can be used
        // once per test.
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    private String group(String name, String permission) throws Exception {
        // The declared text is always "about " plus the name, which the modifyGroupName test
        // relies on when it expects "about Old".
        return ok("createGroup", name, "about " + name, permission).getJSONObject("data").getString("groupId");
    }

    private List<String> members(String groupId) throws Exception {
        JSONArray list = ok("loadGroupMember", groupId).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            // A trailing "*" marks the owner, so a list such as "[alice*, bob]" shows both
            // membership and ownership in one string, in the order loadGroupMember answers.
            out.add(m.getString("account") + (m.getBoolean("isOwner") ? "*" : ""));
        }
        return out;
    }

    private static ECMessage last(RemoteParty party) {
        List<ECMessage> inbox = party.inbox();
        // Returns the newest message in the inbox, or null when the party has received nothing.
        return inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
    }

    private File[] voiceFiles() {
        // Recordings are written under the app's external "voice" directory.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("voice");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".amr"));
        // listFiles returns null when the path is not a readable directory; an empty array keeps
        // the counts in the voice test working before the first recording.
        return files == null ? new File[0] : files;
    }

    private PageBridge.Result record(long millis, String cancel) throws Exception {
        // The answer to startVoiceRecording is not read. page.idle runs the posted start work
        // before the clock moves.
        page.exec(S, "startVoiceRecording", "bob");
        page.idle();
        // Advancing the main looper by millis sets how long the recording lasts: 900 gives the
        // under-one-second error, 2000 a duration of 2.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        // cancel "0" sends the recording to bob and "1" discards it; the answer to this call
        // carries the result.
        return answer("cancelOrSendVoiceRecording", cancel);
    }

    // ---- each action

    @Test
    public void initAnswers200WhenAllFiveGrantedAnd911WhenOneIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With all five granted, init answers 200 at once without asking for permissions.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(200, ok("init").getInt("code"));

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, init requests permissions, and the answer arrives only after
        // onRequestPermissionsResult is called by hand below.
        String id = page.exec(S, "init");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(5, request.requestedPermissions.length);
        // A new int array is all zeros, which equals PERMISSION_GRANTED; setting index 1 to
        // PERMISSION_DENIED refuses exactly one of the five, which must give 911.
        int[] grants = new int[5];
        grants[1] = PackageManager.PERMISSION_DENIED;
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        PageBridge.Result r = page.last(id);
        assertFalse(r.ok);
        assertEquals(911, new JSONObject(r.text()).getInt("code"));
    }

    @Test
    public void loginIMSignsInAndAnEmptyTokenGivesTheSdkError() throws Exception {
        login();
        // A successful login stores the account in CommonUtils and creates the chat manager.
        assertEquals("alice", CommonUtils.getUserId());
        assertNotNull(ECDevice.getECChatManager());

        // An empty token is refused with code 170002 and the message below.
        JSONObject e = err("loginIM", "bob", "app-1", "");
        assertEquals(170002, e.getInt("code"));
        assertEquals("account, app id and token are required", e.getString("msg"));
        // The refused login leaves the earlier account, alice, signed in.
        assertEquals("alice", CommonUtils.getUserId());
    }

    @Test
    public void logoutIMSignsOut() throws Exception {
        login();
        ok("logoutIM");
        // Logging out clears the chat manager, which is also what makes sendText answer 912 in
        // sdkErrorCodesReachThePageUnchanged.
        assertNull(ECDevice.getECChatManager());
    }

    @Test
    public void setReceiverCallbackGetsAMessageFromAnotherAccount() throws Exception {
        login();
        // The receiver id is not answered at once; each incoming event is added to it as a kept
        // answer.
        String receiver = page.exec(S, "setReceiverCallback");
        bob.sendText("alice", "hello alice");
        List<JSONObject> messages = pushed(receiver, "message");
        assertEquals(1, messages.size());
        JSONObject m = messages.get(0);
        assertEquals("bob", m.getString("from"));
        assertEquals("hello alice", m.getJSONObject("messageBody").getString("text"));
        // The page expects messageBodyType 1 for a text body.
        assertEquals(1, m.getJSONObject("messageBody").getInt("messageBodyType"));
    }

    @Test
    public void sendTextWithAtMembersAndUserData() throws Exception {
        login();
        // Arguments are the recipient, the text, the at-members array and the user data; the
        // answer echoes the sent message.
        JSONObject m = ok("sendText", "bob", "hi @carol", new String[]{"carol"}, "ud=1").getJSONObject("data");
        assertEquals("alice", m.getString("from"));
        assertEquals("bob", m.getString("to"));
        assertEquals("ud=1", m.getString("userData"));
        assertEquals("hi @carol", m.getJSONObject("messageBody").getString("text"));
        ECMessage got = last(bob);
        // The messageId in the answer equals the id of the message bob received, and the
        // at-members reach the SDK text body unchanged.
        assertEquals(m.getString("messageId"), got.getMsgId());
        assertEquals("carol", ((ECTextMessageBody) got.getBody()).getAtMembers()[0]);
    }

    @Test
    public void sendImage() throws Exception {
        login();
        File png = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 8 by 8 PNG is written so that the file holds valid image data rather than
            // arbitrary bytes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject body = ok("sendImage", "bob", png.getAbsolutePath()).getJSONObject("data").getJSONObject("messageBody");
        assertEquals(4, body.getInt("messageBodyType"));
        assertEquals("photo.png", body.getString("displayName"));
        // fileLength comes back as a string holding the byte count of the file.
        assertEquals(String.valueOf(png.length()), body.getString("fileLength"));
        assertTrue(body.getString("remotePath").startsWith("file:"));
        assertEquals(ECMessage.Type.IMAGE, last(bob).getType());
    }

    @Test
    public void sendFile() throws Exception {
        login();
        File f = file("report.pdf", "PDF-report".getBytes("UTF-8"));
        JSONObject body = ok("sendFile", "bob", f.getAbsolutePath()).getJSONObject("data").getJSONObject("messageBody");
        assertEquals(6, body.getInt("messageBodyType"));
        assertEquals("report.pdf", body.getString("displayName"));
        // "PDF-report" is 10 bytes in UTF-8, hence "10".
        assertEquals("10", body.getString("fileLength"));
        // remotePath is a URI; its path must lead to a stored file whose bytes equal the original.
        File stored = new File(android.net.Uri.parse(body.getString("remotePath")).getPath());
        assertEquals("PDF-report", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
    }

    @Test
    public void sendVideoMessageAnswersRemotePathAndLengthAndAMissingFileSendsNothing() throws Exception {
        login();
        // 1234 zero bytes, so fileLength must be "1234".
        File f = file("clip.mp4", new byte[1234]);
        JSONObject body = ok("sendVideoMessage", "bob", f.getAbsolutePath()).getJSONObject("data").getJSONObject("messageBody");
        assertEquals(3, body.getInt("messageBodyType"));
        assertEquals("1234", body.getString("fileLength"));
        assertTrue(body.getString("remotePath").endsWith("clip.mp4"));
        assertEquals(1, bob.inbox().size());

        // A path with no file behind it gets no answer at all, neither success nor error, and bob
        // receives nothing more.
        String id = page.exec(S, "sendVideoMessage", "bob", new File(tmp.getRoot(), "none.mp4").getAbsolutePath());
        assertTrue(page.results(id).isEmpty());
        assertEquals(1, bob.inbox().size());
    }

    @Test
    public void voiceRecordingOfTwoSecondsIsSentWithDuration2() throws Exception {
        login();
        // Two seconds of recording with cancel "0" send a voice body, type 2, whose duration is 2.
        PageBridge.Result r = record(2000, "0");
        assertTrue(r.toString(), r.ok);
        JSONObject body = new JSONObject(r.text()).getJSONObject("data").getJSONObject("messageBody");
        assertEquals(2, body.getInt("messageBodyType"));
        assertEquals(2, body.getInt("duration"));
        assertEquals(ECMessage.Type.VOICE, last(bob).getType());
    }

    @Test
    public void sendCommondMessage() throws Exception {
        login();
        // After the recipient and the action come three "1" or "0" flags that become isSave true,
        // isOfflinePush false and isSyncMsg true; the last argument becomes the APS alert text.
        JSONObject m = ok("sendCommondMessage", "bob", "refresh", "1", "0", "1", "new data").getJSONObject("data");
        assertEquals("bob", m.getString("to"));
        ECMessage got = last(bob);
        ECCmdMessageBody body = (ECCmdMessageBody) got.getBody();
        assertEquals("refresh", body.getAction());
        assertTrue(body.isSave());
        assertFalse(body.isOfflinePush());
        assertTrue(body.isSyncMsg());
        assertEquals("new data", got.getApsAlert());
    }

    @Test
    public void revokeMessage() throws Exception {
        login();
        // An empty at-members array and empty user data are accepted.
        JSONObject m = ok("sendText", "bob", "oops", new String[0], "").getJSONObject("data");
        assertEquals(1, bob.inbox().size());
        // revokeMessage takes the whole answered message as a JSON string, as readMessage and
        // queryMessageReadStatus do below; after it, bob's inbox is empty.
        ok("revokeMessage", m.toString());
        assertTrue(bob.inbox().isEmpty());
    }

    @Test
    public void readMessageIsSeenBySender() throws Exception {
        login();
        String receiver = page.exec(S, "setReceiverCallback");
        bob.sendText("alice", "read me");
        JSONObject m = pushed(receiver, "message").get(0);
        ok("readMessage", m.toString());

        // Signing in as bob on the same page makes him the one who asks, so the query shows what
        // the sender sees.
        ok("loginIM", "bob", "app-1", "token-1");
        JSONObject status = ok("queryMessageReadStatus", m.toString()).getJSONObject("data");
        assertEquals("alice", status.getJSONArray("readArray").getString(0));
    }

    @Test
    public void queryMessageReadStatusListsReadAndUnreadAccountsOfAGroupMessage() throws Exception {
        login();
        // With permission "0", applyToJoin adds bob and carol directly, as in createGroup.
        String g = group("team", "0");
        bob.applyToJoin(g, "");
        carol.applyToJoin(g, "");
        JSONObject m = ok("sendText", g, "meeting at 9", new String[0], "").getJSONObject("data");
        // Only bob reads, so bob is the sole read account and carol the sole unread one.
        bob.read(m.getString("messageId"));
        JSONObject status = ok("queryMessageReadStatus", m.toString()).getJSONObject("data");
        assertEquals("[\"bob\"]", status.getJSONArray("readArray").toString());
        assertEquals("[\"carol\"]", status.getJSONArray("unreadArray").toString());
    }

    @Test
    public void setSessionTopAndGetTopSessionList() throws Exception {
        login();
        // The list starts empty and keeps the order in which sessions were pinned.
        assertEquals("[]", ok("getTopSessionList").getJSONArray("data").toString());
        ok("setSessionTop", "bob", "1");
        // An id that no test created is pinned as well.
        ok("setSessionTop", "g80000001", "1");
        assertEquals("[\"bob\",\"g80000001\"]", ok("getTopSessionList").getJSONArray("data").toString());
        // "0" unpins, leaving only the group id.
        ok("setSessionTop", "bob", "0");
        assertEquals("[\"g80000001\"]", ok("getTopSessionList").getJSONArray("data").toString());
    }

    @Test
    public void setMuteNotification() throws Exception {
        login();
        // "1" mutes and "0" unmutes, checked directly through ECDevice.
        ok("setMuteNotification", "bob", "1");
        assertTrue(ECDevice.isMuteNotification("bob"));
        ok("setMuteNotification", "bob", "0");
        assertFalse(ECDevice.isMuteNotification("bob"));
    }

    @Test
    public void setPersonInfoAndGetPersonInfo() throws Exception {
        login();
        // Arguments are birth, nick name, sex and signature.
        ok("setPersonInfo", "1990-02-03", "Alice", "2", "hello");
        JSONObject info = ok("getPersonInfo", "alice").getJSONObject("data");
        assertEquals("1990-02-03", info.getString("birth"));
        assertEquals("Alice", info.getString("nickName"));
        assertEquals("2", info.getString("sex"));
        assertEquals("hello", info.getString("sign"));

        // An update of the signature alone keeps the other fields.
        ok("setPersonInfo", "", "", "", "bye");
        info = ok("getPersonInfo", "alice").getJSONObject("data");
        assertEquals("1990-02-03", info.getString("birth"));
        assertEquals("Alice", info.getString("nickName"));
        assertEquals("2", info.getString("sex"));
        assertEquals("bye", info.getString("sign"));

        PersonInfo bobs = new PersonInfo();
        bobs.setNickName("Bob");
        bobs.setSex(PersonInfo.Sex.FEMALE);
        // bob's FEMALE sex, set on the far side, must answer as "2", the same code alice set for
        // herself.
        bob.setPersonInfo(bobs);
        assertEquals("2", ok("getPersonInfo", "bob").getJSONObject("data").getString("sex"));
    }

    @Test
    public void createGroup() throws Exception {
        login();
        JSONObject g = ok("createGroup", "Family", "our group", "0").getJSONObject("data");
        // Group ids are "g" followed by digits, and a new group counts only its creator.
        assertTrue(g.getString("groupId").matches("g\\d+"));
        assertEquals("Family", g.getString("name"));
        assertEquals("our group", g.getString("declared"));
        assertEquals(1, g.getInt("memberCount"));
        assertEquals(200, bob.applyToJoin(g.getString("groupId"), "").errorCode);
        assertEquals(2, members(g.getString("groupId")).size());
    }

    @Test
    public void getGroupList() throws Exception {
        login();
        group("Mine", "1");
        String other = bob.createGroup("Bobs", ECGroup.Permission.AUTO_JOIN);
        // A RemoteParty named alice joins bob's group from the far side, so alice is a plain
        // member there.
        new RemoteParty("alice").applyToJoin(other, "");
        bob.createGroup("NotMine", ECGroup.Permission.AUTO_JOIN);
        JSONArray list = ok("getGroupList").getJSONArray("data");
        // Only the group alice owns and the one she joined are listed, in that order; NotMine,
        // where she is not a member, is left out.
        assertEquals(2, list.length());
        assertEquals("Mine", list.getJSONObject(0).getString("name"));
        assertEquals(other, list.getJSONObject(1).getString("groupId"));
    }

    @Test
    public void searchPublicGroupsByIdAndByName() throws Exception {
        login();
        String runners = bob.createGroup("Runners", ECGroup.Permission.AUTO_JOIN);
        bob.createGroup("Run club secret", ECGroup.Permission.PRIVATE);
        bob.createGroup("Walkers", ECGroup.Permission.NEED_AUTH);
        // Search mode "1" looks up by group id, "2" by name.
        JSONArray byId = ok("searchPublicGroups", "1", runners).getJSONArray("data");
        assertEquals(1, byId.length());
        assertEquals("Runners", byId.getJSONObject(0).getString("name"));
        // "Run club secret" also matches "Run", but as a PRIVATE group it is not returned, so only
        // Runners is found.
        JSONArray byName = ok("searchPublicGroups", "2", "Run").getJSONArray("data");
        assertEquals(1, byName.length());
        assertEquals(runners, byName.getJSONObject(0).getString("groupId"));
    }

    @Test
    public void inviteMemberJoinGroup() throws Exception {
        login();
        String g = group("Trip", "2");
        // Arguments are the group, the inviting account and the invited accounts; the members are
        // expected in the order alice, bob, carol with alice as owner.
        ok("inviteMemberJoinGroup", g, "alice", new String[]{"bob", "carol"});
        assertEquals("[alice*, bob, carol]", members(g).toString());
    }

    @Test
    public void loadGroupMember() throws Exception {
        login();
        PersonInfo info = new PersonInfo();
        info.setNickName("Carol C");
        // carol's nick name, set on the far side, must appear in her member entry.
        carol.setPersonInfo(info);
        String g = bob.createGroup("Bobs", ECGroup.Permission.AUTO_JOIN);
        carol.applyToJoin(g, "");
        JSONArray list = ok("loadGroupMember", g).getJSONArray("data");
        assertEquals(2, list.length());
        assertEquals("bob", list.getJSONObject(0).getString("account"));
        assertTrue(list.getJSONObject(0).getBoolean("isOwner"));
        assertEquals("Carol C", list.getJSONObject(1).getString("nickName"));
        // Each member entry also carries the id of its group.
        assertEquals(g, list.getJSONObject(1).getString("groupId"));
    }

    @Test
    public void deleteGroupMember() throws Exception {
        login();
        String g = group("Club", "0");
        bob.applyToJoin(g, "");
        // Removing bob leaves only the owner.
        ok("deleteGroupMember", g, "bob");
        assertEquals("[alice*]", members(g).toString());
    }

    @Test
    public void applyJoinGroupAndAckApplyJoinGroupRequest() throws Exception {
        login();
        String open = bob.createGroup("Open", ECGroup.Permission.AUTO_JOIN);
        // bob's AUTO_JOIN group lets alice in without any approval step.
        ok("applyJoinGroup", open, "let me in");
        assertEquals("[bob*, alice]", members(open).toString());

        String receiver = page.exec(S, "setReceiverCallback");
        // With permission "1", a request to join waits for the owner, so each one is pushed to
        // alice as joinGroupApplication along with its declared text.
        String g = group("Closed", "1");
        bob.applyToJoin(g, "bob here");
        carol.applyToJoin(g, "carol here");
        List<JSONObject> applications = pushed(receiver, "joinGroupApplication");
        assertEquals(2, applications.size());
        assertEquals("bob here", applications.get(0).getString("declared"));
        // Acknowledging with "1" accepts bob and with "0" refuses carol, so carol never becomes a
        // member.
        ok("ackApplyJoinGroupRequest", g, "bob", "1");
        ok("ackApplyJoinGroupRequest", g, "carol", "0");
        assertEquals("[alice*, bob]", members(g).toString());
    }

    @Test
    public void quitGroup() throws Exception {
        login();
        String g = bob.createGroup("Bobs", ECGroup.Permission.AUTO_JOIN);
        ok("applyJoinGroup", g, "");
        // After alice quits, only bob the owner is left.
        ok("quitGroup", g);
        assertEquals("[bob*]", members(g).toString());
    }

    @Test
    public void deleteGroupAnswersTheBareGroupId() throws Exception {
        login();
        String g = group("Short lived", "0");
        // data is the bare group id string, not an object; once the group is deleted, applyToJoin
        // gets 170003.
        assertEquals(g, ok("deleteGroup", g).getString("data"));
        assertEquals(170003, bob.applyToJoin(g, "").errorCode);
    }

    @Test
    public void transferGroup() throws Exception {
        login();
        String g = group("Handover", "0");
        bob.applyToJoin(g, "");
        // Ownership moves to bob and alice stays on as a member.
        ok("transferGroup", g, "bob");
        assertEquals("[alice, bob*]", members(g).toString());
    }

    @Test
    public void modifyGroupNameKeepsTheOldNameWhenEmpty() throws Exception {
        login();
        String g = group("Old", "0");
        // An empty argument keeps the old value; this holds for the name and for the declared text
        // alike.
        JSONObject changed = ok("modifyGroupName", g, "New", "").getJSONObject("data");
        assertEquals("New", changed.getString("name"));
        assertEquals("about Old", changed.getString("declared"));
        changed = ok("modifyGroupName", g, "", "new words").getJSONObject("data");
        assertEquals("New", changed.getString("name"));
        assertEquals("new words", changed.getString("declared"));
    }

    @Test
    public void incomingCallTellsThePageStoresTheCallAndOpensTheCallScreen() throws Exception {
        login();
        String receiver = page.exec(S, "setReceiverCallback");
        // A video call from bob is expected to push a call event with callType 1 and to open the
        // call screen, whose Voip_User extra takes the name from "nickname=Bob B".
        String callId = bob.call(ECVoIPCallManager.CallType.VIDEO, "nickname=Bob B", "tel=123");
        List<JSONObject> calls = pushed(receiver, "call");
        assertEquals(1, calls.size());
        assertEquals("incoming", calls.get(0).getString("event"));
        assertEquals(callId, calls.get(0).getString("callId"));
        assertEquals("bob", calls.get(0).getString("caller"));
        assertEquals(1, calls.get(0).getInt("callType"));
        assertNotNull(IxtatecNotifyReceiver.context);
        SPUtil settings = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // The call id and type are also saved in SPUtil under these two keys.
        assertEquals(callId, settings.getSettingParam("ECDevice_CALLID", ""));
        assertEquals(1, settings.getSettingParam("ECDevice_CALLTYPE", 0));
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoipVideoActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Bob B", screen.getStringExtra("Voip_User"));
    }

    // ---- rules and error paths

    @Test
    public void sdkErrorCodesReachThePageUnchanged() throws Exception {
        login();
        // Each code and message below comes from the SDK and is passed to the page as it is.
        JSONObject e = err("getPersonInfo", "nobody");
        assertEquals(170009, e.getInt("code"));
        assertEquals("unknown account nobody", e.getString("msg"));
        String own = group("Own", "0");
        // An owner quitting their own group gets 170005.
        assertEquals(170005, err("quitGroup", own).getInt("code"));
        String closed = bob.createGroup("Closed", ECGroup.Permission.PRIVATE);
        // Applying to a PRIVATE group gets 170010, and sending to a group alice has not joined
        // gets 170004.
        assertEquals(170010, err("applyJoinGroup", closed, "").getInt("code"));
        assertEquals(170004, err("sendText", closed, "hi", new String[0], "").getInt("code"));
        // 590017 (already a member) counts as success.
        String open = bob.createGroup("Open", ECGroup.Permission.AUTO_JOIN);
        ok("applyJoinGroup", open, "");
        // A second apply to a group alice has already joined still answers 200.
        ok("applyJoinGroup", open, "");
        // Signed out there is no chat manager: the thrown exception is answered with 912.
        ok("logoutIM");
        assertEquals(912, err("sendText", "bob", "hi", new String[0], "").getInt("code"));
    }

    @Test
    public void voiceRecordingRules() throws Exception {
        login();
        // Under one second: 1000, nothing sent, and the next recording still works.
        PageBridge.Result shortOne = record(900, "0");
        // 900 ms is under one second, so the answer is code 1000 and bob receives nothing.
        assertFalse(shortOne.ok);
        assertEquals(1000, new JSONObject(shortOne.text()).getInt("code"));
        assertTrue(bob.inbox().isEmpty());
        // Exactly 1000 ms is long enough: the recording is sent and bob's inbox reaches 1.
        assertTrue(record(1000, "0").ok);
        assertEquals(1, bob.inbox().size());

        // Cancel: 200, the file is deleted and nothing is sent.
        int before = voiceFiles().length;
        page.exec(S, "startVoiceRecording", "bob");
        page.idle();
        // The recording file exists as soon as recording starts, one more than before.
        assertEquals(before + 1, voiceFiles().length);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        JSONObject e = ok("cancelOrSendVoiceRecording", "1");
        // A cancel answers 200 with empty data and removes the file again.
        assertEquals("", e.getString("data"));
        assertEquals(before, voiceFiles().length);
        assertEquals(1, bob.inbox().size());

        // The length counts the frames of each AMR mode, 20 ms each: 75 frames of 12.2 kbit/s
        // (32 bytes) and 50 of 4.75 kbit/s (13 bytes) are 2.5 s, whole seconds 2.
        byte[] amr = new byte[6 + 75 * 32 + 50 * 13];
        // The file is the 6-byte "#!AMR\n" header, then 75 frames of 32 bytes starting at offset
        // 6, then 50 frames of 13 bytes starting at 6 + 2400 = 2406, for 3056 bytes in all.
        System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
        for (int i = 0; i < 75; i++) amr[6 + i * 32] = 0x3C;
        for (int i = 0; i < 50; i++) amr[6 + 75 * 32 + i * 13] = 0x04;
        // 125 frames of 20 ms give 2500 ms, which counts as 2 whole seconds.
        assertEquals(2, CommonUtils.calculateVoiceTime(file("a.amr", amr).getAbsolutePath()));
        // A file without the AMR header has length 0.
        assertEquals(0, CommonUtils.calculateVoiceTime(file("b.amr", "not amr".getBytes("UTF-8")).getAbsolutePath()));
    }

    @Test
    public void receiverSkipsThePeersSwitchToVoiceMessage() throws Exception {
        login();
        String receiver = page.exec(S, "setReceiverCallback");
        // The text "VIDEOTOVOICE" is not passed to the page; only the later "after" arrives.
        bob.sendText("alice", "VIDEOTOVOICE");
        bob.sendText("alice", "after");
        List<JSONObject> messages = pushed(receiver, "message");
        assertEquals(1, messages.size());
        assertEquals("after", messages.get(0).getJSONObject("messageBody").getString("text"));
    }
}
