/*
 * Serves the app's API from the in-memory Store, as the app's own server would. call() collapses
 * repeated slashes and trims the path, then matches it against the routes parsed from ROUTES. It
 * resolves a token parameter to a person and reads the body as JSON, or as AES-decrypted JSON when
 * plain parsing fails. Query parameters are merged into that body, and the route runs while the
 * store's monitor is held. Routes whose op starts with "*" go to special(); the rest filter, page,
 * group, insert, merge, toggle or delete rows of their table in generic(). The payment routes send
 * back made-up gateway answers and charge nothing, and every balance-payment route fails.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Store.castList;
import static backend.Store.copy;
import static backend.Store.map;
import static backend.Store.num;
import static backend.Store.same;
import static backend.Store.text;

/**
 * Part of the stand-in for the app's HealthManagerAPI server: the route table and what each route
 * does. Most routes are generic operations on a table of the {@link Store} (page, list, one, count,
 * group, add, batch, upd, del, set, put, toggle); the few with their own rules (accounts, SMS codes,
 * orders, billing, favourites, reports...) are the "*" routes below. Answers use the app's
 * envelope {"result","data","message","errorcode"} ("error" repeats the message on failure).
 */
final class Api {
    /** table:idField for the tables whose rows get ids here. */
    private static final String TABLES = "person:personIdNo bloodPressure:bpIdNo bloodSugar:bsIdNo bmi:bsIdNo"
            + " bloodFat:bfIdNo uricAcid:uaIdNo temperature:bsIdNo ecg:ecgId movement:movementIdNo"
            + " monitorGoal:goalIdNo address:addressIdNo discomfort:discomfortIdNo medicationRemind:adviceIdNo"
            + " medicationRecord:recordIdNo drugUse:useIdNo drugUseRecord:recordIdNo favorite:favoriteIdNo"
            + " feedback:feedbackIdNo topic:friendsIdNo topicReply:replyIdNo topicLike:likeIdNo report:visitIdNo"
            + " auth:authIdNo planRegister:registerIdNo planComment:planCommentIdNo cart:cartIdNo"
            + " productOrder:orderIdNo productAppraise:appraiseIdNo orderAppraise:appraiseIdNo"
            + " physicalOrder:orderIdNo physicalAppraise:appraiseIdNo groupOrder:groupOrderIdNo"
            + " privateOrder:serviceIdNo privateAppraise:appraiseIdNo cloudRecord:recordIdNo cloudOrder:orderIdNo"
            + " pointRecord:recordId linkman:linkmanIdNo notice:personMessageId friendApply:personMessageId"
            + " invite:inviteIdNo assessOrder:assessOrderIdNo";

    /**
     * path  op  [table]  [options]. Paths follow /HealthManagerAPI/ and match without regard to
     * case; {field} captures a path segment as a filter on that field (rows must have it).
     * Options: ret=id|none (what add answers), key=f1,f2 (row key for upd/put/set), lock=f|g (never
     * changed by upd), set=f:v (set's change), from=a|b (states set may change), with=f:v|g:w (fixed
     * values on add), def=f:v (defaults on add), where=f:v (fixed filter), q=f|g (fields searched by substring), join=table:field
     * (nests the row of another table), arr=f (the list inside the body), at=f and as=k:l:pattern (group), mine (filter by the token's
     * person), view=cart, one=f (a true f is unique per person), bool, pick=f.
     */
    private static final String[] ROUTES = {
        // accounts and codes
        "verifyCode/sendCode *sendCode", "verifyCode/confirmCode *confirmCode",
        "person/login *login", "person/loginV2 *loginV2", "person/verifyCodeLogin *smsLogin",
        "person/verifyCodeLoginV2 *smsLogin", "person/thirdLogin *thirdLogin", "Person/register *register",
        "Person/upPwd *resetPwd", "Person/changePwd *changePwd", "person/updateBindPhone *bindPhone",
        "person/update upd person lock=personIdNo|password|mobilephone|cloudNum|ownerIdNo|familyIdNo|points",
        "person/getPersonDetail/{personIdNo} *personDetail", "Person/cloudNum/{personIdNo} one person pick=cloudNum",
        "Person/getDoctors *myDoctors", "Person/uploadPic/{personIdNo} *uploadPic", "Person/payment *unpaid",
        "user/huanxinUserAuth *ok",
        "family/queryMembers/{ownerIdNo} list person ignore=personIdNo", "family/addFamilyMember *addMember",
        "family/updateMember upd person key=familyIdNo lock=personIdNo|ownerIdNo|password|familyIdNo|memberIdNo",
        "family/delete/{familyIdNo} del person",
        "addressRecord/getAddressRecordByPersonId/{personIdNo} list address", "addressRecord/save add address one=defaultSign def=zipCode:|defaultSign:false",
        "addressRecord/update upd address one=defaultSign", "addressRecord/delete/{addressIdNo} del address",
        "addressRecord/setDefaultAddress/{personIdNo}/{addressIdNo} set address set=defaultSign:true one=defaultSign",
        // measurements
        "bloodPressure/query page bloodPressure", "bloodPressure/saveBatched batch bloodPressure",
        "bloodPressure/save add bloodPressure ret=id", "bloodPressure/update upd bloodPressure",
        "bloodPressure/delete/{bpIdNo} del bloodPressure",
        "bloodSugar/query page bloodSugar", "bloodSugar/saveBatched batch bloodSugar", "bloodSugar/save add bloodSugar ret=id",
        "bloodSugar/update upd bloodSugar", "bloodSugar/delete/{bsIdNo} del bloodSugar",
        "bmi/query page bmi", "bmi/saveBatched batch bmi", "bmi/save add bmi ret=id", "bmi/update upd bmi",
        "bmi/delete/{bsIdNo} del bmi",
        "bloodFat/query page bloodFat", "bloodFat/saveBatchedBF batch bloodFat", "bloodFat/delById/{bfIdNo} del bloodFat",
        "bloodFat/queryGroupByTime group bloodFat",
        "uricAcid/query page uricAcid", "uricAcid/saveBatchedUricAcid batch uricAcid", "uricAcid/delById/{uaIdNo} del uricAcid",
        "uricAcid/queryGroupByTime group uricAcid", "uricAcid/queryUaRefVal/{personIdNo} *uaRange",
        "temperature/query page temperature", "temperature/save add temperature",
        "ecg/query page ecg", "ecg/saveBatched batch ecg", "ecg/queryStr/{ecgId} one ecg",
        "movement/saveStep put movement key=personIdNo", "monitorReport/getBmiScore *bmiScore",
        "monitorRange/query *range", "monitorGoal/queryGoal/{personIdNo} one monitorGoal",
        "monitorGoal/saveGoal put monitorGoal key=personIdNo", "relation/query/{personIdNo} *reportUuid",
        "discomfort/queryList group discomfort at=discomfortDatetime as=date:monitorDiscomforts:yyyy-MM", "discomfort/delete/{discomfortIdNo} del discomfort",
        "discomfort/newListDict list discomfortDict", "discomfort/listDict one discomfortDict",
        "discomfort/saveDiscomfort add discomfort def=discomfortDatetime:@now",
        // medicines
        "medicationrecord/queryMedicationRemindList *dayReminds",
        "medicationrecord/createMedicationRecord add medicationRecord with=completeFlag:2",
        "medicationrecord/cancelMedicationRecord add medicationRecord with=completeFlag:3",
        "medicationrecord/addMedicationRecord add medicationRecord",
        "medicationremindrecord/queryMedicationRemindRecordList *remindList medicationRemind",
        "medicationremindrecord/addMedicationRemind add medicationRemind",
        "medicationremindrecord/modifyMedicationRemind upd medicationRemind",
        "medicationremindrecord/deleteMedicationRemind/{adviceIdNo} del medicationRemind",
        "drugUse/query page drugUse", "drugUse/saveDrugUse add drugUse ret=id", "drugUse/update upd drugUse",
        "drugUse/delete/{useIdNo} del drugUse", "drugUseRecord/queryRecords page drugUseRecord",
        "drugUseRecord/saveBatch batch drugUseRecord arr=objList", "drugUseRecord/delete/{recordIdNo} del drugUseRecord",
        "drug/queryAllClass list drugClass", "drug/fuzzyQ page drug", "drug/fuzzyQName page drug q=drugName",
        "drugdict/getDrugListByCommonUseSign page drug q=drugName",
        // plans, tasks, points
        "healthplan/queryPlanPage *plans plan", "healthplan/getMyPlan/{personIdNo} list planRegister join=plan:planIdNo",
        "healthplan/planRegister/save add planRegister with=complete:0|completeStatus:false", "healthplan/complete *planDone",
        "healthplan/queryPlanList/{planIdNo} list planDetail", "healthplan/queryPlanComments page planComment join=person:personIdNo",
        "healthplan/planComment/save add planComment",
        "personmission/queryList *missions", "mission/bonus *missionBonus", "personAccount/addPoint *addPoint",
        "points *points", "points/record list pointRecord mine",
        "activity/personActivityList list activity",
        // home, shop and reading content
        "doctorOrder/appGroupConfig/queryPage page appGroup ignore=groupTypeDesc", "appAd/queryList list appAd",
        "lessonContent/queryList page lessonContent", "lessonColumn/queryAllColumns list lessonColumn",
        "videoInfo/queryVideoList page videoInfo",
        "info/columnList list infoColumn", "info/queryList page info",
        "nutritionClass/queryColumns list nutritionClass prefix=classCode", "nutritionRecipe/listRecipe *recipes recipe q=foodName",
        "ad/getRecipePic/{typeId} list recipePic", "recipe/queryAllClass list recipeClass",
        "nutritionRecipe/recommend/{personIdNo} *recommendDay", "nutritionRecipe/recommendOneWeek/{personIdNo} *recommendWeek",
        "nutritionRecipe/recipeEvaluate *recipeEvaluate",
        "location/getAllProvince list location", "location/searchCity *cities",
        "hospital/getAllByLocation list hospital q=hospitalName", "hospital/getDictDeptInfos/{hospitalIdNo} list dept", "hospital/getDictDeptInfos list dept",
        "dept/queryAll list dept", "sysDict/queryByType *dict", "version/queryLatestVersion one version",
        // doctors and private-doctor orders
        "doctor/query page doctor q=personName", "doctor/getDoctorById/{doctorIdNo} one doctor",
        "privateAppraise/query page privateAppraise", "privateAppraise/queryAverageScore/{doctorIdNo} *avgScore",
        "privateAppraise/save *appraise privateAppraise", "privateOrder/save *order privateOrder",
        "privateOrder/query page privateOrder join=doctor:doctorIdNo:doctorInfo", "privateOrder/queryEndServiceOrder page privateOrder where=currentStatus:6 join=doctor:doctorIdNo:doctorInfo",
        "privateOrder/orderCancel/{serviceIdNo} set privateOrder set=currentStatus:7 from=1",
        "privateOrder/orderRefund set privateOrder key=serviceIdNo set=currentStatus:9 from=2|4",
        "privateOrder/beginService/{serviceIdNo} set privateOrder set=currentStatus:4 from=2",
        "privateOrder/delete/{serviceIdNo} del privateOrder", "privateOrder/orderPayment/{serviceIdNo} *unpaid",
        "favoriteDoctor/isFavorite/{personIdNo}/{doctorIdNo} *favorite Doctor",
        "favoriteDoctor/deleteFavoriteDoctor/{personIdNo}/{doctorIdNo} *favorite Doctor",
        "favoriteDoctor/queryFavoriteDoctorInfoList/{personIdNo} *favorite Doctor",
        "favorite{type}/isFavorite *favorite", "favorite{type}/save *favorite", "favorite{type}/saveFavorite *favorite",
        "favorite{type}/delete/{favoriteIdNo} *favorite", "favorite{type}/queryFavorite{type2}List *favorite",
        // products, cart, product orders, wallet
        "productClassDict/getAll list productClass", "product/query page product q=productName prefix=productClass",
        "product/queryById/{productIdNo} one product", "product/querySaleStatus *saleStatus",
        "productSelfPosition/getByLocation list pickup",
        "productCart/saveCart put cart key=personIdNo,productIdNo,stockIdNo", "productCart/queryMyCarts/{personIdNo} *cart",
        "productCart/queryMyCartsCount/{personIdNo} count cart", "productCart/update upd cart view=cart",
        "productCart/updateList upd cart view=cart", "productCart/deleteList del cart key=cartIdNo view=cart",
        "productOrder/save *order productOrder", "productOrder/query page productOrder mine",
        "productOrder/update upd productOrder lock=currentStatus|charge|finalTotalPrice",
        "productOrder/close/{orderIdNo} set productOrder set=currentStatus:9 from=1",
        "productOrder/refund/{orderIdNo} set productOrder set=currentStatus:10 from=2|3",
        "productOrder/received/{orderIdNo} set productOrder set=currentStatus:4 from=3",
        "productOrder/delete/{orderIdNo} del productOrder",
        "productappraise/save add productAppraise", "orderappraise/save *appraise orderAppraise",
        "kuaidi100/query one express", "bonus/listProducts *shopBonus", "productBonus/queryList list bonus",
        "virtualCurrencyOrder/getVirtualCurrencyInfo/{virtualCurrencyCode} one virtualCurrency",
        "virtualCurrencyOrder/save *order cloudOrder",
        "cloudRecord/allRecords page cloudRecord", "cloudRecord/records page cloudRecord",
        "cloudRecord/doctorRecords page cloudRecord", "cloudRecord/save *giveCloud",
        "rechargecard/queryCard *card", "rechargecard/bindCard *card",
        // billing: never paid here
        "wxAppPay/unifiedorder *wxPrepay", "wxAppPay/orderquery *payQuery", "aliAppPay2/pay *aliSign",
        "anycarePay/unionpay/pay *unionPay", "physicalOrder/orderPayment/{orderIdNo} *unpaid",
        "sts/getToken *sts",
        // physical exams, reports, assessment
        "physicalPackage/query *packages physicalPackage q=packageName",
        "physicalPackage/getById/{serviceIdNo} one physicalPackage", "school/queryList list school",
        "physicalgroupbooking/queryList list booking", "physicalgroup/queryPersonInfo *groupPerson",
        "physicalgroup/queryHistory list groupHistory", "physicalgroup/queryPersonalData/{physicalGroupIdNo} one groupDetail",
        "v2/physicalOrder/save *order physicalOrder", "v2/physicalOrder/query page physicalOrder mine join=physicalPackage:serviceIdNo",
        "v2/physicalOrder/getById/{orderIdNo} one physicalOrder join=physicalPackage:serviceIdNo", "v2/physicalOrder/delete/{orderIdNo} del physicalOrder",
        "v2/physicalOrder/orderCancel/{orderIdNo} set physicalOrder set=currentStatus:7 from=1",
        "v2/physicalOrder/orderCancel set physicalOrder key=orderIdNo set=currentStatus:7 from=1|7",
        "v2/physicalOrder/orderRefund *examRefund physicalOrder",
        "v2/physicalOrder/getBonusUsedOfOrder/{orderIdNo} list bonus",
        "physicalAppraise/save *appraise physicalAppraise", "physicalGroupOrder/save add groupOrder",
        "haPhysicalVisit/queryList page report", "haPhysicalVisit/queryById/{visitIdNo} one report",
        "haPhysicalVisit/uploadVisitInfo add report", "haPhysicalVisit/updateVisitInfo upd report",
        "haPhysicalVisit/deleteVisitInfo/{visitIdNo} del report", "haPhysicalVisit/bindUserReport *hospitalReports",
        "haPhysicalVisit/queryHospitalPhysicalReportList *hospitalReports", "haPhysicalVisit/attachHospitalReports *attachReports",
        "haAuthorization/auth add auth", "archive/getArchiveType list archiveType",
        "archivePhysical/queryExceptionItems list exceptionItem",
        "dicPhysical/queryGroups page dicGroup", "dicPhysicalItem/getByGroupId/{groupIdNo} list dicItem",
        "phyItemClass/queryClasses list phyItemClass", "physicalItem/phyItemList/{classCode} list catesExam",
        "physicalItem/queryList page physicalItem q=physicalName", "phyExam/phyAllExams list phyExam",
        "phyExam/queryAllClass list phyExamClass", "phyExam/phyExceptionList/{exceptionClass} list phyExceptionRead",
        "phyExceptionClass/queryClasses list phyExceptionClass",
        "phyExceptionRead/phyExceptionList/{exceptionClass} list phyExceptionRead",
        "phyExceptionRead/queryPage page phyExceptionRead q=exceptionName",
        "assessTypeDict/getAll *assessTypes assessType", "assessTypeDict/getByKey/{assessTypeId} *assessTypes assessType single",
        "assessFactor/queryByType/{assessTypeId} list assessFactor", "assessOrder/saveAssessOrder *assess",
        "communicate/followupDetail/queryDetail list followupDetail",
        // disease and symptom dictionaries
        "disease/queryHot page disease", "disease/listDisease page disease", "disease/queryByName page disease q=diseaseName",
        "disease/querySymptomByCon page symptom", "disease/queryDiseases *diseaseDict symptomIdNo", "bodyPart/queryAll list bodyPart",
        "idBodyPartDict/queryAllPart list bodyPart", "idSymptomDict/queryByConApp page symptom",
        "idDiseaseDict/queryDiseases *diseaseDict", "si/queryList list inquiry", "si/getNextNode one inquiryNode",
        "item/queryHot page item", "item/listItem page item", "item/listItemByMedClass page item",
        "item/queryAllClassDict list itemClass", "item/queryByNameFuzzy page item q=itemName",
        // contacts, messages, circle, feedback
        "personComLink/query/{pageNo} *friends", "personComLink/queryList/{pageNo} list linkman mine",
        "personComLink/queryBeFamiliar/{pageNo} *mayKnow", "personComLink/queryBeFamiliarWith/{pageNo} *mayKnow grouped",
        "personComLink/queryMailList *mailList", "personComLink/seach *seekPerson",
        "personComLink/saveLinkman *linkman linkman",
        "chatRecord/save add chatRecord",
        "personmessage/queryRenewalNoticeList page notice", "personmessage/updateReadStatus/{personMessageId} set notice set=readStatus:1",
        "personmessage/delMessageNotice/{personMessageId} del notice",
        "personmessage/queryUnreadNumber count notice where=readStatus:0",
        "personmessage/queryList list friendApply", "personmessage/update *friendAnswer",
        "personmessage/save *friendAsk", "personmessage/queryHaveNewNotification/{pageNo} *friendAsked",
        "friendscircle/query *topics topic", "friendsreply/saveComments add topicReply",
        "doctorfriendscirclelike/saveOrDel toggle topicLike", "doctorFeedback/saveFeedback add feedback",
        "feedback/save add feedback", "userInvite/saveUserInvite add invite",
    };

