/*
 * Wraps the chat server's REST calls used by the React Native bridge and keeps the local chat
 * stores in step with their results. Each public method reads the access token from the "login"
 * preferences and builds a POST to the configured server address plus a NetWorkApi path, with a
 * Bearer header and a JSON body. It then handles the reply asynchronously in a JsonCallback, so
 * any Promise or RelationInfoCallback is settled after the method has returned. Several success
 * paths also update local data through UserMessageManager and RelationInfoDB and pass each changed
 * RelationInfoBean to every handler in ChatUtil.relationInfoHandlerMap. The private helpers
 * setGroupInfo, imGroupId and getUrl are shared by the group calls, and changeGroupInfo chains
 * into uploadGroupPhoto and then updateGroupInfo.
 */
package com.selrero.chat.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.selrero.aliyunoss.utils.CallBackBean;
import com.selrero.aliyunoss.utils.OssAsynCallBack;
import com.selrero.aliyunoss.utils.OssTool;
import com.selrero.chat.bean.GroupMemberBean;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.db.RelationInfoDB;
import com.selrero.chat.db.UserMessageManager;
import com.selrero.chat.network.bean.request.CreateGroupBean;
import com.selrero.chat.network.bean.request.GroupIdBean;
import com.selrero.chat.network.bean.request.JoinInGroupBean;
import com.selrero.chat.network.bean.request.NotifyStartVideoConnectBean;
import com.selrero.chat.network.bean.request.QuerySeagullUserListBean;
import com.selrero.chat.network.bean.request.RemoveMember;
import com.selrero.chat.network.bean.request.UserIdsBean;
import com.selrero.chat.network.bean.response.ConversationProfile;
import com.selrero.chat.network.bean.response.GroupInfo;
import com.selrero.chat.network.bean.response.GroupMembers;
import com.selrero.chat.network.bean.response.NotifyStartVideoConnect;
import com.selrero.chat.network.bean.response.Users;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.chat.utils.IRelationInfoHandler;
import com.selrero.chat.utils.RelationInfoCallback;
import com.selrero.networking.FileInfoBean;
import com.selrero.networking.NetWorkCallBack;
import com.selrero.networking.ResponseInfoBean;
import com.selrero.networking.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no instance state; the shared state it reads is ChatUtil's
 * configuration and context, the login preferences and the handler map.
 */
public class ChatNetWork {

    private static final String TAG = ChatNetWork.class.getSimpleName();

    /**
     * 通知视频请求
     * @param context
     * @param channelId
     * @param callType
     * @param connectedUserId
     */
    public static void notificationVoIp(Context context,String channelId,int callType,int connectedUserId) {
        // The caller gets no result. Success is ignored, and a failed response only prints its
        // exception.
        try {
            // The same token lookup starts every request in this class: the "login" preferences
            // file, key "access_token", with null returned when the key is absent.
            SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            String token = preferences.getString("access_token",null);
            // Each endpoint URL is the configured server address with a NetWorkApi path constant
            // appended.
            String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.notificationVoIp;
            PostRequest<NotifyStartVideoConnect> request = OkGo.<NotifyStartVideoConnect>post(uri)
                    .headers("Authorization", "Bearer " + token);
             // The body is this bean's toString output, so that method fixes the JSON format sent;
             // createGroup and getGroupInfo use Gson instead.
             NotifyStartVideoConnectBean connectBean = new NotifyStartVideoConnectBean(channelId,callType,connectedUserId);
            String json = connectBean.toString();
            request.upJson(json)
                    .execute(new JsonCallback<NotifyStartVideoConnect>() {
                        @Override
                        public void onSuccess(Response<NotifyStartVideoConnect> response) {

                        }

                        @Override
                        public void onError(Response<NotifyStartVideoConnect> response) {
                            // The failed response carries its exception, and printing it is the
                            // only handling here.
                            response.getException().printStackTrace();
                        }
                    });
        }catch (Exception e) {

        }
    }
    /**
     * Flattens one GroupInfo into rows appended to two lists owned by the caller. Each call adds
     * one group relation row, then one user relation row and one membership row for each member.
     * For a group with three members, relationInfoBeans grows by four and groupMemberBeans by
     * three. When getMembers() is null, only the group row is added. Nothing is saved here;
     * callers store both lists afterwards.
     */
    private static void setGroupInfo(List<RelationInfoBean> relationInfoBeans ,GroupInfo groupInfo,List<GroupMemberBean> groupMemberBeans) {
        long imGroupID = imGroupId(groupInfo);
        // The group row passes 1 where member rows pass 0, and the group's master and announcement
        // where member rows pass -1 and an empty string. Its uuid is empty and its owner is the
        // current user.
        RelationInfoBean relationInfoBean = new RelationInfoBean("", imGroupID,1, groupInfo.getName(), groupInfo.getPhoto(), ChatUtil.getCurrentUserID(),groupInfo.getMaster(), groupInfo.getAnnouncement());
        relationInfoBeans.add(relationInfoBean);
        if (groupInfo.getMembers() != null) {
            for (int i = 0; i < groupInfo.getMembers().size(); ++i) {
                String name = groupInfo.getMembers().get(i).getMyNickName();
                String photo = groupInfo.getMembers().get(i).getLogoImageUrl();
                // Member rows take the member's own nickname and logo URL. Their id is the raw
                // server user id, with no IM conversion of the kind getUserInfo applies.
                relationInfoBeans.add(new RelationInfoBean(groupInfo.getMembers().get(i).getUUID(), groupInfo.getMembers().get(i).getUserId(),0, name, photo, ChatUtil.getCurrentUserID(),-1,""));
                // Member rows use the raw server group id, not imGroupID. Only the group's own
                // relation entry uses the converted id.
                groupMemberBeans.add(new GroupMemberBean(groupInfo.getGroupId(),groupInfo.getMembers().get(i).getUserId()));
            }

        }
    }

