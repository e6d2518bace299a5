package com.selrero.chat.db;

import android.content.Context;

import com.selrero.chat.bean.HistoricalMessageBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.utils.ChatUtil;
import com.torvinor.bauhinia.db.IMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        message.timestamp = (int) (System.currentTimeMillis() / 1000);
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
    public void sentAndReceivedMessagesPageBackAndSearchFindsReceivedText() {
        messages.addMessage(text(ALICE, BOB, "hello Bob"), 0, 0, -1, ChatUtil.getCurrentUserLongID());
        messages.addMessage(text(BOB, ALICE, "hi there Alice"), 0, 1, -1, ChatUtil.getCurrentUserLongID());

        List<UserMessageBean> page = messages.getUserMessage(ALICE, BOB, 0, 0, 20);
        assertEquals(2, page.size());
        assertTrue(page.get(0).getShowText().startsWith("h"));

        List<UserMessageBean> found = messages.searchUserMessage(ALICE, BOB, 0, "there", 0, 20);
        assertEquals(1, found.size());
        assertEquals("hi there Alice", found.get(0).getShowText());
    }

    /** Files a received message as PeerMessageHandler does, counting it unread. */
    private void receive(IMessage message) {
        UserRelationBean conversation = messages.addMessage(message, 0, 1, 2, ChatUtil.getCurrentUserID())
                .getSaveUserRelationBean().getUserRelationBean();
        conversation.setNotMessageCount(conversation.getNotMessageCount() + 1);
        UserHisMessageDB.getInstance(RuntimeEnvironment.getApplication()).update(conversation);
    }

    @Test
    public void theConversationListCountsUnreadUntilReadAndShowsTheLastMessage() throws InterruptedException {
        messages.addMessage(text(ALICE, BOB, "hello Bob"), 0, 0, -1, ChatUtil.getCurrentUserLongID());
        receive(text(BOB, ALICE, "one"));
        Thread.sleep(1100); // messages are ordered by their time, to the second
        receive(text(BOB, ALICE, "two"));

        List<HistoricalMessageBean> conversations = messages.getHisMessageList(ALICE);
        assertEquals(1, conversations.size());
        assertEquals(BOB, conversations.get(0).getUserRelationBean().getRelationID());
        assertEquals(2, conversations.get(0).getUserRelationBean().getNotMessageCount());
        assertEquals("two", conversations.get(0).getUserMessageBean().getShowText());

        messages.updateMessageReaderAll(ALICE, BOB, 0);
        assertEquals(0, messages.getMessageCornerCount(ALICE));
    }

    @Test
    public void recallRewritesTheLineAndDeleteRemovesTheMessage() {
        IMessage sent = text(ALICE, BOB, "oops");
        messages.addMessage(sent, 0, 0, 2, ChatUtil.getCurrentUserLongID());
        UserMessageBean recalled = messages.updateMessageReCall(ALICE, BOB, 0, sent.getUUID());
        assertEquals("你撤回了一条消息", recalled.getShowText());
        assertEquals(128, messages.getMessageByID(ALICE, BOB, 0, sent.getUUID()).getSendStatus());

        messages.deleteMessage(ALICE, BOB, 0, new String[]{sent.getUUID()});
        assertEquals(0, messages.getUserMessage(ALICE, BOB, 0, 0, 20).size());
    }

    @Test
    public void aGroupMessageIsFiledUnderTheGroup() {
        IMessage inGroup = text(BOB, GROUP, "hello group");
        IMessage.GroupInfo group = new IMessage.GroupInfo();
        group.setGroupId((int) GROUP);
        group.setGroupName("Team");
        inGroup.content.setGroupInfo(group);
        inGroup.setContent(inGroup.content.getRaw());
        messages.addGroupReceiveMessage(inGroup, 1, 1, ChatUtil.getCurrentUserLongID());

        assertEquals("hello group", messages.getUserMessage(ALICE, GROUP, 1, 0, 20).get(0).getShowText());
        assertEquals("Team", messages.getRelationInfo(GROUP, 1, ALICE).getRelationName());
    }
}
