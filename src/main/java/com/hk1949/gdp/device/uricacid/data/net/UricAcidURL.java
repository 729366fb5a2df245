/*
 * Builds request URLs for the uric acid, goal and relation endpoints as plain strings. Each
 * builder starts from getHealthManagerAPI followed by getSeparator, both inherited from URL, then
 * appends a path. The uric acid builders go through getUricAcidBasicURL, which adds the uricAcid/
 * segment. Tokens and ids are appended with no URL encoding, so a token holding reserved
 * characters lands in the query string as it is.
 */
package com.hk1949.gdp.device.uricacid.data.net;

import com.hk1949.gdp.url.URL;

public class UricAcidURL extends URL {

    /**
     * The returned prefix ends in a slash, so the builders that use it append their path names
     * with no separator of their own.
     */
    private static String getUricAcidBasicURL() {
        StringBuilder sb = new StringBuilder();
        sb.append(getHealthManagerAPI());
        sb.append(getSeparator());
        sb.append("uricAcid/");
        return sb.toString();
    }

    //查询成员的关联信息
    public static String getUuidByToken(int memberIdNo,String token){
        // Path is relation/query/{memberIdNo}, with the token as the only query parameter.
        StringBuilder sb = new StringBuilder();
        sb.append(getHealthManagerAPI());
        sb.append(getSeparator());
        sb.append("relation/query/");
        sb.append(memberIdNo).append("?token=").append(token);
        return sb.toString();
    }

    /**
     * 保存目标值
     * @param token
     * @return
     */
    public static String saveGoal(String token){
        // Fixed path with the token as the only parameter; what is saved travels in the request
        // body, not the URL.
        return new StringBuilder()
                .append(getHealthManagerAPI())
                .append(getSeparator())
                .append("monitorGoal/saveGoal?token=")
                .append(token)
                .toString();
    }

    /**
     * 查询目标值
     * @param personIdNo
     * @param token
     * @return
     */
    public static String queryGoal(int personIdNo, String token){
        return new StringBuilder()
                .append(getHealthManagerAPI())
                .append(getSeparator())
                .append("monitorGoal/queryGoal/")
                .append(personIdNo)
                .append("?token=")
                .append(token)
                .toString();
    }


    /**
     * Unlike the other builders, this one adds no token parameter; for person 7 it ends in
     * uricAcid/queryUaRefVal/7.
     */
    public static String queryUaRefVal(int personIdNo) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUricAcidBasicURL());
        sb.append("queryUaRefVal/");
        sb.append(personIdNo);
        return sb.toString();
    }

    /**
     * 批量保存，相当于插入记录
     * @param token
     * @return
     */
    public static String saveBatchedUricAcid(String token){
        // Same shape as queryUricAcid, differing only in the endpoint name before the token.
        StringBuilder sb = new StringBuilder();
        sb.append(getUricAcidBasicURL());
        sb.append("saveBatchedUricAcid?token=");
        sb.append(token);
        return sb.toString();

    }

    /**
     * Built by string concatenation instead of a StringBuilder; for token t the tail is
     * uricAcid/queryGroupByTime?token=t.
     */
    public static String queryUaDataByTime(String token){
        return getUricAcidBasicURL() +
                "queryGroupByTime?token=" +
                token;
    }

    /**
     * 通用的查询数据
     * @param token
     * @return
     */
    public static String queryUricAcid(String token) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUricAcidBasicURL());
        sb.append("query?token=");
        sb.append(token);
        return sb.toString();

    }

    /**
     * 内部传递id信息删除数据内容
     * 根据尿酸信息主键，即内部主键
     * @param id
     * @param token
     * @return
     */
    public static String deleteUricAcid(long id, String token) {
        // The id is a path segment before the query, so id 42 with token t gives
        // .../uricAcid/delById/42?token=t.
        return new StringBuilder()
                .append(getUricAcidBasicURL())
                .append("delById/")
                .append(id)
                .append("?token=")
                .append(token)
                .toString();

    }

}