    /**
     * The group's IM id, under which it is stored. A group id whose IM app part is 0 is not yet an
     * IM id, so it is combined with the group's appId into the long IM id.
     */
    private static long imGroupId(GroupInfo groupInfo) {
        // Storing and looking up must use the same key. setGroupInfo stores with this id, and
        // updateGroupInfo, getMyGroups and getGroupInfo look up the group relation with it.
        return ChatUtil.getIMAppID(groupInfo.getGroupId()) == 0 ? ChatUtil.getLongID(groupInfo.getGroupId(), groupInfo.getAppId()) : groupInfo.getGroupId();
    }

      /**
     * 解散群
     * @param context
     * @param groupId
     * @param promise
     */
    public static void disbandGroup(Context context,int groupId,Promise promise) {
        // A server error resolves with false rather than rejecting. Only an exception thrown while
        // the request is built reaches reject. No local group data is changed by this call, unlike
        // exitGroup.
        try {
            SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            String token = preferences.getString("access_token",null);
            String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.disbandGroup;
            PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                    .headers("Authorization", "Bearer " + token);
            GroupIdBean groupIdBean = new GroupIdBean(groupId);
            String json = groupIdBean.toString();
            request.upJson(json).execute(new JsonCallback<GroupInfo>() {

                @Override
                public void onSuccess(Response<GroupInfo> response) {
                    // The response body is not read; reaching onSuccess is enough for true.
                    promise.resolve(true);
                }

                @Override
                public void onError(Response<GroupInfo> response) {
                    // The base callback's error handling runs before the promise resolves with
                    // false.
                    super.onError(response);
                    promise.resolve(false);
                }

            });
        }catch (Exception e) {
            promise.reject(e.getMessage());
        }
    }

    /**
     * 修改群超管
     * @param context
     * @param groupId
     * @param promise
     */
    public static void changeGroupSuper(Context context,int groupId,Promise promise) {
       // The body carries only the group id, and the result is read from the group the server
       // returns.
       try {
           SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
           String token = preferences.getString("access_token",null);
           String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.changeGroupSuper;
           PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                   .headers("Authorization", "Bearer " + token);
           GroupIdBean groupIdBean = new GroupIdBean(groupId);
           String json = groupIdBean.toString();
           request.upJson(json).execute(new JsonCallback<GroupInfo>() {
               @Override
               public void onSuccess(Response<GroupInfo> response) {
                   // The promise resolves with the returned group's getSuper() value rather than a
                   // boolean success flag.
                   promise.resolve(response.body().getSuper());
               }

               @Override
               public void onError(Response<GroupInfo> response) {
                   response.getException().printStackTrace();
                   // A server failure rejects with the exception's message, the pattern most calls
                   // below follow.
                   promise.reject(response.getException().getMessage());
               }
           });
       }catch (Exception e) {
           promise.reject(e.getMessage());
       }
    }


