/*
 * Keeps the local chat store in step with sent, received, recalled, read and deleted messages.
 * Three stores are involved: a message database per conversation, named by DBUtil from owner ID,
 * relation ID and relation type; a conversation-header table (UserHisMessageDB) holding unread
 * counts and reminders; and a contact and group info table (RelationInfoDB). Incoming and outgoing
 * IMessage objects pass through saveMessage, which builds a UserMessageBean, records relation
 * info, upserts the header, appends the message and then refreshes the CacheHistoricalMessage
 * list. Read paths attach names and photos from RelationInfoDB to message beans. Per the code's
 * own comments, relation type 0 is a one-to-one chat and 1 is a group.
 */
package com.selrero.chat.db;

import android.content.Context;

import com.torvinor.bauhinia.db.IMessage;
import com.google.gson.Gson;
import com.selrero.chat.R;
import com.selrero.chat.bean.GroupInfoBean;
import com.selrero.chat.bean.HistoricalMessageBean;
import com.selrero.chat.bean.MessageType;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.SaveUserMessageBean;
import com.selrero.chat.bean.SaveUserRelationBean;
import com.selrero.chat.bean.UserInfoBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.network.ChatNetWork;
import com.selrero.chat.utils.CacheHistoricalMessage;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.chat.utils.RelationInfoCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserMessageManager {
	/**
	 * Every database helper below is opened with this context; the manager itself keeps no other
	 * state between calls.
	 */
	private Context context;
	private String MESSAGE_COMMAND = "UserMessageManager";

	public UserMessageManager(Context context) {
		this.context = context;
	}

	/**
	 * The count comes straight from the conversation-header table for this owner; no message
	 * database is opened.
	 */
	public int getMessageCornerCount(long userID) {
		return UserHisMessageDB.getInstance(context).queryMessageCornerCount(userID);
	}

	/**
	 * 将发送中的消息，修改为发送失败状态
	 */
	public void updateSendStatusFail(long userID) {
		// Any exception is only printed and ends the loop, so conversations after the failing one
		// keep their current status.
		try {
			List<UserRelationBean> userRelationBeans = UserHisMessageDB.getInstance(context).query(userID);
			for (int i = 0; i < userRelationBeans.size(); i++) {
				// The owner, relation ID and type stored on the header are the same triple used
				// when messages are written, so this opens the database that holds that
				// conversation's messages.
				UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userRelationBeans.get(i).getUserID(), userRelationBeans.get(i).getRelationID(), userRelationBeans.get(i).getRelationType()));
				userMessageDB.updateSendStatusFail();
				userMessageDB.closeDB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no header exists for the triple; otherwise the header is returned even if
	 * no relation info is found.
	 */
	public HistoricalMessageBean getLastMessage(long userID, long relationID, int relationType) {
		UserRelationBean userRelationBean = UserHisMessageDB.getInstance(context).query(userID, relationID, relationType);
		if (userRelationBean == null)
			return null;
		// Relation info is looked up with the owner as creator, and its name and photo are copied
		// onto the header only when a record exists.
		RelationInfoBean relationInfoBean = new UserMessageManager(context).getRelationInfo(relationID, relationType, userID);
		if (relationInfoBean != null) {
			userRelationBean.setRelationName(relationInfoBean.getRelationName());
			userRelationBean.setRelationPhoto(relationInfoBean.getRelationPhoto());
		}
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
		UserMessageBean userMessageBean = userMessageDB.getLastMessage();
		userMessageDB.closeDB();

		// The pair carries whatever the message database reports as its last message, alongside
		// the enriched header.
		HistoricalMessageBean historicalMessageBean = new HistoricalMessageBean();
		historicalMessageBean.setUserRelationBean(userRelationBean);
		historicalMessageBean.setUserMessageBean(userMessageBean);
		return historicalMessageBean;
	}

	/**
	 * @param userID
	 *            当前用户ID
	 */
	public List<HistoricalMessageBean> getHisMessageList(long userID) {
		// Pre-initialised so that a failing query still yields an empty list rather than null.
		List<HistoricalMessageBean> historicalMessageBeans = new ArrayList<>();
		try {
			historicalMessageBeans = UserHisMessageDB.getInstance(context).getHisLastMessage(userID);
		} catch (Exception e) {
			// 查询失败时返回空列表
		}
		return historicalMessageBeans;
	}

	/**
	 * 根据本地消息ID，获取消息体
	 */
	public UserMessageBean getMessageByLocalMessageID(long currentUserID, long relationID, int relationType, int localMessageID) {
		// The local ID is the integer the message database assigned on insert, which saveMessage
		// writes back into IMessage.msgLocalID.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(currentUserID, relationID, relationType));
		return userMessageDB.getMessageByLocalMessageID(localMessageID);
	}

	/**
	 * 根据消息ID，获取消息体
	 */
	public UserMessageBean getMessageByID(long currentUserID, long relationID, int relationType, String messageID) {
		// The string ID is the one saveMessage stored from message.getUUID().
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(currentUserID, relationID, relationType));
		return userMessageDB.getMessageByID(messageID);
	}

	/**
	 * 分页加载本地聊天记录
	 */
	public List<UserMessageBean> getUserMessage(long currentUserID, long relationID, int relationType, int start, int limit) {
		// Loads one page, starting at start and holding at most limit rows, from this
		// conversation's database.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(currentUserID, relationID, relationType));
		List<UserMessageBean> messageBeanList = userMessageDB.getMessageList(start, limit);
		if (messageBeanList.size() != 0) {  //消息体中，没有每条消息的头像信息。所以需要从关系表中查找对应好友或者群组的头像和名称信息
			// Three parallel arrays, one slot per message, form the composite keys for a single
			// batched relation-info query.
			long[] userIDs = new long[messageBeanList.size()];
			int[] relationTypes = new int[messageBeanList.size()];
			long[] createUserIDs = new long[messageBeanList.size()];
			for (int i = 0; i < messageBeanList.size(); i++) {
				// Each sender is looked up as a type 0 user record, even in a group conversation,
				// because the name and photo belong to the person who sent the message.
				relationTypes[i] = 0;
				userIDs[i] = messageBeanList.get(i).getUserID();
				// The owner of each message is used as the creator, so the lookup returns the
				// owner's view of each sender.
				createUserIDs[i] = messageBeanList.get(i).getCreateUser();
			}

			List<RelationInfoBean> relationInfoBeans = RelationInfoDB.getInstance(context).query(userIDs, relationTypes, createUserIDs);

			// For each message the first relation record whose ID equals the sender is used; for
			// example, messages from senders 7, 9 and 7 all find their record in one pass.
			// Messages with no match keep an unset name and photo.
			for (int i = 0; i < messageBeanList.size(); i++) {
				for (int j = 0; j < relationInfoBeans.size(); j++) {
					if (messageBeanList.get(i).getUserID() == relationInfoBeans.get(j).getRelationID()) {
						messageBeanList.get(i).setRelationName(relationInfoBeans.get(j).getRelationName());
						messageBeanList.get(i).setRelationPhoto(relationInfoBeans.get(j).getRelationPhoto());
						break;
					}
				}
			}
		}
		return messageBeanList;
	}

	/**
	 * 搜索相关信息
	 */
	public List<UserMessageBean> searchUserMessage(long currentUserID, long relationID, int relationType, String keyword, int start, int limit) {
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(currentUserID, relationID, relationType));
		// Arguments are passed in the order relationID, keyword, limit, start, unlike the start,
		// limit order used for paging in getUserMessage.
		List<UserMessageBean> messageBeanList = userMessageDB.getMessageList(relationID, keyword, limit, start);
		if (messageBeanList.size() != 0) {
			long[] userIDs = new long[messageBeanList.size()];
			int[] relationTypes = new int[messageBeanList.size()];
			long[] createUserIDs = new long[messageBeanList.size()];
			for (int i = 0; i < messageBeanList.size(); i++) {
				relationTypes[i] = 0;
				userIDs[i] = messageBeanList.get(i).getUserID();
				// Here the creator key is always the current user rather than each message's
				// stored owner.
				createUserIDs[i] = ChatUtil.getCurrentUserID();
			}

			List<RelationInfoBean> relationInfoBeans = RelationInfoDB.getInstance(context).query(userIDs, relationTypes, createUserIDs);

			for (int i = 0; i < messageBeanList.size(); i++) {
				for (int j = 0; j < relationInfoBeans.size(); j++) {
					if (messageBeanList.get(i).getUserID() == relationInfoBeans.get(j).getRelationID()) {
						messageBeanList.get(i).setRelationName(relationInfoBeans.get(j).getRelationName());
						messageBeanList.get(i).setRelationPhoto(relationInfoBeans.get(j).getRelationPhoto());
						break;
					}
				}
			}
		}
		return messageBeanList;
	}

	/**
	 * 根据关系ID和关系类型，获取详细信息
	 */
	public List<RelationInfoBean> getRelationInfo(int relationType, long relationID) {
		// This overload takes type before ID and uses the current user as creator, while the
		// three-argument overload below takes ID first and an explicit creator; swapping them
		// still compiles.
		return RelationInfoDB.getInstance(context).query(new long[]{relationID}, new int[]{relationType}, new long[]{ChatUtil.getCurrentUserID()});
	}

	/**
	 * 根据关系ID和关系类型，获取详细信息
	 */
	public List<RelationInfoBean> getRelationInfo(long userIDs[], int relationTypes[], long createUserIDs[]) {
		return RelationInfoDB.getInstance(context).query(userIDs, relationTypes, createUserIDs);
	}

	/**
	 * 根据关系ID和关系类型，获取详细信息
	 */
	public RelationInfoBean getRelationInfo(long relationID, int relationType, long createUserID) {
		// May return null when no record matches; callers such as getLastMessage and the recall
		// handlers check for that.
		return RelationInfoDB.getInstance(context).query(relationID, relationType, createUserID);
	}

	public UserRelationBean getByUserRelation(String relationID) {
		return UserHisMessageDB.getInstance(context).query(relationID);
	}

	public UserRelationBean getByUserRelation(long currentUserID, long contactID, int contactType) {
		return UserHisMessageDB.getInstance(context).query(currentUserID, contactID, contactType);
	}

	/**
	 * Relation info is loaded only when a header exists, and the contact is passed as its own
	 * creator. That is the self-owned keying downRelationInfo treats as a cached user profile.
	 */
	public SearchUserInfoBean getByUserInfo(long currentUserID, long contactID, int contactType) {
		SearchUserInfoBean searchUserInfoBean = new SearchUserInfoBean();
		searchUserInfoBean.setUserRelationBean(getByUserRelation(currentUserID, contactID, contactType));
		if (searchUserInfoBean.getUserRelationBean() != null)
			searchUserInfoBean.setRelationInfoBean(getRelationInfo(contactID, contactType, contactID));
		return searchUserInfoBean;
	}

	public List<UserInfoBean> getGroupUserInfo(long userID, long groupID) {
		return RelationInfoDB.getInstance(context).getGroupUserInfo(userID, groupID);
	}

	/**
	 * Overwrites the unread count with the given value instead of adjusting it.
	 */
	public void updateNotMessageCount(long userID, long relationID, int relationType, int notMessageCount) {
		UserHisMessageDB.getInstance(context).update(userID, relationID, relationType, notMessageCount);
	}

	public void removeAtRemind(long currentUserID, long relationID, int relationType) {
		UserHisMessageDB.getInstance(context).removeAtRemind(currentUserID, relationID, relationType);
	}

	public void updateUserRelation(UserRelationBean userRelationBean) {
		UserHisMessageDB.getInstance(context).update(userRelationBean);
	}

	/**
	 * 存储关系详细信息
	 */
	public void saveRelationInfo(RelationInfoBean relationInfoBean) {
		RelationInfoDB.getInstance(context).save(relationInfoBean);
	}

	private void saveUserRelationBean(UserRelationBean userRelationBean) {
		UserHisMessageDB.getInstance(context).save(userRelationBean);
	}

	public GroupInfoBean getGroupInfo(long currentUserID, long relationID) {
		return RelationInfoDB.getInstance(context).getGroupInfo(currentUserID, relationID);
	}

	public void saveRelationInfo(List<RelationInfoBean> relationInfoBeans) {
		RelationInfoDB.getInstance(context).save(relationInfoBeans);
	}

	/**
	 * A new formatter is built on each call, so no instance is shared between threads, which
	 * SimpleDateFormat does not support.
	 */
	private SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}

	/**
	 * 存储消息，同时更新历史会话记录
	 */
	private SaveUserMessageBean saveMessage(IMessage message, int relationType, int sendType, long createUserID, int sendStatus) {
		// Any failure in parsing, lookup or storage is printed and turns the result into null,
		// which addMessage and addGroupReceiveMessage pass on to their callers.
		try {
			long relationID;
			// In a one-to-one chat the peer is the receiver when sendType is 0 and the sender
			// otherwise. For example, user 5 sending to 8 with sendType 0 gives 8, and receiving
			// from 8 also gives 8. In a group the receiver is always the group.
			if (relationType == 0) {
				// 单聊时，根据发送类型选择对方的ID
				relationID = sendType == 0 ? message.receiverID : message.senderID;
			} else {
				relationID = message.receiverID;
			}
			Gson gson = new Gson();
			// Type and text are read from the raw JSON payload, not from the fields already on
			// message.content.
			IMessage.Content content = gson.fromJson(message.content.getRaw(), IMessage.Content.class);
			UserMessageBean userMessageBean = new UserMessageBean();
			userMessageBean.setMessageID(message.getUUID());

			// The stored time is the current clock formatted locally, not the message timestamp; a
			// timestamp of 0 or less leaves no create time at all.
			if (message.timestamp > 0) {
				userMessageBean.setCreateTime(getDateFormat().format(new Date()));
			}
			// userID holds the sender, while createUser below holds the owner whose database
			// receives the message.
			userMessageBean.setUserID(message.getSender());
			userMessageBean.setRelationID(relationID);
			userMessageBean.setRelationType(relationType);
			userMessageBean.setLocalMessageID(message.msgLocalID);
			userMessageBean.setSendType(sendType);
			// Messages with sendType 0 are stored as already read and all others as unread.
			userMessageBean.setIsReader(sendType == 0 ? 1 : 0);
			userMessageBean.setCreateUser(createUserID);
			// With sendStatus -1 the status defaults to 4 for sendType 0 and to 2 otherwise. For
			// example, addMessage(msg, 0, 0, -1, owner) stores 4; any other value is stored
			// unchanged.
			userMessageBean.setSendStatus(sendStatus == -1 ? (userMessageBean.getSendType() == 0 ? 4 : 2) : sendStatus); //未指定状态时，按发送类型取默认状态
			userMessageBean.setMessageType(content.getType());
			userMessageBean.setMessageContext(content);

			// Only these five types get preview text: the message text itself or a localized
			// resource string. Every other type leaves the preview unset.
			switch (content.getType()) {  //构造聊天之间的说明
				case MESSAGE_TEXT:
					userMessageBean.setShowText(content.getText());
					break;
				case MESSAGE_IMAGE:
					userMessageBean.setShowText(ChatUtil.context.getResources().getString(R.string.image_show_text));
					break;
				case MESSAGE_AUDIO:
					userMessageBean.setShowText(ChatUtil.context.getResources().getString(R.string.audio_show_text));
					break;
				case MESSAGE_VIDEO:
					userMessageBean.setShowText(ChatUtil.context.getResources().getString(R.string.video_show_text));
					break;
				case MESSAGE_LOCATION:
					userMessageBean.setShowText(ChatUtil.context.getResources().getString(R.string.location_show_text));
					break;
				default:
					break;
			}
			// For messages sent by the current user, a relation row for the receiver is saved and
			// read back. When it still has no name, user or group info is requested from the
			// network with no callback.
			if (message.senderID == ChatUtil.getCurrentUserID()) { //当前用户发送的消息，补全接收方的关系信息，缺少名称时从网络获取
				RelationInfoBean relationInfoBean = new RelationInfoBean();
				relationInfoBean.setRelationID(message.getReceiver());
				relationInfoBean.setRelationType(userMessageBean.getRelationType());
				relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
				RelationInfoDB relationInfoDB = new RelationInfoDB(context);
				relationInfoDB.save(relationInfoBean);
				RelationInfoBean cacheRelationInfo = relationInfoDB.query(message.getReceiver(), userMessageBean.getRelationType(), ChatUtil.getCurrentUserID());
				if (cacheRelationInfo.getRelationName() == null) {
					if (userMessageBean.getRelationType() == 0) {
						ChatNetWork.getUserInfo(context, new long[] {message.getReceiver()}, null);
					} else {
						ChatNetWork.getGroupInfo(context, message.getReceiver(), null);
					}
				}
			} else {
				// For other senders, the sender and group details embedded in the message content
				// are saved as relation info.
				new RelationInfoDB(context).save(message.content.getSenderInfo(), message.content.getGroupInfo(), userMessageBean.getRelationType());
			}

			// The header is upserted before the message is appended, and the header it returns is
			// what the cache update below receives.
			SaveUserRelationBean saveUserRelationBean = UserHisMessageDB.getInstance(context).save(createUserID, relationID, userMessageBean.getRelationType());//关系头部表，根据所有者，关系ID和类型，存储信息
			UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userMessageBean.getCreateUser(), userMessageBean.getRelationID(), userMessageBean.getRelationType()));
			// The local ID assigned by the database is written back into the caller's IMessage, so
			// status changes can later address the message by that integer ID.
			message.msgLocalID = userMessageDB.add(userMessageBean).getLocalMessageID(); //根据所有者，关系ID和类型，存储消息
			userMessageDB.closeDB();
			// The cache is refreshed only after both database writes have succeeded.
			CacheHistoricalMessage.setHistoricalMessageList(context, saveUserRelationBean.getUserRelationBean(), userMessageBean);
			SaveUserMessageBean saveUserMessageBean = new SaveUserMessageBean();
			saveUserMessageBean.setSaveUserRelationBean(saveUserRelationBean);
			saveUserMessageBean.setUserMessageBean(userMessageBean);
			return saveUserMessageBean;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	//查询群或联系人时，如果本地存储的信息有缺失。那么下载下来
	public void downUserInfo(List<Long> userIDList, RelationInfoCallback relationInfoCallback) {
		// An empty list makes no network call and never invokes the callback.
		if (userIDList.size() != 0) {
			long[] userIDs = new long[userIDList.size()];
			for (int i = 0; i < userIDList.size(); i++) {
				userIDs[i] = userIDList.get(i);
			}
			ChatNetWork.getUserInfo(context, userIDs, relationInfoCallback);
		}
	}

	/**
	 * Resolves display info for a conversation, answering from cache when possible and otherwise
	 * delegating to a network call that reports through the same callback.
	 */
	public void downRelationInfo(UserRelationBean userRelationBean, UserMessageBean userMessageBean, boolean isOperation, RelationInfoCallback relationInfoCallback) {
		if (userRelationBean.getRelationType() == 0) {
			// Two user profiles are requested, each keyed with itself as creator: the message
			// sender's and the peer's.
			List<RelationInfoBean> userRelationList = getRelationInfo(new long[] {userMessageBean.getUserID(), userMessageBean.getRelationID()}, new int[] {0, 0}, new long[] {userMessageBean.getUserID(), userMessageBean.getRelationID()});
			List<RelationInfoBean> userRelation = new ArrayList<>();
			boolean senderCached = false;
			boolean peerCached = false;
			for (int i = 0; i < userRelationList.size(); i++) {
				// A profile counts as cached only when its relation ID and creator both equal the
				// person. For example, with sender 5 and peer 8, a record (8, 8) marks only the
				// peer as cached.
				if (userRelationList.get(i).getRelationID() == userMessageBean.getUserID() && userRelationList.get(i).getCreateID() == userMessageBean.getUserID()) {
					senderCached = true;
				}
				if (userRelationList.get(i).getRelationID() == userMessageBean.getRelationID() && userRelationList.get(i).getCreateID() == userMessageBean.getRelationID()) {
					userRelation.add(userRelationList.get(i));
					peerCached = true;
				}
			}

			// Missing IDs are taken from the header rather than the message; when both profiles
			// are cached, only the peer record is handed back.
			List<Long> userIDs = new ArrayList<>();
			if (!senderCached)
				userIDs.add(userRelationBean.getUserID());
			if (!peerCached)
				userIDs.add(userRelationBean.getRelationID());

			if (userIDs.size() > 0) {
				downUserInfo(userIDs, relationInfoCallback);
			} else {
				relationInfoCallback.onSuccess(userRelation);
			}
		} else {
			List<RelationInfoBean> userRelationList = getRelationInfo(1, userRelationBean.getRelationID());
			// The group is fetched from the network when nothing is cached or when isOperation is
			// true; otherwise the cached rows matching the group ID are returned immediately.
			if (userRelationList.size() == 0 || isOperation) {
				ChatNetWork.getGroupInfo(context, ChatUtil.getLongID(userRelationBean.getRelationID()), relationInfoCallback);
			} else {
				List<RelationInfoBean> userRelation = new ArrayList<>();
				for (int i = 0; i < userRelationList.size(); i++) {
					if (userRelationList.get(i).getRelationID() == userRelationBean.getRelationID()) {
						userRelation.add(userRelationList.get(i));
					}
				}
				relationInfoCallback.onSuccess(userRelation);
			}
		}
	}

	/**
	 * 存储消息文本内容
	 */
	public SaveUserMessageBean addMessage(IMessage message, int relationType, int sendType, int sendStatus,
			long createUserID) {
		// Parameters arrive as sendStatus then createUserID and are reordered for saveMessage;
		// pass -1 to get the default status for the send type.
		return saveMessage(message, relationType, sendType, createUserID, sendStatus);
	}

	public SaveUserMessageBean addGroupReceiveMessage(IMessage message, int relationType, int sendType,
			long createUserID) {
		// Received group messages are always stored with status 2, skipping the default chosen
		// from sendType.
		return saveMessage(message, relationType, sendType, createUserID, 2);
	}

	/**
	 * 修改消息的发送状态
	 */
	public UserMessageBean updateMessageStatus(long userID, long relationID, int relationType, int localMessageID, int sendStatus) {
		// Updates by local integer ID; the overload further down does the same by string message
		// ID.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
		UserMessageBean userMessageBean = userMessageDB.updateSendStatus(localMessageID, sendStatus);
		userMessageDB.closeDB();
		return userMessageBean;
	}

	/**
	 * 消息撤回，恢复
	 */
	public UserMessageBean reStoreReCallMessage(long userID, long relationID, int relationType, int localMessageID) {
		// Resets a recalled message to status 2 and lets ChatUtil rebuild its preview text before
		// saving.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
		UserMessageBean userMessageBean = userMessageDB.getMessageByLocalMessageID(localMessageID);
		userMessageBean.setSendStatus(2);
		ChatUtil.setMessageShowText(relationID, userMessageBean);
		userMessageDB.update(userMessageBean);
		userMessageDB.closeDB();
		return userMessageBean;
	}

	/**
	 * 消息撤回
	 */
	public UserMessageBean updateMessageReCall(long userID, long relationID, int relationType, String messageID) {
		// Status 128 marks a recalled message here and in both receive-side recall handlers below.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
		UserMessageBean userMessageBean = userMessageDB.getMessageByID(messageID);
		//修改发送方式，撤回
		userMessageBean.setSendStatus(128);
		ChatUtil.setMessageShowText(relationID, userMessageBean);
		userMessageDB.update(userMessageBean);
		userMessageDB.closeDB();
		return userMessageBean;
	}

	/**
	 * 当前用户收到群消息，对方撤回
	 */
	public UserMessageBean receiveGroupMessageReCall(long userID, long senderID, long relationID, String messageID) {
		// Group messages always live in the relation type 1 database of this owner and group.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, 1));
		UserMessageBean userMessageBean = userMessageDB.getMessageByID(messageID);
		// When the message is not stored locally, the method returns null without changing
		// anything.
		if (userMessageBean != null) {
			//修改发送方式，对方撤回
			userMessageBean.setSendStatus(128);
			// The sender's name is looked up as a user record owned by the current user; if none
			// exists, the preview becomes empty.
			RelationInfoBean sendUserInfo = RelationInfoDB.getInstance(context).query(senderID, 0, ChatUtil.getCurrentUserID());
			if (sendUserInfo != null)
				userMessageBean.setShowText(sendUserInfo.getRelationName() + "撤回了一条消息");
			else
				userMessageBean.setShowText("");
			userMessageDB.update(userMessageBean);
			userMessageDB.closeDB();
		}
		return userMessageBean;
	}

	/**
	 * 当前用户收到二端消息，对方撤回
	 */
	public UserMessageBean receiveMessageReCall(long userID, long relationID, int relationType, String messageID) {
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
		UserMessageBean userMessageBean = userMessageDB.getMessageByID(messageID);
		if (userMessageBean != null) {
			//修改发送方式，对方撤回
			userMessageBean.setSendStatus(128);
			// The lookup only decides between the fixed notice and an empty preview; the sender's
			// name itself is not used in the text.
			RelationInfoBean sendUserInfo = RelationInfoDB.getInstance(context).query(relationID, relationType, ChatUtil.getCurrentUserID());
			if (sendUserInfo != null)
				userMessageBean.setShowText("对方撤回了一条消息");
			else
				userMessageBean.setShowText("");
			userMessageDB.update(userMessageBean);
			userMessageDB.closeDB();
		}
		return userMessageBean;
	}

	/**
	 * 根据消息ID，修改消息体的发送状态
	 */
	public UserMessageBean updateMessageStatus(long userID, long relationID, int relationType, String messageID, int sendStatus) {
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
		UserMessageBean userMessageBean = userMessageDB.updateSendStatus(messageID, sendStatus);
		userMessageDB.closeDB();
		return userMessageBean;
	}

	/**
	 * 更新消息
	 */
	public void updateMessage(UserMessageBean userMessageBean) {
		// Failures are silently ignored, so callers cannot tell whether the update was stored.
		try {
			// A message is stored under its owner (createUser); userID is its sender.
			UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userMessageBean.getCreateUser(), userMessageBean.getRelationID(), userMessageBean.getRelationType()));
			userMessageDB.update(userMessageBean);
		} catch (Exception e) {
		}
	}

	/**
	 * 批量更新消息
	 */
	public void updateMessage(List<UserMessageBean> userMessageBeans) {
		try {
			// Every bean is written into the database of the first bean's owner, relation and
			// type, so the list must belong to a single conversation. An empty list does nothing.
			if (userMessageBeans.size() != 0) {
				UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userMessageBeans.get(0).getCreateUser(), userMessageBeans.get(0).getRelationID(), userMessageBeans.get(0).getRelationType()));
				userMessageDB.update(userMessageBeans);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 更新消息已读状态
	 */
	public void updateMessageReader(UserMessageBean userMessageBean) {
		// The header's unread count is decremented by one and never goes below zero, and this
		// happens before the message row is marked read. A failure in between leaves the count
		// already lowered.
		try {
			UserRelationBean userRelationBean = UserHisMessageDB.getInstance(context).query(userMessageBean.getCreateUser(), userMessageBean.getRelationID(), userMessageBean.getRelationType());
			if (userRelationBean.getNotMessageCount() > 0) {
				userRelationBean.setNotMessageCount(userRelationBean.getNotMessageCount() - 1);
			}
			UserHisMessageDB.getInstance(context).update(userRelationBean);
			UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userMessageBean.getCreateUser(), userMessageBean.getRelationID(), userMessageBean.getRelationType()));
			userMessageDB.updateReader(userMessageBean);
			userMessageDB.closeDB();
		} catch (Exception e) {
		}
	}

	/**
	 * 更新消息已读状态
	 * @param currentUserID 当前用户ID
	 */
	public void updateMessageReaderAll(long currentUserID, long relationID, int relationType) {
		// Unlike the single-message variant, there is no exception handling here, and the unread
		// count is reset to zero instead of decremented.
		UserRelationBean userRelationBean = UserHisMessageDB.getInstance(context).query(currentUserID, relationID, relationType);
		userRelationBean.setNotMessageCount(0);
		UserHisMessageDB.getInstance(context).update(userRelationBean);
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(currentUserID, relationID, relationType));
		userMessageDB.updateReaderAll();
		userMessageDB.closeDB();
	}

	/**
	 *删除消息
	 * @param currentUserID 当前用户ID
	 */
	public void deleteMessage(long currentUserID, long relationID, int relationType, String[] messageID) {
		// Only the message rows are removed; the header and its unread count are left as they are.
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(currentUserID, relationID, relationType));
		userMessageDB.delete(messageID);
		userMessageDB.closeDB();
	}

	//删除好友关系信息
	public void deleteRelationInfo(List<RelationInfoBean> relationInfoBeans, long userID) {
		RelationInfoDB.getInstance(context).delete(relationInfoBeans);
	}

	//解散群：删除该群的会话记录，同时删除对应的聊天数据库
	public void disbandGroup(long relationID) {
		// The headers must be read before they are deleted, because each one names a member's
		// message database that is removed in the loop.
		List<UserRelationBean> userRelationBeans = UserHisMessageDB.getInstance(context).query(relationID, 1);
		UserHisMessageDB.getInstance(context).delete(relationID, 1);
		for (int i = 0; i < userRelationBeans.size(); i++) {
			DBUtil.deleteDataBase(context, DBUtil.getUserMessageDBName(userRelationBeans.get(i).getUserID(), userRelationBeans.get(i).getRelationID(), userRelationBeans.get(i).getRelationType()));
			CacheHistoricalMessage.delete(userRelationBeans.get(i));
		}
	}

	/**
	 * 删除用户关系记录和聊天记录
	 */
	public void deleteUserRelation(long userID, long relationID, int relationType) {
		// Removes the header and the message database but leaves the historical-message cache
		// untouched; deleteGroupAndMessageDB clears that cache itself after calling this.
		UserHisMessageDB.getInstance(context).delete(userID, relationID, relationType);
		DBUtil.deleteDataBase(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
	}

	/**
	 * 清空用户关系表
	 */
	public void deleteUserRelation(long userID) {
		// Only header rows are removed; this owner's message databases stay on disk.
		UserHisMessageDB.getInstance(context).delete(userID);
	}

	/**
	 * 删除用户聊天记录
	 */
	public void deleteUserMessage(long userID, long relationID, int relationType) {
		// The header stays, so the conversation still appears but with no stored messages.
		DBUtil.deleteDataBase(context, DBUtil.getUserMessageDBName(userID, relationID, relationType));
	}

	/**
	 * 逻辑删除关系记录，并删除聊天记录
	 */
	public void deleteUserRelation(UserRelationBean userRelationBean) {
		// The header is only marked deleted, while the message database is physically removed.
		UserHisMessageDB.getInstance(context).logicDelete(userRelationBean);
		DBUtil.deleteDataBase(context, DBUtil.getUserMessageDBName(userRelationBean.getUserID(), userRelationBean.getRelationID(), userRelationBean.getRelationType()));
	}

	/**
	 * 存储群组通知消息
	 */
	public SaveUserMessageBean saveGroupNoticeMessage(IMessage.Content content) {
		// A group notice is recorded as a read, status 2, sendType 1 message owned by the current
		// user in the group named inside the notification.
		UserMessageBean userMessageBean = new UserMessageBean();
		userMessageBean.setUserID(ChatUtil.getCurrentUserLongID());
		userMessageBean.setRelationID(content.getGroupNotification().MessageContent.GroupId);
		userMessageBean.setRelationType(1);
		userMessageBean.setSendType(1);
		userMessageBean.setMessageType(MessageType.MESSAGE_GROUP_NOTIFICATION);
		userMessageBean.setMessageID(content.getUUID());
		userMessageBean.setMessageContext(content);

		userMessageBean.setShowText(ChatUtil.getGroupNoticeString(content.getGroupNotification()));
		userMessageBean.setSendStatus(2);
		userMessageBean.setIsReader(1);
		userMessageBean.setCreateUser(ChatUtil.getCurrentUserID());
		userMessageBean.setCreateTime(getDateFormat().format(new Date()));

		// Header first, then the message, then the cache: the same order saveMessage uses. Here
		// there is no exception handling, and the assigned local ID is not kept.
		SaveUserRelationBean saveUserRelationBean = UserHisMessageDB.getInstance(context).save(ChatUtil.getCurrentUserLongID(), content.getGroupNotification().MessageContent.GroupId, 1);
		UserMessageDB userMessageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(ChatUtil.getCurrentUserLongID(), content.getGroupNotification().MessageContent.GroupId, 1));
		userMessageDB.add(userMessageBean);
		userMessageDB.closeDB();
		CacheHistoricalMessage.setHistoricalMessageList(context, saveUserRelationBean.getUserRelationBean(), userMessageBean);
		SaveUserMessageBean saveUserMessageBean = new SaveUserMessageBean();
		saveUserMessageBean.setSaveUserRelationBean(saveUserRelationBean);
		saveUserMessageBean.setUserMessageBean(userMessageBean);
		return saveUserMessageBean;
	}

	/**
	 * 删除群聊记录、群信息和关系表记录
	 */
	public void deleteGroupAndMessageDB(long currentUserID, long relationID) {
		// The group's message database, its relation info and its header are all removed before
		// the cache entry is cleared.
		DBUtil.deleteDataBase(context, DBUtil.getUserMessageDBName(currentUserID, relationID, 1));
		RelationInfoDB.getInstance(context).delete(relationID);
		deleteUserRelation(currentUserID, relationID, 1);
		// Only owner, relation ID and type are set on this bean, and that is all the cache removal
		// receives.
		UserRelationBean userRelationBean = new UserRelationBean();
		userRelationBean.setUserID(currentUserID);
		userRelationBean.setRelationID(relationID);
		userRelationBean.setRelationType(1);
		CacheHistoricalMessage.delete(userRelationBean);
	}

	/**
	 * 构造当前登录用户信息
	 */
	public IMessage.SenderInfo getCurrentSender() {
		// The current user's own profile is the record whose relation ID and creator are both the
		// current user.
		RelationInfoBean currentUser = RelationInfoDB.getInstance(context).query(ChatUtil.getCurrentUserID(), 0, ChatUtil.getCurrentUserID());
		IMessage.SenderInfo senderInfo = new IMessage.SenderInfo();
		// The cast to int keeps only the low 32 bits, so an ID beyond the int range is truncated.
		senderInfo.setId((int) currentUser.getRelationID());
		senderInfo.setUserID(currentUser.getId());
		senderInfo.setName(currentUser.getRelationName());
		senderInfo.setAvatar(currentUser.getRelationPhoto());
		return senderInfo;
	}
}
