package com.selrero.chat.db;

import android.content.Context;

import com.selrero.chat.bean.HistoricalMessageBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.utils.ChatUtil;
import com.torvinor.bauhinia.db.IMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserMessageManagerTest {
    private static final long ALICE = 1001, BOB = 1002, GROUP = 5001;
    private UserMessageManager messages;

    @Before
    public void setUp() {
        // the shared databases belong to one app's run; each test has its own app folders
        ReflectionHelpers.setStaticField(RelationInfoDB.class, "instance", null);
        ReflectionHelpers.setStaticField(UserHisMessageDB.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        // The signed-in user is written with commit() so it is on disk before ChatUtil reads it;
        // IM_UserId is an int, so ALICE is narrowed.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("IM_UserId", (int) ALICE)
                .putString("IM_UserName", "Alice").putString("IM_UUID", "5f2b7c10-alice").commit();
        ChatUtil.setCommandInfo(app);   // as ChatManager does at start, then at sign-in
        ChatUtil.context = app;
        ChatUtil.init(app);
        messages = new UserMessageManager(app);
    }

    private static IMessage text(long from, long to, String text) {
        IMessage message = new IMessage();
        message.senderID = from;
        message.receiverID = to;
        // Timestamps are whole seconds held in an int.
        message.timestamp = (int) (System.currentTimeMillis() / 1000);
        // Only messages Alice sends are marked outgoing.
        message.isOutgoing = from == ALICE;
        IMessage.Content content = new IMessage.Content();
        content.setUUID(UUID.randomUUID().toString());
        content.setText(text);
        IMessage.SenderInfo sender = new IMessage.SenderInfo();
        sender.setId((int) from);
        sender.setName(from == ALICE ? "Alice" : "Bob");
        content.setSenderInfo(sender);
        message.setContent(content);
        return message;
    }

    @Test
    public void recallRewritesTheLineAndDeleteRemovesTheMessage() {
        IMessage sent = text(ALICE, BOB, "oops");
        messages.addMessage(sent, 0, 0, 2, ChatUtil.getCurrentUserLongID());
        // Recalling a sent message replaces its shown text with the recall notice and sets its
        // send status to 128.
        UserMessageBean recalled = messages.updateMessageReCall(ALICE, BOB, 0, sent.getUUID());
        assertEquals("你撤回了一条消息", recalled.getShowText());
        assertEquals(128, messages.getMessageByID(ALICE, BOB, 0, sent.getUUID()).getSendStatus());

        messages.deleteMessage(ALICE, BOB, 0, new String[]{sent.getUUID()});
        // After the delete, the first page of 20 in the conversation is empty.
        assertEquals(0, messages.getUserMessage(ALICE, BOB, 0, 0, 20).size());
    }

    @Test
    public void aReceivedMessageIsUpdatedAndReadInItsOwnersConversation() {
        IMessage received = text(BOB, ALICE, "see you");
        messages.addMessage(received, 0, 1, -1, ALICE);
        // The unread count is set to one directly, so updateMessageReader has something to bring
        // back to zero.
        UserHisMessageDB.getInstance(RuntimeEnvironment.getApplication()).update(ALICE, BOB, 0, 1); // one unread
        UserMessageBean stored = messages.getMessageByID(ALICE, BOB, 0, received.getUUID());
        stored.setShowText("see you soon");
        messages.updateMessage(stored);
        assertEquals("see you soon", messages.getMessageByID(ALICE, BOB, 0, received.getUUID()).getShowText());
        stored.setShowText("see you at 5");
        // The list form of updateMessage must write the row just as the single form does.
        messages.updateMessage(java.util.Collections.singletonList(stored));
        assertEquals("see you at 5", messages.getMessageByID(ALICE, BOB, 0, received.getUUID()).getShowText());
        messages.updateMessageReader(stored);
        assertEquals(0, messages.getByUserRelation(ALICE, BOB, 0).getNotMessageCount());
    }

    @Test
    public void aConversationWithoutCachedInfoStillGivesItsLastMessageAndSortsEvenly() {
        // Only a conversation row is saved for 3003, with no message in it; getLastMessage must
        // still return a bean, and two such beans sort as equal.
        UserHisMessageDB.getInstance(RuntimeEnvironment.getApplication()).save(ALICE, 3003, 0);
        HistoricalMessageBean last = messages.getLastMessage(ALICE, 3003, 0);
        HistoricalMessageBean other = messages.getLastMessage(ALICE, 3003, 0);
        assertEquals(0, new UserHisMessageSort().compare(last, other)); // neither has a message
    }

    @Test
    public void aGroupMessageIsFiledUnderTheGroup() {
        IMessage inGroup = text(BOB, GROUP, "hello group");
        IMessage.GroupInfo group = new IMessage.GroupInfo();
        group.setGroupId((int) GROUP);
        group.setGroupName("Team");
        inGroup.content.setGroupInfo(group);
        // The content is set again after the group info is added, from its raw form.
        inGroup.setContent(inGroup.content.getRaw());
        messages.addGroupReceiveMessage(inGroup, 1, 1, ChatUtil.getCurrentUserLongID());

        // The message is read back under the group id with type 1, the same type it was filed
        // with.
        assertEquals("hello group", messages.getUserMessage(ALICE, GROUP, 1, 0, 20).get(0).getShowText());
        assertEquals("Team", messages.getRelationInfo(GROUP, 1, ALICE).getRelationName());
    }
}
