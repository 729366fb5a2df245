/*
 * Builds the GET URL for one person's detail record: the health-manager API base, then the path
 * person/getPersonDetail/ with the numeric id, then the token as the only query parameter.
 */
package com.hk1949.gdp.im.extend.patientinfo.data.net;

import com.hk1949.gdp.url.URL;

public class PatientInfoUrl extends URL {

    public static String queryPatientInfo(int patientId, String token) {
        StringBuilder url = new StringBuilder();

        url.append(getHealthManagerAPI()).append(getSeparator())
                .append("person").append(getSeparator())
                .append("getPersonDetail/")
                .append(patientId)
                .append("?token=").append(token);

        return url.toString();
    }

}
