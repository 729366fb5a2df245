/*
 * Builds the server endpoint URLs for topics: each static method joins the inherited API base
 * address and separator with a fixed path. It then appends the access token as the token query
 * parameter. No state is kept, so the methods may be called in any order.
 */
package com.hk1949.gdp.topic.data.net;

import com.hk1949.gdp.url.URL;

public class TopicUrl extends URL{
    //查询话题
    public static String queryTopic(String accessToken) {
        final String SEPARATOR = getSeparator();
        return getHealthManagerAPI() + SEPARATOR + "friendscircle/query?token=" + accessToken;
    }
    //回复
    public static String saveComments(String accessToken) {
        final String SEPARATOR = getSeparator();
        return getHealthManagerAPI() + SEPARATOR + "friendsreply/saveComments?token=" + accessToken;
    }
    //点赞
    public static String saveLikeOrDel(String accessToken) {
        final String SEPARATOR = getSeparator();
        return getHealthManagerAPI() + SEPARATOR + "doctorfriendscirclelike/saveOrDel?token=" + accessToken;
    }

    //发表话题
    public static String sendTopic(String accessToken) {
        final String SEPARATOR = getSeparator();
        return getHealthManagerAPI() + SEPARATOR + "friendscircle/save?token=" + accessToken;
    }

    //查询我的话题
    public static String queryMyTopic(String accessToken) {
        final String SEPARATOR = getSeparator();
        return getHealthManagerAPI() + SEPARATOR + "friendscircle/queryDoctor?token=" + accessToken;
    }

    //删除话题
    public static String deleteMyTopic(long topic,String accessToken) {
        final String SEPARATOR = getSeparator();
        // The topic id goes into the path before the query string, so topic 42 gives a URL ending
        // in friendscircle/del/42?token= followed by the token.
        return getHealthManagerAPI() + SEPARATOR + "friendscircle/del/"+topic+"?token=" + accessToken;
    }

}