    private static final Set<String> PAGING = set("pageNo", "pageCount", "isPagination", "token");
    private static final Set<String> SEARCH = set("search", "titleKeyWord", "like", "searchName", "symptomName");
    private static final Set<String> PERSON_KEYS = set("personIdNo", "ownerIdNo", "receivePersonId", "userIdNo");
    /** Favourite type -> id field, table of the favourite thing, key its rows carry, nesting key. */
    private static final String FAVORITES = "Drug:drugIdNo:drug:drugIdNo:- Disease:diseaseIdNo:disease:diseaseIdNo:-"
            + " Item:itemIdNo:item:itemIdNo:- Info:infoIdNo:info:contentIdNo:- ClinicCase:caseIdNo:-:-:-"
            + " ClinicDoc:docIdNo:-:-:- Lesson:lessonIdNo:lessonContent:contentIdNo:lessonContent"
            + " Doctor:doctorIdNo:doctor:doctorIdNo:doctorInfo Product:productIdNo:product:productIdNo:productInfo"
            + " Recipe:recipeIdNo:recipe:recipeIdNo:recipeInfo";

    private static final Route PERSON = new Route("x list person");

    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> ids = new HashMap<>();
    private final Map<String, Map<String, Object>> verified = new ConcurrentHashMap<>();
    /** Person -> how many one-day recommendations were asked for (the rotation's position). */
    private final Map<String, Integer> recommendations = new ConcurrentHashMap<>();

    Api(Store store) {
        this.store = store;
        for (String t : TABLES.split(" ")) {
            ids.put(t.split(":")[0], t.split(":")[1]);
        }
        for (String r : ROUTES) {
            routes.add(new Route(r));
        }
    }

    // ---------------------------------------------------------------------------- dispatch