    /**
     * 群删除成员
     * @param context
     * @param groupId  要删除成员的groupId
     * @param userId   要删除成员的userId
     * @param promise
     */
    public static void removeGroupMembers(Context context, int groupId, int userId, Promise promise) {
        // No try block surrounds this request, so an exception while it is being built reaches the
        // caller rather than the promise. One user is removed per call, and the local member table
        // is not touched.
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.removeMember;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        RemoveMember removeMember = new RemoveMember(groupId,userId);
        String json = removeMember.toString();
        request.upJson(json)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        promise.resolve(true);
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        promise.reject(response.getException().getMessage());
                    }
                });
    }

     /**
     * 退出群
     * @param context
     * @param groupId
     * @param promise
     */
    public static void exitGroup(final Context context, final int groupId, Promise promise) {
        // context and groupId are final because the callback reads them after this method returns.
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.exitGroup;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        GroupIdBean groupIdBean = new GroupIdBean(groupId);
        String json = groupIdBean.toString();
        request.upJson(json)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        // The local group and its messages are deleted only after the server
                        // confirms the exit. A failed request leaves local data in place.
                        UserMessageManager userMessageManager = new UserMessageManager(context);
                        long currentUserId = ChatUtil.getCurrentUserLongID();
                        // The raw groupId is passed here, not the converted id that imGroupId
                        // would give.
                        userMessageManager.deleteGroupAndMessageDB(currentUserId, groupId);
                        // The promise resolves only after the local delete has been called, so the
                        // JavaScript side sees true once the group is gone locally.
                        promise.resolve(true);
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        promise.reject(response.getException().getMessage());
                    }
                });

    }

    /**
     * 群增加成员
     * @param context
     * @param groupId
     * @param userIds
     * @param promise
     */
    public static void addGroupMembers(final Context context, final int groupId, int[] userIds, Promise promise) {
        // All ids in userIds go in a single JoinInGroupBean request. This method writes nothing
        // local; member rows change when getMyGroups or getGroupInfo next stores the group.
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.joinInGroup;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        JoinInGroupBean joinInGroupBean = new JoinInGroupBean(groupId,userIds);
        String json = joinInGroupBean.toString();
        request.upJson(json)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        promise.resolve(true);
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        promise.reject(response.getException().getMessage());
                    }
                });
    }

    /**
     * 查询用户列表
     * @param context
     * @param keyword  关键字
     * @param promise
     */
    public static void queryUserList(final Context context, int pageIndex, int pageSize, String keyword, Promise promise) {
        // pageIndex, pageSize and keyword go to the server unchanged, so paging rules are the
        // server's.
        try {
            SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            String token = preferences.getString("access_token",null);
            String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.querySeagullUserList;
            PostRequest<List<Users>> request = OkGo.<List<Users>>post(uri)
                    .headers("Authorization", "Bearer " + token);
            QuerySeagullUserListBean querySeagullUserListBean = new QuerySeagullUserListBean(pageIndex,pageSize,keyword);
            String json = querySeagullUserListBean.toString();
            request.upJson(json)
                    .execute(new JsonCallback<List<Users>>() {
                        @Override
                        public void onSuccess(Response<List<Users>> response) {
                            try {
                                // Each user becomes a map with keys userID, userName, appID, photo
                                // and uuId, pushed in server order. An empty list resolves with an
                                // empty array.
                                List<Users> users = response.body();
                                WritableArray writableArray = Arguments.createArray();
                                for(int i =0;i< users.size();i++) {
                                    WritableMap writableMap = Arguments.createMap();
                                    writableMap.putInt("userID",users.get(i).getId());
                                    writableMap.putString("userName",users.get(i).getDisplayName());
                                    String photo = null;
                                    // photo is built from the head-image base plus the user's
                                    // string id only when the app id equals this literal.
                                    // Otherwise it stays null and is stored as a null value.
                                    if (ChatUtil.getSelreRoAppID().equals("YOUR_SELRERO_APP_ID")) {
                                        photo = ChatUtil.getHeadImageUrl() + users.get(i).getUserId();
                                    }
                                    // appID is the same IM app id for every entry, not a per-user
                                    // value.
                                    writableMap.putInt("appID",ChatUtil.getImAppID());
                                    writableMap.putString("photo",photo);
                                    writableMap.putString("uuId",users.get(i).getUserId());
                                    writableArray.pushMap(writableMap);
                                }
                                promise.resolve(writableArray);
                            }catch (Exception e) {
                                // Any exception while mapping, such as a null body, rejects
                                // instead of resolving a partial array.
                                promise.reject(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Response<List<Users>> response) {
                            response.getException().printStackTrace();
                            promise.reject(response.getException().getMessage());
                        }
                    });
        }catch (Exception e) {
            promise.reject(e.getMessage());
        }

    }

    /**
     * 上传群组相片
     * @param context
     * @param userInfoJson
     * @param promise
     */
    public static void uploadGroupPhoto(final Context context, final String userInfoJson, final Promise promise) {
        // The JSON parse, the "Photo" lookup and the File construction each return on failure,
        // before any upload starts. The parsed object is kept because both upload branches later
        // replace its Photo value.
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String photo = null;
        try {
            // The "Photo" value is treated as a local file path for the upload, and getString
            // throws when the key is absent.
            photo = jsonObject.getString("Photo");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        File face = null;
        try {
            face = new File(photo);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Type 0 uploads to OSS and type 1 uploads to the file server. Any other value does
        // nothing, and the promise stays pending. A failed upload rejects.
        if (ChatUtil.getUploadDownType() == 0) { //OSS上传

            // The OSS client is built from the configured endpoint and credential getters on each
            // call; no client is reused between uploads.
            OssTool ossTool = new OssTool(context,ChatUtil.getOssUrl(),ChatUtil.getOSS_Access_Key_ID(),ChatUtil.getOSS_Access_Key_Secret());
            // The object key is the OSS bucket name, a slash, the current time as formatted by
            // formatPhotoDate, and the file name as formatted by formatFileNamme.
            ossTool.picMultipartUpload("chanww", ChatUtil.getOssBucketName() + "/" + com.selrero.aliyunoss.utils.TimeUtils.formatPhotoDate(new Date().getTime()) + com.selrero.aliyunoss.utils.LocalUtil.formatFileNamme(photo), photo, new OssAsynCallBack() {
                @Override
                public void onUploading(CallBackBean callBackBean) {

                }
                @Override
                public void success(CallBackBean currentUpdateInfo) {
                    String fileName = currentUpdateInfo.getUpdateLoadUrl().substring(8 + 32 + 2);
                    String url = "SelreRo-OSS://chanww" + fileName;
                    try {
                        // put replaces Photo in the parsed object, and the whole object is sent
                        // on, so every other field from the caller's JSON reaches updateGroupInfo
                        // unchanged.
                        updateGroupInfo(context,jsonObject.put("Photo",url).toString(),promise);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void failure(CallBackBean errorMessage) {
                    promise.reject(errorMessage.getMsg());
                }
            });
        }else if(ChatUtil.getUploadDownType() == 1) { //本地上传
            String url = ChatUtil.getSelreRoFileUploadUrl();  //上传地址
            List<FileInfoBean> fileInfoBeans = new ArrayList<>(); //上传文件
            // One random id names this upload and is sent both in the file entry and as the
            // resourceID parameter, so the two match on the server.
            String resourceId = UUID.randomUUID().toString();  //资源ID
            // The entry carries the original path and the result of getCompressPic with its -1
            // arguments, together with the resource id.
            fileInfoBeans.add(new FileInfoBean(photo, com.selrero.networking.LocalUtil.getCompressPic(photo,-1f,-1f,-1),resourceId));
            String bucketName = ChatUtil.getFileBucketName();  // 存储地址
            Map<String,String> params = new HashMap<>();
            params.put("bucketName",bucketName);
            params.put("resourceID",resourceId);
            params.put("storageType","1");  // 存储类型
            Uploader uploader = new Uploader();
            uploader.UploadMultiFile(url, fileInfoBeans, params, 0, new NetWorkCallBack() {
                @Override
                public void success(ResponseInfoBean responseInfoBean) {
                    // Only code 200 continues to updateGroupInfo. Any other code rejects.
                    if (responseInfoBean.getCode() == 200) {
                        String message = responseInfoBean.getMessage();
                        // The message is trimmed by one character at each end twice. For a message
                        // of the form ["a/b.png"], the first step leaves "a/b.png" and the second
                        // leaves a/b.png. This shape is assumed, and a message shorter than two
                        // characters makes substring throw.
                        String file = message.substring(1,message.length() - 1);
                        String path = file.substring(1,file.length() - 1);
                        // The stored Photo becomes the file download base followed by the
                        // extracted path, so it is already a full URL, unlike the OSS branch's
                        // prefixed reference.
                        String finalPath = ChatUtil.getSelreRoFileDownUrl() + path;
                        try {
                            updateGroupInfo(context,jsonObject.put("Photo",finalPath).toString(),promise);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        promise.reject(responseInfoBean.getCode() + " " + responseInfoBean.getMessage());
                    }
                }

                @Override
                public void error(Exception e) {
                    promise.reject(e.getMessage());
                }
            });
        }
    }

    /**
     * 修改群组信息
     * @param context
     * @param userInfoJson
     * @param promise
     */
    public static void updateGroupInfo(final Context context, final String userInfoJson, final Promise promise) {
        // The caller's JSON is sent as is. On success the promise resolves before the local
        // update, so the JavaScript result does not depend on that update.
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.changeGroupInfo;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        request.upJson(userInfoJson)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        promise.resolve(true);
                        UserMessageManager userMessageManager = new UserMessageManager(context);
                        // The group's row is looked up under imGroupId of the returned group, with
                        // type 1 and the current user, which matches the key setGroupInfo stores
                        // under.
                        RelationInfoBean relationInfoBean = userMessageManager.getRelationInfo(imGroupId(response.body()),1,ChatUtil.getCurrentUserID());
                        // Only a row that already exists is updated; when none exists, nothing
                        // local changes and no handler is notified.
                        if (relationInfoBean != null) {
                            // The photo is copied as the server returns it, without the getUrl
                            // rewrite that getMyGroups and getGroupInfo apply.
                            relationInfoBean.setRelationPhoto(response.body().getPhoto());
                            relationInfoBean.setRelationName(response.body().getName());
                            relationInfoBean.setAnnouncement(response.body().getAnnouncement());
                            // The row is saved before the handlers are notified, so a handler that
                            // reads the database sees the new values.
                            new RelationInfoDB(context).save(relationInfoBean);
                            Collection<IRelationInfoHandler> relationInfoHandlers = ChatUtil.relationInfoHandlerMap.values();
                            for (IRelationInfoHandler relationInfoHandler : relationInfoHandlers) {
                                relationInfoHandler.relationInfoEvent(relationInfoBean);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        promise.reject(response.getException().getMessage());
                    }
                });

    }

    /**
     * 修改群组信息
     * @param context
     * @param userInfoJson  修改群组或用户的信息
     * @param promise
     */
    public static void changeGroupInfo(final Context context, final String userInfoJson, final Promise promise) {
        // The route depends only on whether the key "Photo" is present. With it, the photo is
        // uploaded first and the group is then updated with the new URL. Without it, the JSON goes
        // straight to updateGroupInfo. Invalid JSON leaves hasPhoto false, so the string is passed
        // to updateGroupInfo unchanged.
        boolean hasPhoto = false;
        try {
            JSONObject jsonObject = new JSONObject(userInfoJson);
            hasPhoto = jsonObject.has("Photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (hasPhoto) {
            uploadGroupPhoto(context,userInfoJson,promise);
        }else {
            updateGroupInfo(context,userInfoJson,promise);
        }

    }

    /**
     * 修改群组设置
     * @param context
     * @param groupSettingJson
     * @param promise
     */
    public static void changeGroupSetting(final Context context, String groupSettingJson, final Promise promise) {
        // The settings JSON is sent unchanged, and the promise resolves before the local relation
        // is updated.
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.changeGroupSettings;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        request.upJson(groupSettingJson)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        promise.resolve(true);
                        UserMessageManager userMessageManager = new UserMessageManager(context);
                        // This lookup uses the raw getGroupId() with type 1, not the imGroupId
                        // form used in updateGroupInfo and getMyGroups.
                        UserRelationBean userRelationBean = userMessageManager.getByUserRelation(ChatUtil.getCurrentUserID(),response.body().getGroupId(), 1);
                        if (userRelationBean != null) {
                           // The server booleans are stored as 1 or 0, and getIsShowNembersName
                           // feeds the screen-names flag. Status is set to 1 alongside them.
                           userRelationBean.setIsDisturb(response.body().getIsDisturb() ? 1 :0);
                           userRelationBean.setIsTop(response.body().getIsTop() ? 1 : 0);
                           userRelationBean.setIsScreenNames(response.body().getIsShowNembersName() ? 1 : 0);
                           userRelationBean.setStatus(1);
                           new UserMessageManager(context).updateUserRelation(userRelationBean);
                        }
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        promise.reject(response.getException().getMessage());
                    }
                });
    }
    /**
     * Has no caller-facing result: the server's group list flows only into the local stores and
     * the relation handlers. No body is sent, so the request depends only on the token.
     */
    public static void getMyGroups(final Context context){
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.getUserAllUsefulGroupInfos;
        PostRequest<List<GroupInfo>> request = OkGo.<List<GroupInfo>>post(uri)
                .headers("Authorization", "Bearer " + token);

        request.execute(new JsonCallback<List<GroupInfo>>() {
            @Override
            public void onSuccess(Response<List<GroupInfo>> response) {
                try {
                    List<GroupInfo> groupInfos = response.body();
                    // An empty list changes nothing locally and notifies no one.
                    if (groupInfos.size() != 0) {
                        List<RelationInfoBean> relationInfoBeans = new ArrayList<>();
                        ArrayList<GroupMemberBean> groupMemberBeans = new ArrayList<>();
                        for (int i = 0; i < groupInfos.size(); ++i) {
                            // Photos are rewritten through getUrl before the rows are built, so
                            // stored rows and handler events carry the resolved URL.
                            groupInfos.get(i).setPhoto(getUrl(groupInfos.get(i).getPhoto()));
                            setGroupInfo(relationInfoBeans, groupInfos.get(i),groupMemberBeans);
                        }
                        UserMessageManager userMessageManager = new UserMessageManager(context);
                        // All group and member rows are saved in one call before any handler is
                        // notified.
                        userMessageManager.saveRelationInfo(relationInfoBeans);

                        // Every row, group or member, goes to every handler. With two groups of
                        // three members each and two handlers, there are eight rows and sixteen
                        // calls.
                        for (int i = 0; i < relationInfoBeans.size(); ++i) {
                            RelationInfoBean relationInfoBean = relationInfoBeans.get(i);
                            Collection<IRelationInfoHandler> relationInfoHandlers = ChatUtil.relationInfoHandlerMap.values();
                            for (IRelationInfoHandler relationInfoHandler : relationInfoHandlers) {
                                relationInfoHandler.relationInfoEvent(relationInfoBean);
                            }
                        }
                        // Membership rows are saved after the notifications, so a handler that
                        // reads members during its event may not see them yet.
                        RelationInfoDB.getInstance(context).saveGroupMember(groupMemberBeans);
                        // For each group, an existing relation gets its mute and pin flags from
                        // the server. Unlike changeGroupSetting, status and the screen-names flag
                        // are left as they are.
                        for (int i = 0; i < groupInfos.size(); ++i ) {
                            long currentUserId = ChatUtil.getCurrentUserLongID();
                            UserRelationBean userRelationBean = userMessageManager.getByUserRelation(currentUserId, imGroupId(groupInfos.get(i)), 1);
                            if (userRelationBean != null) {
                                userRelationBean.setIsDisturb(groupInfos.get(i).getIsDisturb() ? 1 :0);
                                userRelationBean.setIsTop(groupInfos.get(i).getIsTop() ? 1 : 0);
                                new UserMessageManager(context).updateUserRelation(userRelationBean);
                            }
                        }
                    }
                }catch (Exception e) {
                    // Any exception stops the remaining steps. Whatever was already saved or sent
                    // to handlers stays in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<List<GroupInfo>> response) {
                response.getException().printStackTrace();
            }
        });
    }

    /**
     * 修改用户信息以免打扰和置顶
     * @param json
     * @param promise
     */
    public static void changeUserProFile(String json, Promise promise) {
        // There is no context parameter, so ChatUtil.context must be set before this is called.
        // promise may be null, and both callbacks check it before settling.
        SharedPreferences preferences = ChatUtil.context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.updateUserProfile;
        PostRequest<ConversationProfile> request = OkGo.<ConversationProfile>post(uri)
                .headers("Authorization", "Bearer " + token);
        request.upJson(json)
                .execute(new JsonCallback<ConversationProfile>() {
                    @Override
                    public void onSuccess(Response<ConversationProfile> response) {
                        ConversationProfile conversationProfile = response.body();
                        if (promise != null) {
                            promise.resolve(true);
                        }
                        UserMessageManager userMessageManager = new UserMessageManager(ChatUtil.context);
                        // The one-to-one relation, type 0, is found from the sender and receiver
                        // ids in the server's response, not from the JSON that was sent.
                        UserRelationBean userRelationBean = userMessageManager.getByUserRelation(conversationProfile.getSenderId(),conversationProfile.getRecieverId(),0);
                        if (userRelationBean != null) {
                            userRelationBean.setIsDisturb(conversationProfile.isDisturb()? 1 : 0);
                            userRelationBean.setIsTop(conversationProfile.isTop() ? 1 :0);
                            // Mute and pin come from the response, and status is set to 1 in the
                            // same update.
                            userRelationBean.setStatus(1);
                            new UserMessageManager(ChatUtil.context).updateUserRelation(userRelationBean);
                        }
                    }

                    @Override
                    public void onError(Response<ConversationProfile> response) {
                        response.getException().printStackTrace();
                        if (promise != null) {
                            promise.reject(response.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * 获取用户信息
     * @param context
     * @param userIds
     * @param relationInfoCallback
     */
    public static void getUserInfo(final Context context, long[] userIds, final RelationInfoCallback relationInfoCallback){
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        // Each long id is cast to int, which keeps only its low 32 bits. An id of 2^32 + 5 would
        // therefore be sent as 5.
        int ids[] = new int[userIds.length];
        for(int i=0;i<ids.length;++i) {
            ids[i] = (int)userIds[i];
        }
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.getUserInfo;
        PostRequest<List<Users>> request = OkGo.<List<Users>>post(uri)
                .headers("Authorization", "Bearer " + token);
        String json = new UserIdsBean(ids).toString();
        request.upJson(json)
                .execute(new JsonCallback<List<Users>>() {
                    @Override
                    public void onSuccess(Response<List<Users>> response) {
                        List<Users> users = response.body();
                        List<RelationInfoBean> relationInfoBeans = new ArrayList<>();
                        for(int i=0;i<users.size();++i) {
                            String uuId = users.get(i).getUserId();
                            String photo = users.get(i).getLogoImageUrl();
                            long relationId = users.get(i).getId();
                            String relationName = users.get(i).getUserName();
                            int isDisturb = users.get(i).isDisturb() ? 1 :0;
                            int isTop = users.get(i).isTop() ?1 :0;

                            // The saved relation row uses the IM form of the user id, while the
                            // relation lookup below uses the raw server id.
                            long imRelationId = ChatUtil.getIMUserID(relationId);

                            RelationInfoBean relationInfoBean = new RelationInfoBean(uuId,imRelationId,0,relationName,photo, ChatUtil.getCurrentUserID(),-1, "");
                            UserMessageManager userMessageManager = new UserMessageManager(context);
                            long currentUserId = ChatUtil.getCurrentUserLongID();
                            // Only an existing one-to-one relation is refreshed with name, photo,
                            // mute and pin; a missing relation is not created.
                            UserRelationBean userRelationBean = userMessageManager.getByUserRelation(currentUserId, relationId,0);
                            if (userRelationBean != null) {
                               userRelationBean.setIsDisturb(isDisturb);
                               userRelationBean.setIsTop(isTop);
                               userRelationBean.setStatus(1);
                               userRelationBean.setRelationName(relationName);
                               userRelationBean.setRelationPhoto(photo);
                               new UserMessageManager(context).updateUserRelation(userRelationBean);
                            }
                            // Each user's row is saved and sent to every handler right away,
                            // inside the loop, rather than in one batch at the end.
                            new UserMessageManager(context).saveRelationInfo(relationInfoBean);
                            Collection<IRelationInfoHandler> relationInfoHandlers = ChatUtil.relationInfoHandlerMap.values();
                            for (IRelationInfoHandler relationInfoHandler : relationInfoHandlers) {
                                relationInfoHandler.relationInfoEvent(relationInfoBean);
                            }
                            relationInfoBeans.add(relationInfoBean);
                        }
                        // The callback fires only when at least one user came back. An empty
                        // server list calls neither success nor failure on it.
                        if (relationInfoBeans.size() > 0 && relationInfoCallback != null) {
                            relationInfoCallback.onSuccess(relationInfoBeans);
                        }
                    }

                    @Override
                    public void onError(Response<List<Users>> response) {
                        response.getException().printStackTrace();
                        if (relationInfoCallback != null) {
                            // A failed request is reported as onSuccess(null), so callers must
                            // treat a null list as the failure case.
                            relationInfoCallback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 创建群组
     * @param context
     * @param promise
     * @param createGroupBean
     */
    public static void createGroup( final Context context, final CreateGroupBean createGroupBean, Promise promise) {

        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.createGroup;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        // The bean is serialized with Gson, so its field names become the JSON keys, unlike the
        // toString bodies used by most calls.
        String json = new Gson().toJson(createGroupBean);
        request.upJson(json)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        GroupInfo groupInfo = response.body();
                        try {
                            WritableMap createGroupInfo = Arguments.createMap();
                            // The promise resolves with a map holding only the new group's groupID
                            // and appID from the server.
                            createGroupInfo.putInt("groupID",groupInfo.getGroupId());
                            createGroupInfo.putInt("appID",groupInfo.getAppId());

                            ArrayList<RelationInfoBean> relationInfoBeans = new ArrayList<>();
                            ArrayList<GroupMemberBean> groupMemberBeans = new ArrayList<>();
                            // The group and member rows are stored before the promise resolves.
                            // Any exception in this block rejects instead, and no handlers are
                            // notified on this path.
                            ChatNetWork.setGroupInfo(relationInfoBeans,groupInfo,groupMemberBeans);
                            new UserMessageManager(context).saveRelationInfo(relationInfoBeans);
                            RelationInfoDB.getInstance(context).saveGroupMember(groupMemberBeans);
                            promise.resolve(createGroupInfo);
                        }catch (Exception e) {
                            promise.reject(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        promise.reject(response.getException().getMessage());
                    }
                });
    }

    /**
     * 获取群组信息
     * @param context
     * @param groupId
     * @param relationInfoCallback
     */
    public static void getGroupInfo(final Context context, long groupId, final RelationInfoCallback relationInfoCallback){
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token",null);
        String uri = ChatUtil.getSelreRoAddress() + NetWorkApi.getUserGroupInfoById;
        PostRequest<GroupInfo> request = OkGo.<GroupInfo>post(uri)
                .headers("Authorization", "Bearer " + token);
        // The long id is cast to int for the request body, which keeps only its low 32 bits.
        GroupIdBean groupIdBean = new GroupIdBean((int)groupId);
        String json = new Gson().toJson(groupIdBean);
        request.upJson(json)
                .execute(new JsonCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(Response<GroupInfo> response) {
                        GroupInfo groupInfo = response.body();
                        // The photo is rewritten through getUrl before anything is stored or sent,
                        // so every later step sees the resolved URL.
                        groupInfo.setPhoto(getUrl(groupInfo.getPhoto()));
                        List<RelationInfoBean> relationInfoBeans = new ArrayList<>();
                        ArrayList<GroupMemberBean> groupMemberBeans = new ArrayList<>();
                        // The converted id is computed once and used for the relation lookup
                        // below; setGroupInfo computes the same id for the stored row.
                        long imGroupID = imGroupId(groupInfo);
                        ChatNetWork.setGroupInfo(relationInfoBeans,groupInfo,groupMemberBeans);
                        new UserMessageManager(context).saveRelationInfo(relationInfoBeans);
                        RelationInfoDB.getInstance(context).saveGroupMember(groupMemberBeans);

                        Collection<IRelationInfoHandler> relationInfoHandlers = ChatUtil.relationInfoHandlerMap.values();
                        for (IRelationInfoHandler relationInfoHandler : relationInfoHandlers) {
                            // This first event uses the raw group id and passes the group id where
                            // setGroupInfo passes the current user. It is sent before the relation
                            // update and before the per-row events below, so each handler gets a
                            // group event twice.
                            RelationInfoBean relationInfoBean = new RelationInfoBean("", groupInfo.getGroupId(),1, groupInfo.getName(), groupInfo.getPhoto(), groupInfo.getGroupId(),groupInfo.getMaster(), groupInfo.getAnnouncement());
                            relationInfoHandler.relationInfoEvent(relationInfoBean);
                        }
                        UserMessageManager userMessageManager = new UserMessageManager(context);
                        long currentUserId = ChatUtil.getCurrentUserLongID();
                        // The relation is looked up under the converted group id, and only an
                        // existing one gets the new mute, pin, name and photo.
                        UserRelationBean userRelationBean = userMessageManager.getByUserRelation(currentUserId, imGroupID,1);
                        if (userRelationBean != null) {
                            userRelationBean.setIsDisturb(groupInfo.getIsDisturb() ? 1 :0);
                            userRelationBean.setIsTop(groupInfo.getIsTop() ? 1 : 0);
                            userRelationBean.setRelationName(groupInfo.getName());
                            userRelationBean.setRelationPhoto(groupInfo.getPhoto());
                            new UserMessageManager(context).updateUserRelation(userRelationBean);
                        }
                        // Every stored row, including member rows, then goes to every handler in
                        // the same way as in getMyGroups.
                        for (int i = 0; i < relationInfoBeans.size(); ++i) {
                            RelationInfoBean relationInfoBean = relationInfoBeans.get(i);
                            for (IRelationInfoHandler relationInfoHandler : relationInfoHandlers) {
                                relationInfoHandler.relationInfoEvent(relationInfoBean);
                            }
                        }
                        if (relationInfoCallback != null) {
                            // The callback receives all rows built for this group, with the group
                            // row first and then one row per member.
                            relationInfoCallback.onSuccess(relationInfoBeans);
                        }
                    }

                    @Override
                    public void onError(Response<GroupInfo> response) {
                        response.getException().printStackTrace();
                        if (relationInfoCallback != null) {
                            // A failed request is reported as onSuccess(null), the same failure
                            // signal getUserInfo uses.
                            relationInfoCallback.onSuccess(null);
                        }
                    }
                });

    }

    private static String getUrl(String url) {
        if (url != null) {
            if (url.startsWith("SelreRo-OSS")) {
                url = ChatUtil.getOssUrl().replace("http://", "http://chanww.")+url.substring(20);
            }else if(url.startsWith("SelreRo-File")) {
                // "SelreRo-File" URLs keep their prefix and only get the download base prepended.
                // Any other URL, or null, is returned unchanged.
                url = ChatUtil.getSelreRoFileDownUrl() + url;
            }
        }
        return url;
    }
}
