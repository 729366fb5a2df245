/*
 * Wraps the family-member backend calls. Each public method builds a request body with the
 * inherited dataParser, posts it through the inherited asyncBusinessRequester, and returns the
 * task id that call hands back. Responses arrive in an anonymous OnRequestBusinessListener, which
 * turns them into a success or fail callback on the caller's listener. The relations, delete and
 * update calls read the top-level "result" field and treat only "success" as success. The member
 * query instead deserializes asynchronously into a GenericBusinessResponse. Transport errors reach
 * the fail callback as the same Exception that onBusinessFail received.
 */
package com.hk1949.gdp.familymember.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.familymember.business.response.OnDeleteFamilyMemeberListener;
import com.hk1949.gdp.familymember.business.response.OnGetFamilyMemebersListener;
import com.hk1949.gdp.familymember.business.response.OnGetRelationsListener;
import com.hk1949.gdp.familymember.business.response.OnUpdateFamilyMemeberListener;
import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.familymember.data.url.FamilyMemberUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.net.SysDictUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMemberRequester extends BusinessRequester {
    public String queryFamilyRelations(String token,
                                       final OnGetRelationsListener onGetRelationsListener) {
        // The body is a one-element list naming the dictionary entry to fetch, serialized by
        // dataParser and posted to the system dictionary query URL.
        List<String> data = new ArrayList<String>();
        data.add("family_relation");
        String content = dataParser.toDataStr(data);
        String taskId = asyncBusinessRequester.postViaHttp(SysDictUrl.query()
                , content, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                if ("success".equals(dataParser.getValue(result,
                        "result", String.class))) {
                    // The relations sit two levels down: data is read as a string, its
                    // "family_relation" member is read as a JSON array string, and only that array
                    // is parsed into Relation objects.
                    String tempData = dataParser.getValue(result, "data", String.class);
                    String jsonArray = dataParser.getValue(tempData, "family_relation", String.class);
                    List<Relation> relations = dataParser.parseList(jsonArray, Relation.class);
                    onGetRelationsListener.onGetRelationsSuccess(relations);
                } else {
                    // Any other result value, including a missing one, goes to the fail callback
                    // with the server's "message" field wrapped by getErrorException.
                    onGetRelationsListener.onGetRelationsFail(getErrorException(dataParser.getValue(result,
                            "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetRelationsListener.onGetRelationsFail(e);
            }
        });
        return taskId;
    }

    public String queryFamilyMembers(String token, int personIdNo,
                                     final OnGetFamilyMemebersListener onGetFamilyMemebersListener) {
        // personIdNo travels twice: once in the URL path built by FamilyMemberUrl and once in this
        // JSON body, as decimal text.
        Map<String, String> data = new HashMap<String, String>();
        data.put("personIdNo", "" + personIdNo);
        String content = dataParser.toDataStr(data);
        String taskId = asyncBusinessRequester.postViaHttp(FamilyMemberUrl.queryFamliyMembers(personIdNo, token)
                , content, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The anonymous GenericTypeWrapper subclass captures the full generic type, so the
                // parser is told the element type Person, which a plain class literal would lose
                // to erasure.
                Type type = new GenericTypeWrapper<GenericBusinessResponse<List<Person>>>() {
                }.getType();
                dataParser.asyncParseObject(result, type, new OnAsyncDeserializeListener() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void onAsyncDeserializeSuccess(Object result) {
                        // The raw cast is needed because the listener hands back Object; the type
                        // token built above is what gives the contents their List<Person> shape.
                        GenericBusinessResponse<List<Person>> entity = (GenericBusinessResponse) result;
                        if (entity != null && entity.success()) {
                            List<Person> persons = entity.getData();
                            // A successful response with no data becomes an empty list, so the
                            // success callback never receives null.
                            if (persons == null) {
                                persons = new ArrayList<Person>();
                            }
                            onGetFamilyMemebersListener.onGetFamilyMemebersSuccess(persons);
                        } else {
                            // A null entity means parsing produced nothing, so a fixed message is
                            // used; otherwise the server's own message is wrapped.
                            onGetFamilyMemebersListener.onGetFamilyMemebersFail(getErrorException(entity == null ? "解析失败" : entity.getMessage()));
                        }
                    }
                });

            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetFamilyMemebersListener.onGetFamilyMemebersFail(e);
            }
        });
        return taskId;
    }

    public String deleteFamilyMember(String token, int familyIdNo,
                                     final OnDeleteFamilyMemeberListener onDeleteFamilyMemeberListener) {
        // Deletion posts no body; the member to remove is identified only by familyIdNo in the URL
        // path.
        String taskId = asyncBusinessRequester.postViaHttp(FamilyMemberUrl.deleteFamilyMember(familyIdNo, token),
                null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        // The same success rule as the relation query: only a "success" result
                        // counts, and anything else reports the server message.
                        if ("success".equals(dataParser.getValue(result,
                                "result", String.class))) {
                            onDeleteFamilyMemeberListener.onDeleteFamilyMemeberSuccess();
                        } else {
                            onDeleteFamilyMemeberListener.onDeleteFamilyMemeberFail(getErrorException(dataParser.getValue(result,
                                    "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onDeleteFamilyMemeberListener.onDeleteFamilyMemeberFail(e);
                    }
                });
        return taskId;
    }

    public String updateFamilyMember(String token, int personIdNo,
                                     int familyIdNo, String userName, String sex,
                                     String relation, String idCard, String tel,
                                     long date, String tall, String code, String portraitUrl,
                                     final OnUpdateFamilyMemeberListener onUpdateFamilyMemeberListener) {
        // The map keys differ from several parameter names (idCard is sent as idNo, tall as
        // height, code as phoneAuthCode, portraitUrl as picPath), so renaming a parameter must
        // leave the keys alone. The ints and the long date become decimal text by concatenation;
        // for example, familyIdNo 7 is sent as "7".
        Map<String, String> data = new HashMap<String, String>();
        data.put("personIdNo", "" + personIdNo);
        data.put("familyIdNo", "" + familyIdNo);
        data.put("idNo", idCard);
        data.put("personName", userName);
        data.put("phoneAuthCode", code);
        data.put("sex", sex);
        data.put("mobilephone", tel);
        data.put("relation", relation);
        data.put("dateOfBirth", "" + date);
        data.put("height", tall);
        data.put("picPath", portraitUrl);
        String content = dataParser.toDataStr(data);
        // Only the token goes into the URL here; unlike delete, the member's identity travels in
        // the body.
        String taskId = asyncBusinessRequester.postViaHttp(FamilyMemberUrl.updateFamilyMember(token)
                , content, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        if ("success".equals(dataParser.getValue(result,
                                "result", String.class))) {
                            onUpdateFamilyMemeberListener.onUpdateFamilyMemeberSuccess();
                        } else {
                            onUpdateFamilyMemeberListener.onUpdateFamilyMemeberFail(getErrorException(dataParser.getValue(result,
                                    "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onUpdateFamilyMemeberListener.onUpdateFamilyMemeberFail(e);
                    }
                });
        return taskId;
    }
}
