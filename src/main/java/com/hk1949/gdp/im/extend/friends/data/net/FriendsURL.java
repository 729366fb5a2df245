/*
 * Builds the request URLs for the friends feature from two base paths under the health-manager
 * API: one for contact lookups and one for friend-request messages. Each endpoint method adds an
 * action segment to one of these bases. Some methods also add the person id. Every method appends
 * the token as the only query parameter. No state is kept, so each call is plain string
 * concatenation.
 */
package com.hk1949.gdp.im.extend.friends.data.net;

import com.hk1949.gdp.url.URL;

/**
 * Contacts and friend requests. The path of the list queries ends with the person's id, as every
 * caller passes it.
 */
public class FriendsURL extends URL {

    //获取朋友
    public static String getFriendsBasicURL() {
        // Base for the contact queries. The base path ends in a slash, so each action segment is
        // joined straight on without adding one.
        return getHealthManagerAPI() + getSeparator() + "personComLink/";
    }

    //添加朋友
    public static String getAddFriendBasicURL() {
        return getHealthManagerAPI() + getSeparator() + "personmessage/";
    }

    /**
     * 获取我的朋友
     */
    public static String getMyFriends(int personId, String token) {
        // Example: personId 42 and token T give the base, then personComLink/query/42?token=T.
        return getFriendsBasicURL()
                + "query/" + personId
                + "?token=" + token;
    }

    /**
     * 可能认识的人
     */
    public static String getMayKnowFriends(int personId, String token) {
        return getFriendsBasicURL()
                + "queryBeFamiliar/" + personId
                + "?token=" + token;
    }

    /**
     * 所有可能认识的人
     */
    public static String getAllMayKnowFriends(int personId, String token) {
        return getFriendsBasicURL()
                + "queryBeFamiliarWith/" + personId
                + "?token=" + token;
    }

    /**
     * 查找用户
     */
    public static String getSeachSomebody(String token) {
        // There is no person id here, so the search terms are not part of the path.
        return getFriendsBasicURL()
                + "seach"
                + "?token=" + token;
    }

    /**
     * 手机通讯录
     */
    public static String getPhoneContacts(String token) {
        return getFriendsBasicURL()
                + "queryMailList"
                + "?token=" + token;
    }

    /**
     * 好友申请列表
     */
    public static String queryFriendsApply(String token) {
        // The action keeps its trailing slash before the query, giving
        // personmessage/queryList/?token=T. Most contact paths here have no slash before the '?'.
        return getAddFriendBasicURL()
                + "queryList/"
                + "?token=" + token;
    }

    /**
     * 添加好友（同意/拒绝）
     */
    public static String addFriendsApply(String token) {
        // The same update path serves both accepting and rejecting a request, so the choice is not
        // carried in the URL.
        return getAddFriendBasicURL()
                + "update/"
                + "?token=" + token;
    }

    /**
     * 添加好友
     */
    public static String addFriends(String token) {
        return getAddFriendBasicURL()
                + "save/"
                + "?token=" + token;
    }

    /**
     * 判断有无好友申请
     */
    public static String queryHaveNewFriend(int personId, String token) {
        // Unlike the other friend-request paths, this one ends with the person id rather than a
        // slash.
        return getAddFriendBasicURL()
                + "queryHaveNewNotification/" + personId
                + "?token=" + token;
    }
}