    Object call(String path, Map<String, String> query, byte[] raw, String contentType) {
        path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        Req q = null;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (m.matches()) {
                q = new Req(r);
                for (int i = 0; i < r.names.size(); i++) {
                    if (m.group(i + 1) != null && !m.group(i + 1).isEmpty()) {
                        q.path.put(r.names.get(i), m.group(i + 1));
                    }
                }
                break;
            }
        }
        if (q == null) {
            return fail("no such endpoint: " + path, "ESYS0404");
        }
        if (query.containsKey("token")) {
            q.me = store.personOfToken(query.get("token"));
            if (q.me == null) {
                return fail("登录已失效，请重新登录", "ESYS0001");
            }
        }
        q.raw = raw;
        q.contentType = contentType;
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        String text = multipart ? "" : new String(raw, StandardCharsets.UTF_8).trim();
        q.body = Json.tryParse(text);
        if (q.body == null && !text.isEmpty()) {
            q.body = Json.tryParse(aesDecrypt(text));
        }
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("token") && !(q.body instanceof List)) {
                q.in().putIfAbsent(e.getKey(), e.getValue());
            }
        }
        synchronized (store) {
            return q.r.op.startsWith("*") ? special(q) : generic(q);
        }
    }

    /** The app's own AesUtil (com.hk1949.gdp.utils.AesUtil) decrypts AES bodies; null without it. */
    private static String aesDecrypt(String s) {
        try {
            Class<?> c = Class.forName("com.hk1949.gdp.utils.AesUtil", true, Api.class.getClassLoader());
            return (String) c.getMethod("decrypt", String.class).invoke(null, s);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Contacts grouped by the first letter (character) of the name: [{key, value:[friend]}]. */
    private static List<Object> grouped(List<Object> friends) {
        Map<String, List<Object>> groups = new java.util.TreeMap<>();
        for (Object f : friends) {
            String name = Store.text(map(f).get("personName"));
            String key = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(f);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
            out.add(obj("key", g.getKey(), "value", g.getValue()));
        }
        return out;
    }

    /** A person as the contacts screens read one (FriendBean). */
    private static Map<String, Object> friend(Map<String, Object> p) {
        return obj("friendIdNo", p.get("personIdNo"), "personIdNo", p.get("personIdNo"), "personName", p.get("personName"),
                "mobilePhone", p.get("mobilephone"), "picPath", p.get("picPath"));
    }

    private boolean linked(Object personIdNo, Object friendIdNo) {
        for (Map<String, Object> l : store.rows("linkman")) {
            if (same(l.get("personIdNo"), personIdNo) && same(l.get("friendIdNo"), friendIdNo)) {
                return true;
            }
        }
        return false;
    }

    /** The IM service is in-process here (the chat stand-in com.hyphenate.chat.EMClient): it gets the account's password. */
    private static void imPassword(String username, String password) {
        // Hands the account's password to the in-process chat client by reflection, instead of
        // registering the user with a hosted IM service. When that class is absent the call does
        // nothing, and the *ok route still answers success with the posted username.
        try {
            Class<?> c = Class.forName("com.hyphenate.chat.EMClient", true, Api.class.getClassLoader());
            Object client = c.getMethod("getInstance").invoke(null);
            c.getMethod("setUserPassword", String.class, String.class).invoke(client, username, password);
        } catch (Throwable e) {
            // no IM in this run
        }
    }

    // ---------------------------------------------------------------------------- generic ops

    private Object generic(Req q) {
        String t = q.r.table;
        String id = ids.get(t);
        switch (q.r.op) {
            case "page":
                return ok(page(q, select(q)));
            case "list":
                return ok(num(q.in().get("pageCount")) > 0 ? page(q, select(q)).get("objectList") : out(q, select(q)));
            case "one": {
                List<Object> rows = out(q, select(q));
                Object row = rows.isEmpty() ? null : rows.get(0);
                Object picked = q.opt("pick") == null ? null : map(row).get(q.opt("pick"));
                return ok(q.opt("pick") == null ? row : picked == null ? (Object) 0 : picked);
            }
            case "count": {
                int n = select(q).size();
                return ok(q.has("bool") ? (Object) (n > 0) : (Object) n);
            }
            case "group":
                return ok(group(q, select(q)));
            case "add": {
                Map<String, Object> row = store.insert(t, id, fresh(q, q.in()));
                exclusive(q, row);
                return "id".equals(q.opt("ret")) ? ok(row.get(id)) : ok(out(q, row));
            }
            case "batch": {
                List<Object> saved = new ArrayList<>();
                Object list = q.opt("arr") != null ? q.in().get(q.opt("arr")) : q.body;
                for (Object o : items(list)) {
                    Map<String, Object> old = id == null ? null : store.find(t, id, map(o).get(id));
                    old = old != null || map(o).get("uuid") == null ? old : store.find(t, "uuid", map(o).get("uuid"));
                    saved.add(old != null ? merge(q, old, map(o)) : store.insert(t, id, fresh(q, map(o))));
                }
                return ok(out(q, saved));
            }
            case "upd": {
                String key = q.opt("key") != null ? q.opt("key") : id;
                List<Object> saved = new ArrayList<>();
                for (Object o : items(q.body)) {
                    Map<String, Object> old = store.find(t, key, map(o).get(key));
                    if (old == null) {
                        return fail("记录不存在", "EDATA0001");
                    }
                    exclusive(q, merge(q, old, map(o)));
                    saved.add(old);
                }
                if ("cart".equals(q.opt("view"))) {
                    return cart(q);
                }
                return ok(q.body instanceof List ? out(q, saved) : saved.isEmpty() ? null : out(q, saved.get(0)));
            }
            case "del": {
                final List<Object> keys = new ArrayList<>();
                if (q.path.isEmpty()) {
                    for (Object o : items(q.body)) {
                        keys.add(map(o).get(q.opt("key") != null ? q.opt("key") : id));
                    }
                }
                store.table(t).removeIf(row -> q.path.isEmpty() ? contains(keys, map(row).get(q.opt("key") != null ? q.opt("key") : id))
                        : strict(map(row), q.path));
                return "cart".equals(q.opt("view")) ? cart(q) : ok(null);
            }
            case "set": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : store.table(t)) {
                    if (q.path.isEmpty() ? keyed(q, map(o)) : strict(map(o), q.path)) {
                        rows.add(map(o));
                    }
                }
                String[] change = q.opt("set").split(":");
                for (Map<String, Object> row : rows) {
                    if (q.opt("from") != null && !contains(list(q.opt("from").split("\\|")), row.get(change[0]))) {
                        return fail("当前状态不能进行此操作", "EDATA0002");
                    }
                }
                if (rows.isEmpty()) {
                    return fail("记录不存在", "EDATA0001");
                }
                for (Map<String, Object> row : rows) {
                    merge(q, row, q.in());
                    row.put(change[0], value(change[1]));
                    exclusive(q, row);
                }
                return ok(out(q, rows.get(0)));
            }
            case "put": {
                Map<String, Object> in = fresh(q, q.in());
                Map<String, Object> old = null;
                for (Object o : store.table(t)) {
                    boolean all = true;
                    for (String k : q.opt("key").split(",")) {
                        all &= Store.text(map(o).get(k)).equals(Store.text(in.get(k)));
                    }
                    old = all ? map(o) : old;
                }
                return ok(out(q, old != null ? merge(q, old, in) : store.insert(t, id, in)));
            }
            case "toggle": {
                Map<String, Object> in = fresh(q, q.in());
                boolean removed = store.table(t).removeIf(row -> strict(map(row), in));
                if (!removed) {
                    store.insert(t, id, in);
                }
                return ok(removed ? 0 : 1);
            }
            default:
                return fail("bad route op " + q.r.op, "ESYS0500");
        }
    }

    /** The rows of the route's table that match the path (strictly) and the body (loosely). */
    private List<Object> select(Req q) {
        Map<String, Object> filter = new LinkedHashMap<>(q.in());
        filter.putAll(q.whereMap());
        if (q.has("mine") && q.me != null && Collections.disjoint(filter.keySet(), PERSON_KEYS)) {
            q.path.put("personIdNo", q.me);
        }
        List<Object> rows = new ArrayList<>();
        for (Object o : store.table(q.r.table)) {
            if (!(o instanceof Map) || strict(map(o), q.path) && loose(map(o), filter, q)) {
                rows.add(o);
            }
        }
        if (!rows.isEmpty() && map(rows.get(0)).containsKey("measureDatetime")) {
            rows.sort((a, b) -> Double.compare(num(map(b).get("measureDatetime")), num(map(a).get("measureDatetime"))));
        }
        return rows;
    }

    /**
     * Whether an exam package fits the filter window's choices (physical_filter_type_*; "0", 不限, or
     * none lets all by): its sex (0: either), its hospital's type and level, its price within "min-max".
     */
    private static boolean fits(Map<String, Object> p, Map<String, Object> f) {
        Map<String, Object> h = map(p.get("hospitalBasicInfo"));
        String[] price = (Store.text(f.getOrDefault("physical_filter_type_price", "0")) + "-").split("-", -1);
        double at = num(p.get("pricePromote"));
        return allows(f.get("physical_filter_type_sex"), p.get("sex")) && allows(f.get("physical_filter_type_hospital_type"), h.get("hospitalType"))
                && allows(f.get("physical_filter_type_hospital_level"), h.get("hospitalLevel"))
                && at >= num(price[0]) && (price[1].isEmpty() || at < num(price[1]));
    }

    private static boolean allows(Object choice, Object have) {
        String c = choice == null ? "0" : Store.text(choice);
        return c.isEmpty() || c.equals("0") || c.equals(Store.text(have)) || "0".equals(Store.text(have));
    }

    private static boolean strict(Map<String, Object> row, Map<String, Object> want) {
        for (Map.Entry<String, Object> e : want.entrySet()) {
            if (!e.getKey().equals("pageNo") && !Store.text(row.get(e.getKey())).equals(Store.text(e.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /** Body filters: only fields the row has count; lists match by membership; search keys by substring. */
    private boolean loose(Map<String, Object> row, Map<String, Object> filter, Req q) {
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (v == null || Store.text(v).isEmpty() || PAGING.contains(k) || q.listed("ignore", k)) {
                continue;
            }
            if (q.listed("prefix", k)) {
                if (!Store.text(row.get(k)).startsWith(Store.text(v))) {
                    return false;
                }
            } else if (k.equals("startModifyTime")) {
                if (num(row.get("modifyDatetime")) < num(v)) {
                    return false;
                }
            } else if (k.equals("startTime") || k.equals("endTime")) {
                Object at = row.get("measureDatetime");
                if (at != null && (k.equals("startTime") ? num(at) < num(v) : num(at) > num(v))) {
                    return false;
                }
            } else if (SEARCH.contains(k) || q.opt("q") != null && list(q.opt("q").split("\\|")).contains(k)) {
                String fields = q.opt("q");
                boolean hit = false;
                for (Map.Entry<String, Object> f : row.entrySet()) {
                    hit |= (fields == null || list(fields.split("\\|")).contains(f.getKey()))
                            && f.getValue() instanceof String && ((String) f.getValue()).contains(Store.text(v));
                }
                if (!hit) {
                    return false;
                }
            } else if (v instanceof Map) {
                if (!loose(row, map(v), q)) {
                    return false;
                }
            } else if (v instanceof List) {
                String f = row.containsKey(k) ? k : k.replaceAll("(List|s)$", "");
                Object have = row.get(f);
                if (have != null && !castList(v).isEmpty()) {
                    boolean hit = false;
                    for (Object h : have instanceof List ? castList(have) : list(have)) {
                        hit |= contains(castList(v), h);
                    }
                    if (!hit) {
                        return false;
                    }
                }
            } else if (row.containsKey(k) && !(row.get(k) instanceof List) && !(row.get(k) instanceof Map)
                    && !Store.text(row.get(k)).equals(Store.text(v))) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> page(Req q, List<Object> rows) {
        Map<String, Object> in = q.in();
        long count = (long) num(in.get("pageCount"));
        long no = Math.max(1, (long) num(q.path.containsKey("pageNo") ? q.path.get("pageNo") : in.get("pageNo")));
        List<Object> part = rows;
        if (count > 0 && !"false".equals(Store.text(in.get("isPagination")))) {
            int from = (int) Math.min(rows.size(), (no - 1) * count);
            part = rows.subList(from, (int) Math.min(rows.size(), from + count));
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("objectList", out(q, part));
        p.put("totalRecord", rows.size());
        p.put("totalPage", count > 0 ? (rows.size() + count - 1) / count : 1);
        p.put("pageNo", no);
        p.put("pageCount", count);
        return p;
    }

    /**
     * Rows grouped by day of measureDatetime: {objectList:[{groupBy, groupByTime, list}], totalRecord,
     * totalPage}; at=f groups by another time field, as=key:listKey:pattern names the group's
     * fields (the key is then the date text); without pageCount the answer is the plain list.
     */
    private Object group(Req q, List<Object> rows) {
        String at = q.opt("at") != null ? q.opt("at") : "measureDatetime";
        String[] as = q.opt("as") != null ? q.opt("as").split(":") : null;
        Map<Object, List<Object>> days = new LinkedHashMap<>();
        List<Object> sorted = out(q, rows);
        sorted.sort((a, b) -> Double.compare(num(map(b).get(at)), num(map(a).get(at))));
        for (Object o : sorted) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis((long) num(map(o).get(at)));
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Object key = as == null ? (Object) c.getTimeInMillis() : new java.text.SimpleDateFormat(as[2]).format(c.getTime());
            days.computeIfAbsent(key, d -> new ArrayList<>()).add(o);
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<Object, List<Object>> d : days.entrySet()) {
            groups.add(as == null ? obj("groupBy", d.getKey(), "groupByTime", d.getKey(), "list", d.getValue())
                    : obj(as[0], d.getKey(), as[1], d.getValue()));
        }
        if (q.in().get("pageCount") == null) {
            return groups;
        }
        Req plain = new Req(q.r);
        plain.body = q.body;
        return page(plain, groups);
    }

    /** A new row from a posted object: no empty values, fixed values added, owned by the token's person. */
    private Map<String, Object> fresh(Req q, Map<String, Object> in) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (e.getValue() != null && !"".equals(e.getValue())) {
                row.put(e.getKey(), copy(e.getValue()));
            }
        }
        for (String kv : q.opt("with") == null ? new String[0] : q.opt("with").split("\\|")) {
            row.put(kv.split(":", 2)[0], value(kv.split(":", 2)[1]));
        }
        for (String kv : q.opt("def") == null ? new String[0] : q.opt("def").split("\\|")) {
            row.putIfAbsent(kv.split(":", 2)[0], value(kv.split(":", 2)[1]));
        }
        if (q.me != null && !row.containsKey("personIdNo")) {
            row.put("personIdNo", q.me);
        }
        return row;
    }

    private Map<String, Object> merge(Req q, Map<String, Object> row, Map<String, Object> in) {
        List<String> locked = q.opt("lock") == null ? new ArrayList<String>() : list(q.opt("lock").split("\\|"));
        String key = q.opt("key");
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (e.getValue() != null && !"".equals(e.getValue()) && !locked.contains(e.getKey())
                    && !e.getKey().equals("currentStatus") && !e.getKey().equals(key) && !PAGING.contains(e.getKey())) {
                row.put(e.getKey(), copy(e.getValue()));
            }
        }
        row.put("modifyDatetime", System.currentTimeMillis());
        return row;
    }

    /** With one=f: a row stored with f true makes f false on the person's other rows (default address). */
    private void exclusive(Req q, Map<String, Object> row) {
        String f = q.opt("one");
        if (f != null && "true".equals(Store.text(row.get(f)))) {
            for (Map<String, Object> o : store.rows(q.r.table)) {
                if (o != row && same(o.get("personIdNo"), row.get("personIdNo"))) {
                    o.put(f, false);
                }
            }
        }
    }

    private boolean keyed(Req q, Map<String, Object> row) {
        String key = q.opt("key") != null ? q.opt("key") : ids.get(q.r.table);
        for (String k : key.split(",")) {
            if (!same(row.get(k), q.in().get(k))) {
                return false;
            }
        }
        return true;
    }

    /** Answer copies: no passwords, joined rows nested (join=table:field), persons with memberIdNo. */
    private List<Object> out(Req q, List<?> rows) {
        List<Object> l = new ArrayList<>();
        for (Object o : rows) {
            l.add(out(q, o));
        }
        return l;
    }

    private Object out(Req q, Object row) {
        Object c = dates(copy(row));
        if (!(c instanceof Map)) {
            return c;
        }
        Map<String, Object> m = map(c);
        m.remove("password");
        m.remove("cardKey");
        if (m.containsKey("personName") && m.containsKey("personIdNo") && !m.containsKey("memberIdNo") && "person".equals(q.r.table)) {
            m.put("memberIdNo", m.get("personIdNo"));
        }
        if (q.opt("join") != null) {
            String[] j = q.opt("join").split(":");
            Map<String, Object> ref = store.find(j[0], j[1], m.get(j[1]));
            if (ref != null) {
                Map<String, Object> r = map(dates(copy(ref)));
                r.remove("password");
                for (Map.Entry<String, Object> e : j.length > 2 ? new LinkedHashMap<String, Object>().entrySet() : r.entrySet()) {
                    m.putIfAbsent(e.getKey(), e.getValue());
                }
                m.put(j.length > 2 ? j[2] : j[0], r);
            }
        }
        return m;
    }

    private static final Pattern DAY = Pattern.compile("@day([+-]\\d+)(?:@(\\d\\d):(\\d\\d))?");

    /** Seed values "@day+N" or "@day+N@HH:mm" become that time in epoch ms, N days from today. */
    private static Object dates(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : map(o).entrySet()) {
                e.setValue(dates(e.getValue()));
            }
        } else if (o instanceof List) {
            List<Object> l = castList(o);
            for (int i = 0; i < l.size(); i++) {
                l.set(i, dates(l.get(i)));
            }
        } else if (o instanceof String && DAY.matcher((String) o).matches()) {
            Matcher m = DAY.matcher((String) o);
            m.matches();
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            c.set(Calendar.MINUTE, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            return c.getTimeInMillis();
        }
        return o;
    }

    // ---------------------------------------------------------------------------- special routes

    private Object special(Req q) {
        Map<String, Object> in = q.in();
        String phone = in.get("mobilephone") == null ? null : Store.text(in.get("mobilephone")).trim();
        Map<String, Object> me = q.me == null ? null : store.person(q.me);
        switch (q.r.op) {
            case "*examRefund": {
                // the refund names the order by its orderIdNo under "serviceIdNo"; only a paid order (2) may ask
                Map<String, Object> o = store.find("physicalOrder", "orderIdNo", in.get("serviceIdNo"));
                if (o == null || !same(o.get("personIdNo"), q.me)) {
                    return fail("记录不存在", "EDATA0001");
                }
                if (!"2".equals(Store.text(o.get("currentStatus")))) {
                    return fail("当前状态不能进行此操作", "EDATA0002");
                }
                o.put("refundReason", in.get("refundReason"));
                o.put("currentStatus", 3);
                return ok(out(q, o));
            }
            case "*ok":
                // user/huanxinUserAuth: the IM account's password becomes the one posted
                imPassword(Store.text(in.get("username")), Store.text(in.get("password")));
                return ok(in.get("username"));
            case "*sendCode": {
                String type = Store.text(in.containsKey("getType") ? in.get("getType") : in.get("type"));
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail("请输入正确的手机号", "EPB0002");
                }
                if (type.equals("1") && account(phone) != null) {
                    return fail("该手机号已注册", "EPB0003");
                }
                if (type.equals("3") && account(phone) == null) {
                    return fail("该手机号未注册", "EPB0001");
                }
                store.newCode(phone);
                return ok(null);
            }
            case "*confirmCode":
                if (!store.checkCode(phone, in.get("code"))) {
                    return fail("验证码错误", "EPB0004");
                }
                verified.put(phone, new LinkedHashMap<String, Object>());
                return ok(null);
            case "*login": {
                Map<String, Object> p = account(phone);
                if (p == null || p.get("password") == null || !Store.text(p.get("password")).equals(Store.text(in.get("password")))) {
                    return fail("手机号或密码错误", "EPB0005");
                }
                return login(p, null);
            }
            case "*smsLogin": {
                if (!store.checkCode(phone, in.get("code"))) {
                    return fail("验证码错误", "EPB0004");
                }
                Map<String, Object> p = account(phone);
                if (p == null) {
                    verified.put(phone, obj("thridInfo", in.get("thridInfo")));
                    return fail("首次登录，请完善个人信息", "EPB0001");
                }
                bindThird(p, in.get("thridInfo"));
                if (p.get("password") == null) {
                    Map<String, Object> a = login(p, "EDOC0024");
                    a.put("message", "请设置登录密码");
                    a.put("error", "请设置登录密码");
                    return a;
                }
                store.consumeCode(phone);
                return login(p, null);
            }
            case "*loginV2": {
                Map<String, Object> v = verified.remove(phone == null ? "" : phone);
                if (v == null) {
                    return fail("请先验证手机号", "EPB0006");
                }
                Map<String, Object> p = account(phone);
                if (p == null) {
                    p = store.insert("person", "personIdNo", fresh(new Req(q.r), in));
                    p.remove("thridInfo");
                    p.put("familyIdNo", 0);
                }
                bindThird(p, in.get("thridInfo") != null ? in.get("thridInfo") : v.get("thridInfo"));
                return login(p, null);
            }
            case "*thirdLogin":
                for (Map<String, Object> p : store.rows("person")) {
                    if (in.get("openId") != null && same(p.get("openId"), in.get("openId"))) {
                        return login(p, null);
                    }
                }
                return fail("该微信未绑定手机号", "EPB0001");
            case "*register": {
                if (!store.checkCode(phone, in.get("code"))) {
                    return fail("验证码错误", "EPB0004");
                }
                if (account(phone) != null) {
                    return fail("该手机号已注册", "EPB0003");
                }
                if (Store.text(in.get("password")).length() < 6) {
                    return fail("密码至少6位", "EPB0007");
                }
                Map<String, Object> p = store.insert("person", "personIdNo",
                        obj("mobilephone", phone, "password", in.get("password"), "personName", phone, "familyIdNo", 0));
                store.consumeCode(phone);
                return ok(out(q, p));
            }
            case "*resetPwd": {
                Map<String, Object> p = account(phone);
                if (!store.checkCode(phone, in.get("code")) || p == null) {
                    return fail(p == null ? "该手机号未注册" : "验证码错误", p == null ? "EPB0001" : "EPB0004");
                }
                p.put("password", in.get("password"));
                store.consumeCode(phone);
                return ok(null);
            }
            case "*changePwd": {
                Object old = in.containsKey("oldPwd") ? in.get("oldPwd") : in.get("oldPassword");
                Object neu = in.containsKey("newPwd") ? in.get("newPwd") : in.get("newPassword");
                if (me == null || !Store.text(me.get("password")).equals(Store.text(old))) {
                    return fail("原密码错误", "EPB0008");
                }
                me.put("password", neu);
                return ok(null);
            }
            case "*bindPhone":
                if (me == null || phone == null || verified.remove(phone) == null) {
                    return fail("请先验证新手机号", "EPB0006");
                }
                if (account(phone) != null) {
                    return fail("该手机号已被使用", "EPB0003");
                }
                me.put("mobilephone", phone);
                return ok(null);
            case "*linkman": {
                // a contact whose phone has an account is a registered friend (friendIdNo)
                Map<String, Object> row = fresh(q, in);
                Map<String, Object> friend = account(Store.text(in.get("mobilePhone")).trim());
                if (friend != null) {
                    row.put("friendIdNo", friend.get("personIdNo"));
                }
                return ok(out(q, store.insert("linkman", "linkmanIdNo", row)));
            }
            case "*myDoctors": {
                Req d = new Req(q.r);
                d.body = q.body;
                List<Object> doctors = new ArrayList<>();
                for (Map<String, Object> o : store.rows("privateOrder")) {
                    Map<String, Object> doc = store.find("doctor", "doctorIdNo", o.get("doctorIdNo"));
                    if (same(o.get("personIdNo"), in.getOrDefault("personIdNo", q.me)) && num(o.get("currentStatus")) >= 2
                            && doc != null && !doctors.contains(doc)) {
                        doctors.add(doc);
                    }
                }
                return ok(page(d, doctors));
            }
            case "*uploadPic": {
                String key = null;
                for (Object[] part : HealthServer.fileParts(q.raw, q.contentType)) {
                    key = "Person/download/" + store.newId() + "_" + part[0];
                    store.putFile(key, (byte[]) part[1]);
                }
                Map<String, Object> p = store.person(q.path.get("personIdNo"));
                if (key == null || p == null) {
                    return fail("上传失败", "EUPL0001");
                }
                p.put("picPath", key);
                return ok(key);
            }
            case "*personDetail": {
                // the chat's patient info: sections {title, content:[{key, value}]} of the person's filled-in details
                Map<String, Object> p = store.person(q.path.get("personIdNo"));
                if (p == null) {
                    return fail("用户不存在", "EDATA0001");
                }
                List<Object> items = new ArrayList<>();
                String[] fields = {"姓名:personName", "性别:sex", "出生日期:dateOfBirth", "身高:height", "手机号:mobilephone"};
                for (String f : fields) {
                    Object v = p.get(f.split(":")[1]);
                    if (v != null && !Store.text(v).isEmpty()) {
                        String text = f.startsWith("出生") ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date((long) num(v)))
                                : f.startsWith("身高") ? Store.text(v) + "cm" : Store.text(v);
                        items.add(obj("key", f.split(":")[0], "value", text));
                    }
                }
                return ok(list(obj("title", "基本信息", "content", items)));
            }
            // Refuses with the insufficient-balance error whatever the order, account or balance,
            // so paying from the account never succeeds here. An order created by order() starts
            // at status 2 only when its coupons and clouds cover the whole price.
            case "*unpaid":
                return fail("账户余额不足，请选择其他支付方式", "EPAY0001");
            case "*addMember": {
                if (phone != null && !phone.isEmpty() && !store.checkCode(phone, in.get("phoneAuthCode"))) {
                    return fail("验证码错误", "EPB0004");
                }
                Map<String, Object> row = fresh(q, in);
                row.remove("phoneAuthCode");
                row.put("ownerIdNo", q.me);
                long id = store.newId();
                row.put("personIdNo", id);
                row.put("familyIdNo", id);
                row.put("memberIdNo", id);
                return ok(out(q, store.insert("person", "personIdNo", row)));
            }
            case "*dict": {
                Map<String, Object> all = map(store.seed("sysDict"));
                Map<String, Object> d = new LinkedHashMap<>();
                for (Object k : castList(q.body)) {
                    d.put(Store.text(k), all.containsKey(Store.text(k)) ? all.get(Store.text(k)) : new ArrayList<>());
                }
                return ok(d);
            }
            case "*cities": {
                List<Object> cities = new ArrayList<>();
                for (Map<String, Object> p : store.rows("location")) {
                    for (Object c : castList(p.get("citys"))) {
                        Map<String, Object> city = map(copy(c));
                        city.put("provinceCode", p.get("provinceCode"));
                        city.put("provinceName", p.get("provinceName"));
                        // with a service flag, only the cities that have a hospital offering that service
                        boolean served = true;
                        for (String sign : new String[]{"physicalServiceSign", "remoteMedicineSign"}) {
                            if ("true".equals(Store.text(in.get(sign)))) {
                                boolean any = false;
                                for (Map<String, Object> h : store.rows("hospital")) {
                                    any |= same(h.get("cityCode"), city.get("cityCode")) && "true".equals(Store.text(h.get(sign)));
                                }
                                served &= any;
                            }
                        }
                        if (served && Store.text(city.get("cityName")).contains(Store.text(in.getOrDefault("search", "")))) {
                            cities.add(city);
                        }
                    }
                }
                return ok(cities);
            }
            // The access key id, secret and security token are random UUIDs, not credentials
            // issued by an STS service, so nothing that checks them would accept them. The
            // expiration is one hour ahead, given in epoch milliseconds.
            case "*sts":
                return ok(obj("credentials", obj("accessKeyId", "STS." + UUID.randomUUID(), "accessKeySecret", UUID.randomUUID().toString(),
                        "securityToken", UUID.randomUUID().toString(), "expiration", System.currentTimeMillis() + 3600000L)));
            case "*order":
                return order(q, me);
            case "*appraise": {
                String orders = q.r.table.equals("orderAppraise") ? "productOrder" : q.r.table.equals("physicalAppraise") ? "physicalOrder" : "privateOrder";
                String key = orders.equals("privateOrder") ? "serviceIdNo" : "orderIdNo";
                Object ref = in.containsKey(key) ? in.get(key) : in.get("serviceIdNo");
                Map<String, Object> o = store.find(orders, key, ref);
                if (o == null && orders.equals("physicalOrder")) {
                    o = store.find(orders, "serviceIdNo", ref);
                }
                if (o == null || num(o.get("currentStatus")) < 4 || num(o.get("currentStatus")) > 5) {
                    return fail("订单当前不能评价", "EDATA0002");
                }
                o.put("currentStatus", 6);
                return ok(out(q, store.insert(q.r.table, ids.get(q.r.table), fresh(q, in))));
            }
            case "*shopBonus": {
                // the person's unused coupons that the posted products reach (minGoodsAmount), each with those products
                double goods = 0;
                for (Object d : items(q.body)) {
                    goods += num(map(d).get("pricePromote")) * Math.max(1, num(map(d).get("buyNum")));
                }
                List<Object> usable = new ArrayList<>();
                for (Map<String, Object> b : store.rows("bonus")) {
                    if ("0".equals(Store.text(b.get("currentStatus"))) && (b.get("personIdNo") == null || same(b.get("personIdNo"), q.me))
                            && num(b.get("minGoodsAmount")) <= goods) {
                        usable.add(obj("bonus", copy(b), "orderDetails", copy(items(q.body))));
                    }
                }
                return ok(usable);
            }
            case "*cart":
                return cart(q);
            case "*saleStatus": {
                Map<String, Object> p = store.find("product", "productIdNo", in.get("productIdNo"));
                return ok(p == null ? "0" : Store.text(p.get("notSalesArea")).contains(Store.text(in.get("countyCode")))
                        && in.get("countyCode") != null ? "0" : "1");
            }
            case "*friends": {
                // my contacts, grouped by the first letter (character) of the name: [{key, value:[friend]}]
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> l : store.rows("linkman")) {
                    if (same(l.get("personIdNo"), q.me)) {
                        mine.add(copy(l));
                    }
                }
                return ok(grouped(mine));
            }
            case "*mailList": {
                // the phone's contacts as the app posts them [{personIdNo, mobilePhone, linkName}], grouped:
                // status 0 not registered (invite), 1 registered (add), 2 a contact already
                List<Object> out = new ArrayList<>();
                for (Object o : items(q.body)) {
                    Map<String, Object> c = map(o);
                    Map<String, Object> p = store.find("person", "mobilephone", c.get("mobilePhone"));
                    if (p != null && same(p.get("personIdNo"), q.me)) {
                        continue;
                    }
                    Map<String, Object> f = p == null ? obj("personName", c.get("linkName"), "mobilePhone", c.get("mobilePhone")) : friend(p);
                    f.put("linkName", c.get("linkName"));
                    f.put("status", p == null ? "0" : linked(q.me, p.get("personIdNo")) ? "2" : "1");
                    out.add(f);
                }
                return ok(grouped(out));
            }
            case "*mayKnow": {
                // people my contacts know whom I do not know yet (status 1), plain or grouped
                List<Object> out = new ArrayList<>();
                List<Object> seen = new ArrayList<>();
                for (Map<String, Object> mineLink : store.rows("linkman")) {
                    if (!same(mineLink.get("personIdNo"), q.me)) {
                        continue;
                    }
                    for (Map<String, Object> l : store.rows("linkman")) {
                        Object other = l.get("friendIdNo");
                        Map<String, Object> p = store.person(other);
                        if (same(l.get("personIdNo"), mineLink.get("friendIdNo")) && !same(other, q.me)
                                && !linked(q.me, other) && !contains(seen, other) && p != null) {
                            seen.add(other);
                            Map<String, Object> f = friend(p);
                            f.put("status", "1");
                            out.add(f);
                        }
                    }
                }
                return ok(q.r.table != null && q.r.table.equals("grouped") ? grouped(out) : out);
            }
            case "*seekPerson": {
                // other people by name or phone; status 2 = a contact already, 1 = not yet
                String like = Store.text(in.get("like"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> p : store.rows("person")) {
                    if (!same(p.get("personIdNo"), q.me) && !like.isEmpty() && (Store.text(p.get("personName")).contains(like)
                            || Store.text(p.get("mobilephone")).contains(like))) {
                        Map<String, Object> f = friend(p);
                        f.put("status", linked(q.me, p.get("personIdNo")) ? "2" : "1");
                        out.add(f);
                    }
                }
                return ok(out);
            }
            case "*friendAsk": {
                if (me == null || same(in.get("receivePersonId"), q.me)) {
                    return fail("不能添加自己为好友", "EDATA0001");
                }
                return ok(out(q, store.insert("friendApply", "personMessageId", obj("receivePersonId", in.get("receivePersonId"),
                        "personIdNo", q.me, "title", Store.text(q.me), "contentUrl", Json.write(friend(me)), "status", 0))));
            }
            case "*friendAsked": {
                boolean any = false;
                for (Map<String, Object> a : store.rows("friendApply")) {
                    any |= same(a.get("receivePersonId"), q.me) && same(a.get("status"), 0);
                }
                return ok(any);
            }
            case "*friendAnswer": {
                // status 1 accepts (both become each other's contacts), 2 ignores
                Map<String, Object> a = store.find("friendApply", "personMessageId", in.get("personMessageId"));
                if (a == null || !same(a.get("receivePersonId"), q.me)) {
                    return fail("好友申请不存在", "EDATA0001");
                }
                a.put("status", in.get("status"));
                Map<String, Object> other = store.person(a.get("personIdNo"));
                if (same(in.get("status"), 1) && other != null && !linked(q.me, other.get("personIdNo"))) {
                    for (Map<String, Object>[] pair : new Map[][]{{me, other}, {other, me}}) {
                        Map<String, Object> l = friend(pair[1]);
                        l.put("personIdNo", pair[0].get("personIdNo"));
                        store.insert("linkman", "linkmanIdNo", l);
                    }
                }
                return ok(out(q, a));
            }
            case "*giveCloud": {
                double n = num(in.get("dispatchCloudNumber"));
                Map<String, Object> from = store.person(in.getOrDefault("personIdNo", q.me));
                if (from == null || n <= 0 || num(from.get("cloudNum")) < n) {
                    return fail("彩云余额不足", "EPAY0002");
                }
                from.put("cloudNum", whole(num(from.get("cloudNum")) - n));
                Map<String, Object> to = store.person(in.get("dispatchPersonIdNo"));
                if (to != null) {
                    to.put("cloudNum", whole(num(to.get("cloudNum")) + n));
                }
                return ok(out(q, store.insert("cloudRecord", "recordIdNo", fresh(q, in))));
            }
            case "*card": {
                Map<String, Object> card = null;
                for (Map<String, Object> c : store.rows("rechargeCard")) {
                    if (same(c.get("cardId"), in.get("cardId")) && Store.text(c.get("cardKey")).equalsIgnoreCase(Store.text(in.get("cardKey")))) {
                        card = c;
                    }
                }
                if (card == null || card.get("boundPersonIdNo") != null) {
                    return fail(card == null ? "卡号或密码错误" : "该卡已被使用", "ECARD0001");
                }
                if (q.path.isEmpty() && me != null && q.r.pattern.pattern().contains("bind")) {
                    card.put("boundPersonIdNo", q.me);
                    me.put("cloudNum", whole(num(me.get("cloudNum")) + num(card.get("cardValue"))));
                }
                return ok(out(q, card));
            }
            // Answers at once with a made-up prepay result. The app and merchant ids are fixed,
            // prepay_id is built from the local id counter, and the sign is the fixed text
            // UNSIGNED. WeChat Pay's unified order instead returns a prepay_id it issued and a
            // signature over the fields. No order changes state here.
            case "*wxPrepay":
                return ok(obj("return_code", "SUCCESS", "result_code", "SUCCESS", "appid", "wx-stand-in", "mch_id", "0000000000",
                        "prepay_id", "wx" + store.newId(), "nonce_str", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "UNSIGNED", "package", "Sign=WXPay",
                        "out_trade_no", in.get("out_trade_no")));
            // Reads the trade state from the stored order instead of asking WeChat Pay. It looks
            // up out_trade_no in each order table, first as orderIdNo and then as serviceIdNo. The
            // state is SUCCESS when that order's status is 2 or more, and NOTPAY otherwise,
            // including for an unknown number.
            case "*payQuery": {
                Map<String, Object> o = anyOrder(in.get("out_trade_no"));
                boolean paid = o != null && num(o.get("currentStatus")) >= 2;
                return ok(obj("return_code", "SUCCESS", "result_code", "SUCCESS", "trade_state", paid ? "SUCCESS" : "NOTPAY",
                        "out_trade_no", in.get("out_trade_no")));
            }
            // Builds an Alipay app-pay order string with a fixed app_id and the fixed sign
            // UNSIGNED, where a real order string is signed with the merchant's RSA2 key. The
            // amount is total_fee as posted, not a price worked out from the stored order.
            case "*aliSign":
                return ok("app_id=stand-in&biz_content={\"out_trade_no\":\"" + Store.text(in.get("orderIdNo")) + "\",\"total_amount\":\""
                        + Store.text(in.get("total_fee")) + "\"}&method=alipay.trade.app.pay&sign_type=RSA2&sign=UNSIGNED");
            // Always gives respCode "00" and a tn taken from the local id counter, not a
            // transaction number issued by UnionPay. Nothing is charged and no order changes
            // state.
            case "*unionPay":
                return ok(obj("respCode", "00", "tn", String.valueOf(store.newId()), "orderId", in.get("orderId")));
            case "*bmiScore": {
                double bmi = num(in.get("bmi"));
                double fat = num(in.get("fatPrecentage"));
                double score = 100 - 3 * Math.abs(bmi - 22) - (fat > 0 ? Math.abs(fat - 20) : 0);
                return ok(Math.round(Math.max(0, Math.min(100, score)) * 10) / 10.0);
            }
            case "*range":
                return ok(range(in));
            case "*uaRange": // the reference range is the same for every person
                return ok(store.table("uaRange").isEmpty() ? null : store.table("uaRange").get(0));
            case "*reportUuid": {
                Map<String, Object> p = store.person(q.path.get("personIdNo"));
                if (p == null) {
                    return fail("用户不存在", "EDATA0001");
                }
                p.putIfAbsent("reportUuid", UUID.randomUUID().toString());
                return ok(p.get("reportUuid"));
            }
            case "*dayReminds":
                return ok(dayReminds(q));
            case "*remindList": {
                // the person's reminders, their times "a|b|c" also given as morning, afternoon and night
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> r : store.rows("medicationRemind")) {
                    if (same(r.get("personIdNo"), q.me)) {
                        Map<String, Object> o = map(copy(r));
                        String[] times = Store.text(r.get("remindTime")).split("\\|");
                        o.put("morningTime", times.length > 0 ? times[0] : null);
                        o.put("afternoonTime", times.length > 1 ? times[1] : null);
                        o.put("nightTime", times.length > 2 ? times[2] : null);
                        out.add(o);
                    }
                }
                return ok(out);
            }
            case "*planDone": {
                Map<String, Object> reg = store.find("planRegister", "registerIdNo", in.get("registerIdNo"));
                if (reg == null) {
                    return fail("未加入该计划", "EDATA0001");
                }
                Map<String, Object> plan = store.find("plan", "planIdNo", reg.get("planIdNo"));
                reg.put("complete", whole(Math.max(num(reg.get("complete")), num(in.get("dayIndex")))));
                reg.put("completeStatus", plan != null && num(reg.get("complete")) >= num(plan.get("days")));
                reg.put("modifyLastTime", System.currentTimeMillis());
                return ok(new ArrayList<>());
            }
            case "*plans": {
                // the plans with their counts from the registrations and comments, and the asker's registration (regInfo)
                Object who = in.getOrDefault("personIdNo", q.me);
                Map<String, Object> page = page(q, select(q));
                for (Object o : castList(page.get("objectList"))) {
                    Map<String, Object> p = map(o);
                    int registered = 0;
                    int completed = 0;
                    int comments = 0;
                    for (Map<String, Object> r : store.rows("planRegister")) {
                        if (same(r.get("planIdNo"), p.get("planIdNo"))) {
                            registered++;
                            completed += "true".equals(Store.text(r.get("completeStatus"))) ? 1 : 0;
                            if (same(r.get("personIdNo"), who)) {
                                p.put("regInfo", out(q, r));
                            }
                        }
                    }
                    for (Map<String, Object> c : store.rows("planComment")) {
                        comments += same(c.get("planIdNo"), p.get("planIdNo")) ? 1 : 0;
                    }
                    p.put("registerCount", registered);
                    p.put("completeCount", completed);
                    p.put("commentCount", comments);
                }
                return ok(page);
            }
            case "*missionBonus": {
                Map<String, Object> m = null;
                for (Map<String, Object> t : store.rows("mission")) {
                    m = same(map(t.get("missionDict")).get("missionId"), in.get("missionId")) ? map(t.get("missionDict")) : m;
                }
                if (m == null) {
                    return fail("任务不存在", "EDATA0001");
                }
                return reward(q, me, "mission" + in.get("missionId"), num(m.get("missionPoints")), m.get("missionName"));
            }
            case "*missions": {
                // today's tasks; a task done today (type 2: a blood pressure measured, 3: a dose taken) carries its
                // record, bonusStatus "1" once its points are taken
                String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> t : store.rows("mission")) {
                    Map<String, Object> task = map(copy(t));
                    Map<String, Object> m = map(task.get("missionDict"));
                    String table = "2".equals(Store.text(m.get("missionType"))) ? "bloodPressure" : "3".equals(Store.text(m.get("missionType"))) ? "medicationRecord" : null;
                    boolean done = false;
                    for (Map<String, Object> r : table == null || q.me == null ? new ArrayList<Map<String, Object>>() : store.rows(table)) {
                        Object at = r.containsKey("measureDatetime") ? r.get("measureDatetime") : r.get("modifyDatetime");
                        done |= same(r.get("personIdNo"), q.me) && !same(r.get("completeFlag"), 3)
                                && today.equals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date((long) num(at))));
                    }
                    if (done) {
                        boolean taken = me != null && castList(me.get("rewardsTaken")).contains("mission" + Store.text(m.get("missionId")) + "@" + today);
                        m.put("record", obj("bonusStatus", taken ? "1" : "0"));
                    }
                    out.add(task);
                }
                return ok(out);
            }
            case "*recipes": {
                // recipes with the asker's favourite id ("" when not favourited) and how often each is favourited
                Map<String, Object> page = page(q, select(q));
                Object who = in.get("personIdNo") != null ? in.get("personIdNo") : q.me;
                for (Object o : castList(page.get("objectList"))) {
                    Map<String, Object> r = map(o);
                    Object favoriteId = "";
                    int count = 0;
                    for (Map<String, Object> f : store.rows("favorite")) {
                        if (same(f.get("recipeIdNo"), r.get("recipeIdNo"))) {
                            count++;
                            favoriteId = same(f.get("personIdNo"), who) ? f.get("favoriteIdNo") : favoriteId;
                        }
                    }
                    r.put("favoriteIdNo", favoriteId);
                    r.put("favoriteCount", count);
                }
                return ok(page);
            }
            case "*recommendDay":
                // each ask gives the person the next day's group of the rotation
                return ok(dietGroup(recommendations.merge(Store.text(q.path.get("personIdNo")), 1, Integer::sum)));
            case "*recommendWeek": {
                List<Object> week = new ArrayList<>();
                for (int day = 0; day < 7; day++) {
                    week.add(dietGroup(day));
                }
                return ok(week);
            }
            case "*recipeEvaluate": {
                // nutrients of the planned meals: the recipes' values per 100 g times the weights
                double[] sum = new double[4];
                String[] keys = {"calories", "protein", "fat", "carbohydrate"};
                for (Object o : castList(in.get("recipeIngredientList"))) {
                    Map<String, Object> r = store.find("recipe", "recipeIdNo", map(o).get("recipeIdNo"));
                    for (int k = 0; r != null && k < keys.length; k++) {
                        sum[k] += num(r.get(keys[k])) * num(map(o).get("recipeWeight")) / 100;
                    }
                }
                Map<String, Object> out = new LinkedHashMap<>();
                for (int k = 0; k < keys.length; k++) {
                    out.put(keys[k], Store.text(Math.round(sum[k] * 10) / 10.0));
                }
                return ok(out);
            }
            case "*topics": {
                // the circle's posts, newest first, with their likes and replies as the asker (userIdNo) sees them
                Object viewer = in.remove("userIdNo");
                List<Object> rows = select(q);
                rows.sort((a, b) -> Double.compare(num(map(b).get("friendsIdNo")), num(map(a).get("friendsIdNo"))));
                Map<String, Object> page = page(q, rows);
                for (Object o : castList(page.get("objectList"))) {
                    Map<String, Object> t = map(o);
                    int likes = 0;
                    boolean liked = false;
                    for (Map<String, Object> l : store.rows("topicLike")) {
                        if (same(l.get("friendsIdNo"), t.get("friendsIdNo"))) {
                            likes++;
                            liked |= same(l.get("userIdNo"), viewer);
                        }
                    }
                    List<Object> replies = new ArrayList<>();
                    boolean replied = false;
                    for (Map<String, Object> r : store.rows("topicReply")) {
                        if (same(r.get("friendsIdNo"), t.get("friendsIdNo"))) {
                            Map<String, Object> who = store.person(Store.text(r.get("userIdNo")).replace("person_", ""));
                            replies.add(obj("friendsIdNo", r.get("friendsIdNo"), "userIdNo", r.get("userIdNo"),
                                    "name", who == null ? null : who.get("personName"), "content", r.get("content")));
                            replied |= same(r.get("userIdNo"), viewer);
                        }
                    }
                    t.put("like", likes);
                    t.put("isLike", liked);
                    t.put("replies", replies);
                    t.put("replyCount", replies.size());
                    t.put("isReply", replied);
                }
                return ok(page);
            }
            case "*addPoint":
                return reward(q, me, "type" + in.get("recordType"), 1, "每日奖励");
            case "*points":
                return ok(obj("personIdNo", q.me, "pointsValue", whole(num(me == null ? 0 : me.get("points"))), "pointsStatus", "1"));
            case "*avgScore": {
                double sum = 0;
                int n = 0;
                for (Map<String, Object> a : store.rows("privateAppraise")) {
                    if (same(a.get("doctorIdNo"), q.path.get("doctorIdNo"))) {
                        sum += num(a.get("satisfactionDegree"));
                        n++;
                    }
                }
                return ok(n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
            }
            case "*favorite":
                return favorite(q);
            case "*groupPerson": {
                Map<String, Object> g = me == null ? null : store.find("groupPerson", "mobilephone", me.get("mobilephone"));
                return ok(g == null ? null : out(q, g));
            }
            case "*packages": {
                // the filter window's choices (filterTypeDictValue) narrow the query; physical_orderby_type 2 is price, low to high
                Map<String, Object> f = map(in.remove("filterTypeDictValue"));
                List<Object> rows = select(q);
                rows.removeIf(p -> !fits(map(p), f));
                if ("2".equals(Store.text(in.get("orderbyTypeDictValue")))) {
                    rows.sort((a, b) -> Double.compare(num(map(a).get("pricePromote")), num(map(b).get("pricePromote"))));
                }
                return ok(page(q, rows));
            }
            case "*hospitalReports":
                return hospitalReports(q, phone);
            case "*attachReports":
                return attachReports(q);
            case "*assess":
                return assess(q);
            case "*assessTypes": {
                // the assessment types, each with its expert team: the doctors of its hospital
                List<Object> types = out(q, select(q));
                for (Object t : types) {
                    List<Object> team = new ArrayList<>();
                    for (Map<String, Object> d : store.rows("doctor")) {
                        if (same(d.get("hospitalIdNo"), map(t).get("hospitalIdNo"))) {
                            team.add(copy(d));
                        }
                    }
                    map(t).put("doctorList", team);
                }
                return ok(q.has("single") ? types.isEmpty() ? null : types.get(0) : types);
            }
            case "*diseaseDict": {
                // the diseases showing any asked symptom (seed disease.symptomCodes), and their other symptoms; symptoms are
                // asked by symptomCode (or the route's field), the body map's later asks name the diseaseIdNo of each picked
                // other symptom (one more symptom of that disease)
                List<String> asked = new ArrayList<>();
                List<String> picked = new ArrayList<>();
                for (Object c : castList(in.get("symptomIdList"))) {
                    Map<String, Object> sym = store.find("symptom", q.r.table != null ? q.r.table : "symptomCode", c);
                    (sym != null ? asked : picked).add(Store.text(sym != null ? sym.get("symptomCode") : c));
                }
                List<Object> diseases = new ArrayList<>();
                List<Object> others = new ArrayList<>();
                Set<String> seen = new java.util.HashSet<>(asked);
                for (Map<String, Object> d : store.rows("disease")) {
                    String hit = null;
                    for (Object c : castList(d.get("symptomCodes"))) {
                        hit = hit == null && asked.contains(Store.text(c)) ? Store.text(c) : hit;
                    }
                    int named = Collections.frequency(picked, Store.text(d.get("diseaseIdNo")));
                    if (hit == null && named == 0) {
                        continue;
                    }
                    Map<String, Object> bean = map(copy(d));
                    bean.put("symptomCode", whole(num(hit)));
                    bean.put("disease", copy(d));
                    // how much of the disease the asked symptoms cover (picked ones count with the symptom first asked)
                    int matched = named == 0 ? 0 : named + 1;
                    for (Object c : castList(d.get("symptomCodes"))) {
                        matched += asked.contains(Store.text(c)) ? 1 : 0;
                    }
                    bean.put("weight", Math.min(1.0, (double) matched / castList(d.get("symptomCodes")).size()));
                    diseases.add(bean);
                    for (Object c : castList(d.get("symptomCodes"))) {
                        Map<String, Object> sym = seen.add(Store.text(c)) ? store.find("symptom", "symptomCode", c) : null;
                        if (sym != null) {
                            others.add(obj("diseaseIdNo", d.get("diseaseIdNo"), "symptomCode", sym.get("symptomCode"), "weight", 1.0, "symptom", copy(sym),
                                    "symptomIdNo", sym.get("symptomIdNo"), "symptomName", sym.get("symptomName")));
                        }
                    }
                }
                return ok(obj("symptomBean", others, "diseaseBean", diseases));
            }
            default:
                return fail("bad route op " + q.r.op, "ESYS0500");
        }
    }

    private Map<String, Object> account(String phone) {
        for (Map<String, Object> p : store.rows("person")) {
            if (phone != null && phone.equals(Store.text(p.get("mobilephone"))) && p.get("ownerIdNo") == null) {
                return p;
            }
        }
        return null;
    }

    private Map<String, Object> login(Map<String, Object> p, String errorcode) {
        Map<String, Object> a = errorcode == null ? ok(null) : fail("", errorcode);
        a.put("data", out(new Req(PERSON), p));
        a.put("token", store.newToken((long) num(p.get("personIdNo"))));
        return a;
    }

    private static void bindThird(Map<String, Object> p, Object third) {
        if (third instanceof Map && map(third).get("openId") != null) {
            p.put("openId", map(third).get("openId"));
        }
    }

    /** Day n of the recipe rotation: breakfast, lunch and dinner, one recipe each, 100 g. */
    private Map<String, Object> dietGroup(int n) {
        List<Map<String, Object>> all = store.rows("recipe");
        Map<String, Object> g = new LinkedHashMap<>();
        String[] meals = {"breakfastList", "lunchList", "dinnerList"};
        for (int m = 0; m < meals.length; m++) {
            List<Object> items = new ArrayList<>();
            if (!all.isEmpty()) {
                Map<String, Object> r = all.get((n * meals.length + m) % all.size());
                items.add(obj("recipeIdNo", r.get("recipeIdNo"), "foodClass", r.get("foodClass"), "foodPicPath", r.get("foodPicPath"),
                        "overview", r.get("overview"), "foodName", r.get("foodName"), "weight", "100"));
            }
            g.put(meals[m], items);
        }
        return g;
    }

    /** A reward once a day per kind: points to the person, a point record, data = the amount. */
    private Map<String, Object> reward(Req q, Map<String, Object> me, String kind, double amount, Object desc) {
        if (me == null) {
            return fail("用户不存在", "EDATA0001");
        }
        String day = kind + "@" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        List<Object> got = castList(me.computeIfAbsent("rewardsTaken", k -> new ArrayList<>()));
        if (got.contains(day)) {
            return fail("今天已经领取过了", "EPOINT0001");
        }
        got.add(day);
        me.put("points", whole(num(me.get("points")) + amount));
        store.insert("pointRecord", "recordId", obj("personIdNo", q.me, "recordType", whole(num(kind.replaceAll("\\D", ""))), "recordTypeDesc", desc,
                "recordValue", whole(amount), "recordDatetime", System.currentTimeMillis()));
        return ok(whole(amount));
    }

    /** Orders: priced here from the stored products, packages, services or cloud price; unpaid (1) unless discounts cover the whole price. */
    private Object order(Req q, Map<String, Object> me) {
        String t = q.r.table;
        Map<String, Object> row = fresh(q, q.in());
        double total = 0;
        if (t.equals("productOrder")) {
            for (Object d : castList(row.get("productOrderDetailList"))) {
                Map<String, Object> p = store.find("product", "productIdNo", map(d).get("productIdNo"));
                double price = p == null ? num(map(d).get("priceSell")) + num(map(d).get("pricePromote"))
                        : num(p.containsKey("pricePromote") ? p.get("pricePromote") : p.get("priceSale"));
                total += price * Math.max(1, num(map(d).get("buyNum")));
            }
            List<Object> bought = new ArrayList<>();
            for (Object d : castList(row.get("productOrderDetailList"))) {
                bought.add(map(d).get("productIdNo"));
            }
            store.table("cart").removeIf(c -> same(map(c).get("personIdNo"), row.get("personIdNo"))
                    && "true".equals(Store.text(map(c).get("isChosen"))) && contains(bought, map(c).get("productIdNo")));
        } else if (t.equals("physicalOrder")) {
            // the package comes as serviceIdNo or inside physicalInfo; added items are the recommended ones selected
            Object service = row.get("serviceIdNo") != null ? row.get("serviceIdNo") : map(row.get("physicalInfo")).get("serviceIdNo");
            Map<String, Object> p = store.find("physicalPackage", "serviceIdNo", service);
            total = p == null ? 0 : num(p.containsKey("pricePromote") ? p.get("pricePromote") : p.get("priceSale"));
            for (Object d : castList(row.get("detailList"))) {
                total += "true".equals(Store.text(map(d).get("selected"))) ? num(map(d).get("price")) : 0;
            }
            for (Object d : castList(row.get("physicalOrderDetailList"))) {
                total += "true".equals(Store.text(map(d).get("selected"))) && "true".equals(Store.text(map(d).get("recommendSign")))
                        ? num(map(d).get("pricePromote")) : 0;
            }
        } else if (t.equals("privateOrder")) {
            Map<String, Object> doc = store.find("doctor", "doctorIdNo", row.get("doctorIdNo"));
            for (Object s : castList(doc == null ? null : doc.get("doctorServicePrivateList"))) {
                if (same(map(s).get("serviceIdNo"), row.get("doctorServiceIdNo"))) {
                    total = num(map(s).get("serviceFee")) * Math.max(1, num(row.get("serviceNum")));
                }
            }
        } else {
            Map<String, Object> price = store.find("virtualCurrency", "virtualCurrencyCode", row.get("virtualCurrencyCode"));
            total = num(row.get("virtualCurrencyNum")) * num(price == null ? 1 : price.get("virtualCurrencyValue"));
        }
        double off = 0;
        for (Object b : bonusIds(row)) {
            Map<String, Object> bonus = store.find("bonus", "bonusIdNo", b);
            if (bonus != null && "0".equals(Store.text(bonus.get("currentStatus")))) {
                off += num(bonus.get("bonusMoney"));
                bonus.put("currentStatus", "1");
                bonus.put("orderIdNo", "pending");
            }
        }
        double clouds = t.equals("cloudOrder") ? 0 : num(row.get("cloudNum"));
        if (clouds > 0) {
            if (me == null || num(me.get("cloudNum")) < clouds) {
                return fail("彩云余额不足", "EPAY0002");
            }
            me.put("cloudNum", whole(num(me.get("cloudNum")) - clouds));
            Map<String, Object> price = store.find("virtualCurrency", "virtualCurrencyCode", "1");
            off += clouds * num(price == null ? 1 : price.get("virtualCurrencyValue"));
        }
        double fin = Math.max(0, Math.round((total - off) * 100) / 100.0);
        row.put("totalPrice", total);
        row.put("finalTotalPrice", fin);
        row.put("factCharge", fin);
        row.put("charge", fin);
        row.put("priceInfo", obj("totalPrice", total, "reducedPrice", Math.min(total, off), "finalTotalPrice", fin));
        row.put("currentStatus", fin == 0 && total > 0 ? 2 : 1);
        row.put("orderDateTime", System.currentTimeMillis());
        Map<String, Object> saved = store.insert(t, ids.get(t), row);
        for (Map<String, Object> b : store.rows("bonus")) {
            if ("pending".equals(b.get("orderIdNo"))) {
                b.put("orderIdNo", saved.get("orderIdNo"));
            }
        }
        return ok(out(q, saved));
    }

    private static List<Object> bonusIds(Map<String, Object> row) {
        List<Object> l = new ArrayList<>();
        for (String k : new String[]{"bonusIdNos", "bonusIdNo"}) {
            Object v = row.get(k);
            if (v instanceof List) {
                l.addAll(castList(v));
            } else if (v != null) {
                l.addAll(list(Store.text(v).split(",")));
            }
        }
        return l;
    }

    private Map<String, Object> anyOrder(Object id) {
        for (String t : new String[]{"productOrder", "physicalOrder", "privateOrder", "cloudOrder"}) {
            Map<String, Object> o = store.find(t, "orderIdNo", id);
            o = o != null ? o : store.find(t, "serviceIdNo", id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /** The token's person's cart: {productCartList, totalPrice, finalTotalPrice, reducedPrice, totalPostage, finalPostage}. */
    private Map<String, Object> cart(Req q) {
        Object who = q.path.containsKey("personIdNo") ? q.path.get("personIdNo") : q.me;
        List<Object> items = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> c : store.rows("cart")) {
            if (same(c.get("personIdNo"), who)) {
                Map<String, Object> item = map(copy(c));
                Map<String, Object> p = store.find("product", "productIdNo", c.get("productIdNo"));
                item.put("productInfo", p == null ? null : copy(p));
                if (p != null && "true".equals(Store.text(c.get("isChosen")))) {
                    total += num(p.containsKey("pricePromote") ? p.get("pricePromote") : p.get("priceSale")) * num(c.get("buyNumber"));
                }
                items.add(item);
            }
        }
        return ok(obj("productCartList", items, "totalPrice", total, "finalTotalPrice", total, "reducedPrice", 0,
                "totalPostage", 0, "finalPostage", 0));
    }

    /** Lipid or uric-acid result levels: "0" normal, "1" high, "2" low. */
    private Map<String, Object> range(Map<String, Object> in) {
        Map<String, Object> r = map(copy(in));
        if ("1".equals(Store.text(in.get("type")))) {
            double ua = num(in.get("uricAcidValue"));
            double max = "女".equals(Store.text(in.get("sex"))) || "2".equals(Store.text(in.get("sex"))) ? 360 : 420;
            r.put("resultSign", ua > max ? "1" : ua < 90 ? "2" : "0");
        } else {
            r.put("cholesterolTotalSign", level(num(in.get("cholesterolTotal")), 2.8, 5.17));
            r.put("triglycerideSign", level(num(in.get("triglyceride")), 0.56, 1.7));
            r.put("hdlSign", level(num(in.get("hdl")), 1.04, 99));
            r.put("ldlSign", level(num(in.get("ldl")), 0, 3.37));
        }
        return r;
    }

    private static String level(double v, double low, double high) {
        return v > high ? "1" : v < low ? "2" : "0";
    }

    /** Today's and tomorrow's doses from the person's reminders: one row per reminder time per day. */
    private List<Object> dayReminds(Req q) {
        Map<String, Object> in = q.in();
        Object who = in.getOrDefault("personIdNo", q.me);
        List<Object> out = new ArrayList<>();
        long start = (long) num(in.get("startDate"));
        long end = (long) num(in.get("endDate"));
        for (Map<String, Object> r : store.rows("medicationRemind")) {
            if (!same(r.get("personIdNo"), who)) {
                continue;
            }
            for (long day = start; day <= end; day += 24L * 3600 * 1000) {
                for (String time : Store.text(r.get("remindTime")).split("\\|")) {
                    if (!time.matches("\\d{1,2}:\\d{2}")) {
                        continue;
                    }
                    long at = day + (Long.parseLong(time.split(":")[0]) * 60 + Long.parseLong(time.split(":")[1])) * 60000;
                    if (at > end || r.get("stopDate") != null && at > num(r.get("stopDate"))) {
                        continue;
                    }
                    Map<String, Object> done = null;
                    for (Map<String, Object> rec : store.rows("medicationRecord")) {
                        if (same(rec.get("adviceIdNo"), r.get("adviceIdNo")) && same(rec.get("planExcuteTime"), at)) {
                            done = rec;
                        }
                    }
                    out.add(obj("personIdNo", who, "adviceIdNo", r.get("adviceIdNo"), "adviceSubIdNo", 0, "planExcuteTime", at,
                            "completeFlag", done == null ? "1" : Store.text(done.get("completeFlag")),
                            "adverseReaction", done == null ? null : done.get("adverseReaction"),
                            "monitorDrugUseBeans", copy(r.get("monitorDrugUseBeans"))));
                }
            }
        }
        out.sort((a, b) -> Double.compare(num(map(a).get("planExcuteTime")), num(map(b).get("planExcuteTime"))));
        return out;
    }

    /** Favourites of every type: isFavorite, save, delete and the list joined with the favourite things. */
    private Object favorite(Req q) {
        Map<String, Object> in = new LinkedHashMap<>(q.in());
        in.putAll(q.path);
        String type = q.r.table != null ? q.r.table : Store.text(q.path.get("type"));
        String[] matched = null;
        for (String d : FAVORITES.split(" ")) {
            matched = d.split(":")[0].equalsIgnoreCase(type) ? d.split(":") : matched;
        }
        final String[] f = matched;
        if (f == null) {
            return fail("no such favourite type " + type, "ESYS0404");
        }
        String path = q.r.pattern.pattern().toLowerCase();
        Object person = in.containsKey("personIdNo") ? in.get("personIdNo") : q.me;
        Map<String, Object> found = null;
        for (Map<String, Object> r : store.rows("favorite")) {
            if (f[0].equals(r.get("type")) && same(r.get("personIdNo"), person) && same(r.get(f[1]), in.get(f[1]))) {
                found = r;
            }
        }
        if (path.contains("isfavorite")) {
            return ok(found == null ? null : found.get("favoriteIdNo"));
        }
        if (path.contains("save")) {
            if (found == null) {
                found = fresh(q, obj(f[1], in.get(f[1]), "personIdNo", person, "type", f[0], "modifyDateTime", in.get("modifyDateTime")));
                store.insert("favorite", "favoriteIdNo", found).put("favroriteIdNo", found.get("favoriteIdNo"));
            }
            return ok(copy(found));
        }
        if (path.contains("delete")) {
            Object fav = in.get("favoriteIdNo");
            store.table("favorite").removeIf(r -> fav != null ? same(map(r).get("favoriteIdNo"), fav)
                    : same(map(r).get("personIdNo"), person) && same(map(r).get(f[1]), in.get(f[1])) && f[0].equals(map(r).get("type")));
            return ok(null);
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> r : store.rows("favorite")) {
            if (f[0].equals(r.get("type")) && same(r.get("personIdNo"), person)) {
                Map<String, Object> o = map(copy(r));
                Map<String, Object> thing = f[2].equals("-") ? null : store.find(f[2], f[3], r.get(f[1]));
                if (thing != null && f[4].equals("-")) {
                    for (Map.Entry<String, Object> e : thing.entrySet()) {
                        o.putIfAbsent(e.getKey(), copy(e.getValue()));
                    }
                } else if (thing != null) {
                    o.put(f[4], copy(thing));
                }
                rows.add(o);
            }
        }
        Req p = new Req(q.r);
        p.body = q.body;
        return ok(page(p, rows));
    }

    /** Hospital reports of a phone (seed hospitalReport), after its SMS code: bindUserReport attaches them, each once (deleted stays deleted). */
    private Object hospitalReports(Req q, String phone) {
        Map<String, Object> in = q.in();
        boolean bind = q.r.pattern.pattern().toLowerCase().contains("bind");
        // without a phone the bind query lists the reports already bound to the user
        if (bind && phone == null) {
            Req p = new Req(new Route("x page report"));
            p.body = obj("pageNo", 1, "pageCount", 1000);
            p.path.put("personIdNo", q.me);
            return ok(page(p, select(p)));
        }
        if (!store.checkCode(phone, in.containsKey("verifyCode") ? in.get("verifyCode") : in.get("code"))) {
            return fail("验证码错误", "EPB0004");
        }
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> h : store.rows("hospitalReport")) {
            if (phone.equals(Store.text(h.get("mobilephone"))) && h.get("boundPersonIdNo") == null) {
                if (bind) {
                    Map<String, Object> r = map(copy(h));
                    r.put("personIdNo", q.me);
                    store.insert("report", "visitIdNo", r);
                    h.put("boundPersonIdNo", q.me);
                }
                found.add(h);
            }
        }
        if (!bind) {
            return ok(out(q, found));
        }
        Req p = new Req(new Route("x page report"));
        p.body = obj("pageNo", 1, "pageCount", 1000);
        p.path.put("personIdNo", q.me);
        return ok(page(p, select(p)));
    }

    /** Binds hospital reports to the person whose relation the user chose (a family member is made if missing). */
    private Object attachReports(Req q) {
        List<Object> persons = new ArrayList<>();
        for (Object o : items(q.body)) {
            Map<String, Object> b = map(o);
            Map<String, Object> h = store.find("hospitalReport", "visitIdNo", b.get("visitIdNo"));
            if (h == null || h.get("boundPersonIdNo") != null) {
                continue;
            }
            Map<String, Object> who = store.person(q.me);
            if (b.get("relation") != null && !"本人".equals(b.get("relation")) && !"0".equals(Store.text(b.get("relation")))) {
                who = null;
                for (Map<String, Object> p : store.rows("person")) {
                    who = same(p.get("ownerIdNo"), q.me) && same(p.get("relation"), b.get("relation")) ? p : who;
                }
                if (who == null) {
                    long id = store.newId();
                    who = store.insert("person", "personIdNo", obj("personIdNo", id, "familyIdNo", id, "memberIdNo", id,
                            "ownerIdNo", q.me, "personName", b.get("personName"), "sex", b.get("sex"), "relation", b.get("relation")));
                }
            }
            Map<String, Object> r = map(copy(h));
            r.put("personIdNo", who.get("personIdNo"));
            store.insert("report", "visitIdNo", r);
            h.put("boundPersonIdNo", who.get("personIdNo"));
            Object person = out(new Req(PERSON), who);
            if (!persons.contains(person)) {
                persons.add(person);
            }
        }
        return ok(persons);
    }

    /** A risk assessment: stored as an archive record (assessType) with its answers; answers the packages to book. */
    private Object assess(Req q) {
        Map<String, Object> in = fresh(q, q.in());
        Map<String, Object> order = store.insert("assessOrder", "assessOrderIdNo", in);
        // an answer is a risk factor when its text is "是" or names the higher band ("…以上")
        List<Object> risks = new ArrayList<>();
        for (Object a : castList(in.get("answerList"))) {
            Map<String, Object> factor = store.find("assessFactor", "factorIdNo", map(a).get("factorIdNo"));
            Object formats = factor == null ? null : map(factor.get("answerFormatBean")).get("formats");
            Object text = formats instanceof Map ? map(formats).get(String.valueOf(map(a).get("factorAnswer"))) : null;
            if (text != null && (text.equals("是") || text.toString().endsWith("以上"))) {
                risks.add(String.valueOf(factor.get("factorContent")) + text);
            }
        }
        String level = risks.size() >= 2 ? "高风险" : risks.size() == 1 ? "中风险" : "低风险";
        order.put("result", obj("riskLevel", level, "riskFactors", risks,
                "conclusions", new ArrayList<>(Collections.singletonList("您的评估结果为" + level)),
                "generalConclusion", new ArrayList<>(Collections.singletonList("保持健康饮食，适量运动，定期体检"))));
        Map<String, Object> report = store.insert("report", "visitIdNo", obj("personIdNo", in.get("personIdNo"),
                "personName", map(store.person(in.get("personIdNo"))).get("personName"), "assessType", in.get("assessType"), "archiveType", "assess", "hospitalIdNo", in.get("hospitalIdNo"),
                "physicalDateTime", System.currentTimeMillis(), "assessOrder", copy(order), "dataSource", "0"));
        List<Object> packages = new ArrayList<>();
        for (Map<String, Object> p : store.rows("physicalPackage")) {
            if (packages.size() < 2 && (in.get("hospitalIdNo") == null || same(p.get("hospitalIdNo"), in.get("hospitalIdNo")))) {
                packages.add(copy(p));
            }
        }
        return ok(obj("haVisit", copy(report), "phyPackageList", packages));
    }

    // ---------------------------------------------------------------------------- helpers

    static Map<String, Object> ok(Object data) {
        return obj("result", "success", "data", data, "message", "操作成功", "errorcode", null);
    }

    static Map<String, Object> fail(String message, String errorcode) {
        return obj("result", "fail", "data", null, "message", message, "error", message, "errorcode", errorcode);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> items(Object body) {
        return body instanceof List ? castList(body) : body instanceof Map ? list(body) : new ArrayList<>();
    }

    private static List<Object> list(Object... a) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, a);
        return l;
    }

    private static <T> List<String> list(String[] a) {
        List<String> l = new ArrayList<>();
        Collections.addAll(l, a);
        return l;
    }

    private static boolean contains(List<?> l, Object v) {
        for (Object o : l) {
            if (same(o, v)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> set(String... a) {
        return new java.util.HashSet<>(java.util.Arrays.asList(a));
    }

    /** A whole number as a Long (so JSON shows 5, not 5.0). */
    private static Object whole(double d) {
        return d == Math.rint(d) ? (Object) (long) d : (Object) d;
    }

    private static Object value(String s) {
        return s.equals("@now") ? (Object) System.currentTimeMillis() : s.matches("-?\\d+") ? (Object) Long.valueOf(s) : s.equals("true") || s.equals("false") ? (Object) Boolean.valueOf(s) : s;
    }

    private static final class Route {
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final String op;
        final String table;
        final Map<String, String> opts = new HashMap<>();

        Route(String line) {
            String[] w = line.trim().split("\\s+");
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(w[0]);
            StringBuffer re = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(re, "([^/]*)");
            }
            m.appendTail(re);
            pattern = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
            op = w.length > 1 ? w[1] : "";
            String t = null;
            for (int i = 2; i < w.length; i++) {
                if (w[i].contains("=")) {
                    opts.put(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
                } else if (t == null && !w[i].equals("mine") && !w[i].equals("bool")) {
                    t = w[i];
                } else {
                    opts.put(w[i], "");
                }
            }
            table = t;
        }
    }

    private static final class Req {
        Route r;
        final Map<String, Object> path = new LinkedHashMap<>();
        Object body;
        Long me;
        byte[] raw;
        String contentType;

        Req(Route r) {
            this.r = r;
        }

        Map<String, Object> in() {
            if (!(body instanceof Map)) {
                body = body instanceof List ? body : new LinkedHashMap<String, Object>();
            }
            return body instanceof Map ? map(body) : new LinkedHashMap<String, Object>();
        }

        String opt(String k) {
            return r.opts.get(k);
        }

        boolean listed(String opt, String k) {
            return opt(opt) != null && java.util.Arrays.asList(opt(opt).split("\\|")).contains(k);
        }

        boolean has(String k) {
            return r.opts.containsKey(k);
        }

        Map<String, Object> whereMap() {
            Map<String, Object> w = new LinkedHashMap<>();
            if (opt("where") != null) {
                w.put(opt("where").split(":")[0], value(opt("where").split(":")[1]));
            }
            return w;
        }
    }
}
