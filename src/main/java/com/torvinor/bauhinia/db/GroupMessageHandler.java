/*
 * Handles group chat traffic coming from the IM layer: incoming group messages, send
 * acknowledgements, send failures and group notifications. Each handler turns the event into rows
 * stored through UserMessageManager and the history databases, adjusts the conversation's unread
 * count, refreshes the history cache, and then passes the event on through IMService. Shared state
 * is a lazily created singleton plus the uid and appID fields, which must be set before messages
 * arrive so that the handler can recognise the current user's own messages. Group notifications
 * also rewrite the stored group record and its member rows through saveGroupInfo and the update
 * helpers.
 */
package com.torvinor.bauhinia.db;

import android.content.Context;

import com.torvinor.im.IMMessage;
import com.torvinor.im.IMService;
import com.google.gson.Gson;
import com.selrero.chat.bean.GroupMemberBean;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.SaveUserMessageBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.db.RelationInfoDB;
import com.selrero.chat.db.UserHisMessageDB;
import com.selrero.chat.db.UserMessageManager;
import com.selrero.chat.utils.CacheHistoricalMessage;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.chat.utils.IRelationInfoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupMessageHandler implements com.torvinor.im.GroupMessageHandler {

	/**
	 * Returns Unix time in whole seconds; the integer division drops the milliseconds before the
	 * cast to int.
	 */
	public static int now() {
		return (int) (new Date().getTime() / 1000);
	}

	private Context context;
	private static GroupMessageHandler instance;
	/**
	 * Both uid and appID start at zero until their setters run; handleMessage compares the sender
	 * against them to mark the current user's own messages.
	 */
	private long uid;
	private int appID;

	public void setAppID(int id) {
		this.appID = id;
	}

	public void setUID(long uid) {
		this.uid = uid;
	}


	/**
	 * The first call creates the instance and keeps its context; later calls return that same
	 * instance and ignore their context argument.
	 */
	public static GroupMessageHandler getInstance(Context context) {

		if (instance == null) {
			instance = new GroupMessageHandler(context);
		}
		return instance;

	}

	public GroupMessageHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(IMMessage imsg) {

		IMessage msg = new IMessage();
		msg.senderAppID = imsg.getSenderAppID();
		// senderID briefly holds the configured uid so that getSender() yields this user's sender
		// value as myID; the next steps overwrite senderID with the real sender, so this order
		// must be kept.
		msg.senderID = uid;
		long myID = msg.getSender();

		msg.senderID = imsg.getSenderID();
		msg.receiverID = imsg.getReceiverID();
		msg.timestamp = imsg.timestamp;

		msg.setContent(imsg.content);		

		// A message counts as our own only when both the sender ID and the sender app ID match,
		// and it is then flagged 2.
		if (imsg.getSenderID() == uid && imsg.getSenderAppID() == appID) {
			msg.flags = 2;
		}
		Gson gson = new Gson();
		// The raw content is parsed again as JSON into a Content object, whose recall field
		// chooses between storing a new message and processing a recall.
		IMessage.Content content = gson.fromJson(msg.content.getRaw(), IMessage.Content.class);

		if (content.getRecall() == null) {
			UserMessageManager userMessageManager = new UserMessageManager(context);
			// The relation type 1 matches the group type used for every other group lookup in this
			// class; the third argument is 0 when the current user sent the message and 1
			// otherwise.
			SaveUserMessageBean saveUserMessageBean = userMessageManager.addGroupReceiveMessage(msg, 1, msg.getSender() == ChatUtil.getCurrentUserID() ? 0 : 1, myID);
			// Copies the local ID the save gave back into the incoming message before it is published.
			imsg.msgLocalID = msg.msgLocalID;
			// Scans the at-remind ID list for the current user's ID. For example, with [7, 42] and
			// current user 42, the flag is set and saved once. The break stops repeated saves, and
			// the updated relation replaces the one in the save result so that later steps use it.
			if (content.getAtRemind() != null && content.getAtRemind().length != 0) {
				UserRelationBean userRelationBean = UserHisMessageDB.getInstance(context).query(ChatUtil.getCurrentUserID(), msg.getReceiver(), 1);
				for (int i : content.getAtRemind()) {
					if (i == ChatUtil.getCurrentUserID()) {
						userRelationBean.setAtRemind(1);
						UserHisMessageDB.getInstance(context).save(userRelationBean);
						saveUserMessageBean.getSaveUserRelationBean().setUserRelationBean(userRelationBean);
						break;
					}
				}
			}
			// Only messages from other users raise the unread count; own messages echoed back
			// leave it unchanged.
			if (msg.getSender() != ChatUtil.getCurrentUserID()) {
				saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean().setNotMessageCount(saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean().getNotMessageCount() + 1);
				UserHisMessageDB.getInstance(context).update(saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean());
			}
			// The cache, first-message state and publish run after all database writes, so
			// listeners see the saved local ID and counts.
			CacheHistoricalMessage.setHistoricalMessageList(saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean());
			ChatUtil.setFirstLocalMessage(saveUserMessageBean);
			IMService.getInstance().publishGroupMessage(imsg);
		} else {
			//根据当前用户id,群消息发送方id,群id,消息uuid查找被撤回的消息
			UserMessageManager userMessageManager = new UserMessageManager(context);
			// When no stored message matches, nothing is changed or published, but the method
			// still returns true.
			UserMessageBean userMessageBean = userMessageManager.receiveGroupMessageReCall(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(msg.getSender()), ChatUtil.getLongID(msg.getReceiver()), content.getUUID());
			if (userMessageBean != null) {
				imsg.msgLocalID = userMessageBean.getLocalMessageID();
				UserRelationBean userRelationBean = userMessageManager.getByUserRelation(
						ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(msg.getReceiver()), 1);
				SaveUserMessageBean saveUserMessageBean = new SaveUserMessageBean();
				saveUserMessageBean.setUserMessageBean(userMessageBean);
				if (userRelationBean != null) {
					// The unread count is lowered only while it is positive, so a recall never
					// drives it below zero. Name and photo are refreshed from the message's group
					// info only in that case.
					if (userRelationBean.getNotMessageCount() > 0) {
						userRelationBean.setNotMessageCount(userRelationBean.getNotMessageCount() - 1);
						userRelationBean.setRelationName(msg.content.getGroupInfo().getGroupName());
						userRelationBean.setRelationPhoto(msg.content.getGroupInfo().getGroupAvatar());
						userMessageManager.updateUserRelation(userRelationBean);
						saveUserMessageBean.setSaveUserRelationBean(UserHisMessageDB.getInstance(context).save(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(msg.getReceiver()), userMessageBean.getRelationType()));
					}
				}
				CacheHistoricalMessage.setHistoricalMessageList(context, userRelationBean, userMessageBean);
				CacheHistoricalMessage.getLastMessage(context, ChatUtil.getCurrentUserID(), msg.getReceiver(), userMessageBean.getRelationType());
				// The published message carries the local ID of the recalled stored message, not a
				// new one.
				IMService.getInstance().publishGroupMessage(imsg);
			}
		}
		return true;
	}

	@Override
	public boolean handleMessageACK(int msgLocalID, long groupID, long currentUserID) {
		UserMessageManager userMessageManager = new UserMessageManager(context);
		// Bit 0x80 of the send status marks a pending recall. In that case the status becomes 130
		// (0x80 + 2), which keeps the recall bit together with the 2 written for a plain
		// acknowledgement.
		if ((userMessageManager.getMessageByLocalMessageID(currentUserID, ChatUtil.getLongID(groupID), 1, msgLocalID).getSendStatus() & 0x80) != 0) {//撤回
			userMessageManager.updateMessageStatus(currentUserID, ChatUtil.getLongID(groupID), 1, msgLocalID, 130);
		} else {
			userMessageManager.updateMessageStatus(currentUserID, ChatUtil.getLongID(groupID), 1, msgLocalID, 2);
		}
		return true;
	}

	@Override
	public boolean handleMessageFailure(int msgLocalID, long groupID, long currentUserID) {
		UserMessageManager userMessageManager = new UserMessageManager(context);
		// A failed send of a recall restores the recalled message. Any other failed send is marked
		// with status 8.
		if ((userMessageManager.getMessageByLocalMessageID(currentUserID, ChatUtil.getLongID(groupID), 1, msgLocalID).getSendStatus() & 0x80) != 0) {//撤回
			userMessageManager.reStoreReCallMessage(currentUserID, ChatUtil.getLongID(groupID), 1, msgLocalID);
		} else {
			userMessageManager.updateMessageStatus(currentUserID, ChatUtil.getLongID(groupID), 1, msgLocalID, 8);
		}
		return true;
	}

	@Override
	public boolean handleGroupNotification(IMessage.Content content) {
		IMessage.GroupNotification groupNotification = content.getGroupNotification();
		content.setGroupNotification(groupNotification);
		// Types 1, 2 and 3 run the same steps: save the group and its members, store the notice,
		// add one unread, refresh the cache and publish.
		if (groupNotification.OperationType == 1) { //新群
			saveGroupInfo(content);
			SaveUserMessageBean saveUserMessageBean = new UserMessageManager(context).saveGroupNoticeMessage(content);
			UserRelationBean userRelationBean = saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean();
			userRelationBean.setNotMessageCount(userRelationBean.getNotMessageCount() + 1);
			new UserMessageManager(context).updateUserRelation(userRelationBean);
			CacheHistoricalMessage.setHistoricalMessageList(userRelationBean);
			ChatUtil.setFirstLocalMessage(saveUserMessageBean);
			IMService.getInstance().publishGroupNotification(content);
		} else if (groupNotification.OperationType == 3 || groupNotification.OperationType == 2) { //邀请成员入群 //群成员申请入群
			saveGroupInfo(content);
			SaveUserMessageBean saveUserMessageBean = new UserMessageManager(context).saveGroupNoticeMessage(content);
			UserRelationBean userRelationBean = saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean();
			userRelationBean.setNotMessageCount(userRelationBean.getNotMessageCount() + 1);
			new UserMessageManager(context).updateUserRelation(userRelationBean);
			CacheHistoricalMessage.setHistoricalMessageList(userRelationBean);
			ChatUtil.setFirstLocalMessage(saveUserMessageBean);
			IMService.getInstance().publishGroupNotification(content);
		} else if (groupNotification.OperationType == -1) { //解散群
			// Disbanding stores no notice and changes no unread count; it only removes the group
			// locally and publishes.
			new UserMessageManager(context).disbandGroup(groupNotification.MessageContent.GroupId);
			IMService.getInstance().publishGroupNotification(content);
		} else if (groupNotification.OperationType == -3 || groupNotification.OperationType == -2) { //取消屏蔽成员 //屏蔽成员
			saveGroupInfo(content);
			boolean isContain = false;
			// Checks whether the current user appears in the notification's member list; an empty
			// list leaves isContain false.
			for (int i = 0; i < groupNotification.MessageContent.Members.size(); i++) {
				if (groupNotification.MessageContent.Members.get(i).UserId == ChatUtil.getCurrentUserLongID()) {
					isContain = true;
					break;
				}
			}
			// When the current user is the group owner and is in the list, the notice is not
			// stored or published, but saveGroupInfo above has already updated the member rows.
			if (groupNotification.MessageContent.Master == ChatUtil.getCurrentUserLongID() && isContain) { //当前用户是群主且在成员列表中时不更新

			} else {
				SaveUserMessageBean saveUserMessageBean = new UserMessageManager(context).saveGroupNoticeMessage(content);
				UserRelationBean userRelationBean = saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean();
				userRelationBean.setNotMessageCount(userRelationBean.getNotMessageCount() + 1);
				new UserMessageManager(context).updateUserRelation(userRelationBean);
				CacheHistoricalMessage.setHistoricalMessageList(userRelationBean);
				ChatUtil.setFirstLocalMessage(saveUserMessageBean);
				IMService.getInstance().publishGroupNotification(content);
			}
		} else if (groupNotification.OperationType == 0) { //修改群名称
			//更新群名称
			SaveUserMessageBean saveUserMessageBean = new UserMessageManager(context).saveGroupNoticeMessage(content);
			updateGroupName(groupNotification);
			UserRelationBean userRelationBean = saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean();
			userRelationBean.setNotMessageCount(userRelationBean.getNotMessageCount() + 1);
			userRelationBean.setRelationName(groupNotification.MessageContent.Name);
			userRelationBean.setRelationPhoto(groupNotification.MessageContent.Photo);
			new UserMessageManager(context).updateUserRelation(userRelationBean);
			CacheHistoricalMessage.setHistoricalMessageList(userRelationBean);
			ChatUtil.setFirstLocalMessage(saveUserMessageBean);
			IMService.getInstance().publishGroupNotification(content);
			// Every registered relation-info handler gets the reloaded group record after the
			// rename.
			RelationInfoBean relationInfoBean = new UserMessageManager(context).getRelationInfo(groupNotification.MessageContent.GroupId, 1, ChatUtil.getCurrentUserID());
			for (IRelationInfoHandler relationInfoHandler : ChatUtil.relationInfoHandlerMap.values()) {
				relationInfoHandler.relationInfoEvent(relationInfoBean);
			}
		} else if (groupNotification.OperationType == 5) {//修改群头像
			//更新群头像
			updateGroupPhoto(groupNotification);
			// Photo and announcement changes store no notice and leave the unread count unchanged;
			// they only update the relation row, publish and notify the handlers.
			UserRelationBean userRelationBean = new UserMessageManager(context).getByUserRelation(ChatUtil.getCurrentUserID(), groupNotification.MessageContent.GroupId, 1);
			userRelationBean.setRelationName(groupNotification.MessageContent.Name);
			userRelationBean.setRelationPhoto(groupNotification.MessageContent.Photo);
			new UserMessageManager(context).updateUserRelation(userRelationBean);
			IMService.getInstance().publishGroupNotification(content);
			RelationInfoBean relationInfoBean = new UserMessageManager(context).getRelationInfo(groupNotification.MessageContent.GroupId, 1, ChatUtil.getCurrentUserID());
			for (IRelationInfoHandler relationInfoHandler : ChatUtil.relationInfoHandlerMap.values()) {
				relationInfoHandler.relationInfoEvent(relationInfoBean);
			}
		} else if (groupNotification.OperationType == 6) {//修改群公告
			//更新群公告
			updateGroupAnnouncement(groupNotification);
			UserRelationBean userRelationBean = new UserMessageManager(context).getByUserRelation(ChatUtil.getCurrentUserID(), groupNotification.MessageContent.GroupId, 1);
			userRelationBean.setRelationName(groupNotification.MessageContent.Name);
			userRelationBean.setRelationPhoto(groupNotification.MessageContent.Photo);
			new UserMessageManager(context).updateUserRelation(userRelationBean);
			IMService.getInstance().publishGroupNotification(content);
			RelationInfoBean relationInfoBean = new UserMessageManager(context).getRelationInfo(groupNotification.MessageContent.GroupId, 1, ChatUtil.getCurrentUserID());
			for (IRelationInfoHandler relationInfoHandler : ChatUtil.relationInfoHandlerMap.values()) {
				relationInfoHandler.relationInfoEvent(relationInfoBean);
			}
		}
		return true;
	}

	/**
	 * Writes a partial group record that carries only the ID, the group type, the creator and the
	 * new name.
	 */
	void updateGroupName(IMessage.GroupNotification groupNotificationBean) {
		RelationInfoBean relationInfoBean = new RelationInfoBean();
		relationInfoBean.setRelationID(ChatUtil.getLongID(groupNotificationBean.MessageContent.GroupId));
		relationInfoBean.setRelationType(1);
		relationInfoBean.setRelationName(groupNotificationBean.MessageContent.Name);
		relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
		UserMessageManager userMessageManager = new UserMessageManager(context);
		userMessageManager.saveRelationInfo(relationInfoBean);
	}

	/**
	 * Same partial save as updateGroupName, but it carries the photo instead of the name.
	 */
	void updateGroupPhoto(IMessage.GroupNotification groupNotificationBean) {
		RelationInfoBean relationInfoBean = new RelationInfoBean();
		relationInfoBean.setRelationID(ChatUtil.getLongID(groupNotificationBean.MessageContent.GroupId));
		relationInfoBean.setRelationType(1);
		relationInfoBean.setRelationPhoto(groupNotificationBean.MessageContent.Photo);
		relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
		UserMessageManager userMessageManager = new UserMessageManager(context);
		userMessageManager.saveRelationInfo(relationInfoBean);
	}

	/**
	 * Same partial save again, this time carrying the announcement text.
	 */
	void updateGroupAnnouncement(IMessage.GroupNotification groupNotificationBean) {
		RelationInfoBean relationInfoBean = new RelationInfoBean();
		relationInfoBean.setRelationID(ChatUtil.getLongID(groupNotificationBean.MessageContent.GroupId));
		relationInfoBean.setRelationType(1);
		relationInfoBean.setAnnouncement(groupNotificationBean.MessageContent.Announcement);
		relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
		UserMessageManager userMessageManager = new UserMessageManager(context);
		userMessageManager.saveRelationInfo(relationInfoBean);
	}

	/**
	 * Builds one record per member, with relation type 0 and master ID -1, keyed by the member's
	 * UUID. An empty member list yields an empty list.
	 */
	List<RelationInfoBean> getList(IMessage.GroupNotification groupNotificationBean) {
		List<RelationInfoBean> list = new ArrayList<>();
		for (int i = 0; i < groupNotificationBean.MessageContent.Members.size(); i++) {
			RelationInfoBean relationInfoBean = new RelationInfoBean();
			relationInfoBean.setRelationID(groupNotificationBean.MessageContent.Members.get(i).UserId);
			relationInfoBean.setRelationName(groupNotificationBean.MessageContent.Members.get(i).MyNickName);
			// The member photo URL is filled in only when the app ID equals this exact literal;
			// otherwise the photo stays unset.
			if (ChatUtil.getSelreRoAppID().equals("YOUR_SELRERO_APP_ID")) {
				relationInfoBean.setRelationPhoto(ChatUtil.getHeadImageUrl() + groupNotificationBean.MessageContent.Members.get(i).UUID);
			}
			relationInfoBean.setId(groupNotificationBean.MessageContent.Members.get(i).UUID);
			relationInfoBean.setRelationType(0);
			relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
			relationInfoBean.setMasterID(-1L);
			list.add(relationInfoBean);
		}
		return list;
	}

	void saveGroupInfo(IMessage.Content content) {
		IMessage.GroupNotification groupNotificationBean = content.getGroupNotification();
		List<RelationInfoBean> list = getList(groupNotificationBean);
		// The group record has type 1 and takes its name and avatar from the content's group info.
		// It is appended after the members, so it is always the last entry in the list.
		RelationInfoBean relationInfoBean = new RelationInfoBean();
		relationInfoBean.setRelationID(ChatUtil.getLongID(groupNotificationBean.MessageContent.GroupId));
		relationInfoBean.setRelationType(1);
		relationInfoBean.setRelationName(content.getGroupInfo().getGroupName());
		relationInfoBean.setRelationPhoto(content.getGroupInfo().getGroupAvatar());
		relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
		relationInfoBean.setMasterID(groupNotificationBean.MessageContent.Master);
		list.add(relationInfoBean);
		UserMessageManager userMessageManager = new UserMessageManager(context);
		// Members and the group are saved in a single call before the per-member membership rows
		// are written.
		userMessageManager.saveRelationInfo(list);
		// The loop covers the members only, not the group entry appended last. Types 1, 2 and 3
		// add members, types -2 and -3 delete them, and other types change no membership.
		for (int i = 0; i < list.size() - 1; i++) {
			if (content.getGroupNotification().OperationType == 3 || content.getGroupNotification().OperationType == 2) {
				RelationInfoDB.getInstance(context).saveGroupMember(new GroupMemberBean(groupNotificationBean.MessageContent.GroupId, list.get(i).getRelationID()));
			} else if (content.getGroupNotification().OperationType == 1) {
				RelationInfoDB.getInstance(context).saveGroupMember(new GroupMemberBean(groupNotificationBean.MessageContent.GroupId, list.get(i).getRelationID()));
			} else if (content.getGroupNotification().OperationType == -3 || content.getGroupNotification().OperationType == -2) {
				RelationInfoDB.getInstance(context).deleteGroupMember(groupNotificationBean.MessageContent.GroupId, list.get(i).getRelationID());
			}
		}
	}
}
