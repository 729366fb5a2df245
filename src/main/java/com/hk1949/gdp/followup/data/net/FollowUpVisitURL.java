/*
 * Builds the endpoint URL strings for follow-up (service plan) operations by appending an action
 * path and the session token as a query parameter to a base path under the health-manager API root
 * inherited from URL. Each builder is static and stateless, and NewFollowPlanActivity passes
 * queryPlanDetail's result to its request proxy.
 */
package com.hk1949.gdp.followup.data.net;

import com.hk1949.gdp.url.URL;

public class FollowUpVisitURL extends URL {
    private static String getFollowUpVisitBaseUrl() {
        return getHealthManagerAPI() + "/communicate/followup";
    }

    /**
     * 查询自己的服务计划
     * */
    public static String querySelfList(String token) {
        return getFollowUpVisitBaseUrl() + "/queryList" + "?token=" + token;
    }

    /**
     *删除服务计划
     */
    public static String deleteFollowUp(int createFollowupId,String token) {
        // The plan id is a path segment ahead of the query string, so id 12 yields
        // .../communicate/followup/delete/12?token=....
        return getFollowUpVisitBaseUrl() + "/delete/" + createFollowupId + "?token=" + token;
    }

    /**
     *简单添加,完善编辑
     */
    public static String saveFollowup(String token) {
        return getFollowUpVisitBaseUrl() + "/saveFollowup"  + "?token=" + token;
    }

    /**
     *查询系统计划
     */
    public static String querySysList(String token) {
        return getFollowUpVisitBaseUrl() + "/querySysList" + "?token=" + token;
    }

    /**
     *添加到我的计划
     */
    public static String addSysPlanToMine(String token) {
        return getFollowUpVisitBaseUrl() + "/saveSysPlan"  + "?token=" + token;
    }
    /**
     *获取计划详情
     */
    public static String queryPlanDetail(String token) {
        // No slash precedes Detail, so the result is
        // .../communicate/followupDetail/queryDetail?token=..., outside the /followup/ sub-path
        // used by the other builders.
        return getFollowUpVisitBaseUrl() + "Detail/queryDetail" + "?token=" + token;
    }

    public static String getSendType(String token){
        return getFollowUpVisitBaseUrl() + "/getSendType" + "?token=" + token;
    }
}
