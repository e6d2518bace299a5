/*
 * Holds the relative request paths of the user-center service. Each path joins a shared service
 * name to a controller and action segment. The fields are package-visible, mutable static strings.
 */
package com.selrero.chat.network;

class NetWorkApi {
    /**
     * Every path below is built from this value once, when the class initializes, so reassigning
     * it later leaves those paths unchanged.
     */
    private static String selreRoAddress = "SelreRo.IM.UserCenter";
    static String getUserInfo = selreRoAddress + "/User/GetSeagullUsersByIds";
    static String querySeagullUserList = selreRoAddress + "/User/QuerySeagullUserList";
    static String updateUserProfile = selreRoAddress + "/User/UpdateUserProfile";
    static String getConversationProfile = selreRoAddress + "/User/GetConversationProfile";
    static String createGroup = selreRoAddress + "/Group/CreateGroup";
    static String changeGroupInfo = selreRoAddress + "/Group/ChangeGroupInfo";
    static String changeGroupSettings = selreRoAddress + "/Group/ChangeGroupSettings";
    static String getUserGroupInfoById = selreRoAddress + "/Group/GetUserGroupInfoById";
    static String getUserAllUsefulGroupInfos = selreRoAddress + "/Group/GetUserAllUsefulGroupInfos";
    static String changeGroupSuper = selreRoAddress + "/Group/ChangeGroupSuper";
    static String joinInGroup = selreRoAddress + "/Group/JoinInGroup";
    static String removeMember = selreRoAddress + "/Group/RemoveMember";
    static String exitGroup = selreRoAddress + "/Group/ExitGroup";
    static String disbandGroup = selreRoAddress + "/Group/disbandgroup";
    /**
     * The field name differs from its action, which is NotifyStartVideoConnect under Message.
     */
    static String notificationVoIp = selreRoAddress + "/Message/NotifyStartVideoConnect";
}
