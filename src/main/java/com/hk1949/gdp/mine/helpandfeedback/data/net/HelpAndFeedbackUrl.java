/*
 * Builds the request URLs for the help-and-feedback feature from ServiceHost addresses. One points
 * to the help page shown in a web view, and the other saves feedback and carries the token as a
 * query parameter.
 */
package com.hk1949.gdp.mine.helpandfeedback.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class HelpAndFeedbackUrl {
    private static final String API_NAME = "doctorFeedback";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/doctorFeedback/";
    }

    public static String queryFeedbackAndHelpInfo(){
        return ServiceHost.getAssistantWebAPI()+"systemHelper";
    }

    public static String saveFeedbackQuestion(String token){
        return getApiBaseUrl()+"saveFeedback?token="+token;
    }
}
