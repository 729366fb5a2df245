/*
 * Builds, as plain strings, the request addresses the app sends to its back-end services, starting
 * from a few host roots chosen when each method is called. Every path method starts from one of
 * three roots: getHealthManagerAPI for data endpoints, getAssistantWebAPI for web detail pages, or
 * getResourceHost for stored files. It then appends "/"-separated segments, path ids and, where
 * needed, a "?token=" query. The root methods copy BaseApplication.DEBUG into the shared static
 * DEBUG on every call, so a change to that flag affects the next address built, and nothing is
 * cached. Ids and tokens are joined by plain string concatenation, so a null argument appears in
 * the result as the text "null".
 */
package com.hk1949.gdp.url;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.global.data.net.ServiceHost;
import com.hk1949.gdp.utils.StringUtil;

/**
 * Has only static members and keeps no per-instance state; each method builds and returns a new
 * string from its arguments and the current DEBUG flag.
 */
public class URL {

	private final static String HTTP = "http://";
	/**
	 * Used both directly and through getSeparator(); both give the same "/", so methods mix the
	 * two forms freely.
	 */
	private final static String SEPARATOR = "/";
	/**
	 * Context segment placed right after the host for data endpoints; getHealthManagerAPI appends
	 * it with a leading "/" and no trailing one.
	 */
	private final static String HealthManagerAPI = "HealthManagerAPI";
	/**
	 * Joined to the chosen domain inside getAssistantWebAPI before ServiceHost.host is called, so
	 * page paths such as "detail/..." follow it after one more "/".
	 */
	private final static String AssistantWebAPI = "assistantweb";
	private final static String WebAPPAPI = "webapp";
	/**
	 * Mutable copy of BaseApplication.DEBUG, overwritten by each root method before it is read, so
	 * its value is always that of the most recent root built.
	 */
	private static boolean DEBUG;
	
	/**
	 * The whole address is built through getHealthManagerAPI, which picks the host, and then gets
	 * a fixed path; for token "t1" the part after the root is "/wxAppPay/unifiedorder?token=t1".
	 */
	public static String getWeiXinPrePayOrder(String token) {
		return  getHealthManagerAPI() + "/wxAppPay/unifiedorder" + "?token=" + token;
	}

	/**
	 * Same root and path prefix as getWeiXinPrePayOrder, ending in "orderquery" instead; the token
	 * is the only variable part.
	 */
	public static String getWeiXinOrderQuery(String token) {
		return getHealthManagerAPI() + "/wxAppPay/orderquery" + "?token=" + token;
	}
	
	/**
	 * The leading "/" is written inside the literal instead of SEPARATOR, which gives the same
	 * result: root + "/anycarePay/unionpay/pay?token=" + token.
	 */
	public static String getUnionPayOrder(String token) {
		return getHealthManagerAPI() + "/anycarePay/unionpay/pay" + "?token=" + token;
	}
	
	/**
	 * Mixes the SEPARATOR constant with literals; for token "t" the tail is
	 * "/Person/getDoctors?token=t".
	 */
	public static String getDoctors(String token) {
		return getHealthManagerAPI() + SEPARATOR + "Person" + SEPARATOR + "getDoctors" + "?token=" + token;
	}
	
	/**
	 * 药物分类列表
	 */
	public static String queryAllClass() {
		// Carries no token query, so every user gets the same address.
		return getHealthManagerAPI() + SEPARATOR + "drug" + SEPARATOR + "queryAllClass";
	}
	
	
	/**
	 * Chooses between two host strings on DEBUG and returns whatever ServiceHost.host makes of
	 * that choice; the debug choice joins an address and a port with ":", the other is a bare
	 * domain.
	 */
	public static String getHost() {
		// The flag is read again on each call, so a value set after this class is loaded still
		// changes the next address; a one-time copy at class load would keep the first value.
		DEBUG = BaseApplication.DEBUG;
		String ip = "203.0.113.10";
		String port = "8769";
		String domian = "api.prod.example";
		// The choice is made before host() is called, so host() sees only the "address:port" form
		// or the domain, and never the "/HealthManagerAPI" context added later.
		return ServiceHost.host(DEBUG ? (ip + ":" + port) : domian);
	}
	
	/**
	 * Calls getHost every time, so every data endpoint follows the current DEBUG flag. The result
	 * has no trailing slash, which is why callers put SEPARATOR before their first segment.
	 */
	public static String getHealthManagerAPI() {
		return getHost() + SEPARATOR + HealthManagerAPI;
	}
	
	/**
	 * Unlike getHost, this joins the context segment to the domain before calling
	 * ServiceHost.host, so host() receives "domain/assistantweb" as one string.
	 */
	public static String getAssistantWebAPI() {
		DEBUG = BaseApplication.DEBUG;
		String debugDomian = "res.staging.example";
		String releaseDomian = "res.prod.example";
		return ServiceHost.host((DEBUG ? debugDomian : releaseDomian) + SEPARATOR + AssistantWebAPI);
	}
	
	/**
	 * Builds the web-app root from a domain, the "webapp" segment and a mode-specific suffix, all
	 * passed to ServiceHost.host as one string.
	 */
	public static String getWebAppAPI() {
		DEBUG = BaseApplication.DEBUG;
		String debugDomian = "www.staging.example";
		String releaseDomian = "report.prod.example";
		// Debug mode ends the root in "index.html#/" and release mode in "?#/"; both end in "#/",
		// so a route can follow directly with no extra separator.
		String versionStr = DEBUG ? "index.html#/" : "?#/";
		return ServiceHost.host((DEBUG ? debugDomian : releaseDomian) + SEPARATOR + WebAPPAPI + SEPARATOR + versionStr);
	}
	
	// 已是完整 http/https 地址则直接返回，否则拼接资源服务器地址
	public static String getHealthPic(String url) {
		if (!StringUtil.isNull(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		} else {
			// Relative values get a single "/" after the resource root, so "a/b.png" becomes
			// resource root + "/a/b.png".
			return getResourceHost() + "/" + url;
		}
	}

	/**
	 * Page under the assistant root with no id; the caller adds any query the page needs.
	 */
	public static String getDrugDetailURL() {
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/drugDetail.html";
	}
	
	/**
	 * This page sits directly under the assistant root, not under "detail/" as the neighbouring
	 * pages do. For diseaseCode 12 the tail is "/diseaseDetail.html?id=12".
	 */
	public static String getDiseaseDetailURL(int diseaseCode) {
		return URL.getAssistantWebAPI() + URL.getSeparator() + "diseaseDetail.html?id=" + diseaseCode;
	}

	/**
	 * The int id is written in decimal after "?id="; for 7 the tail is
	 * "/detail/infoDetail.html?id=7".
	 */
	public static String getInfoDetailURL(int infoId) {
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/infoDetail.html?id=" + infoId;
	}
	public static String getItemDetailURL(int code) {
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/itemDetail.html?id=" + code;
	}
	/**
	 * No token is added; the same address serves every user.
	 */
	public static String searchDrug() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drug" + URL.getSeparator() + "fuzzyQName";
	}
	
	/**
	 * Worked example: for token "abc" the result is the data root +
	 * "/bloodPressure/query?token=abc".
	 */
	public static String queryBP(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodPressure" + URL.getSeparator() + "query" + "?token=" + token;
	}
	
	public static String queryBS(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodSugar" + URL.getSeparator() + "query" + "?token=" + token;
	}
	/**
	 * Same shape as queryBP with "save" as the last path segment; the record itself is not part of
	 * the address.
	 */
	public static String saveBP(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodPressure" + URL.getSeparator() + "save" + "?token=" + token;
	}
	
	public static String saveBS(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodSugar" + URL.getSeparator() + "save"+ "?token=" + token;
	}
	
	/**
	 * ID becomes its own path segment before the query; "5" with token "t" gives
	 * ".../bloodSugar/delete/5?token=t".
	 */
	public static String deleteBS(String ID, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodSugar" + URL.getSeparator() + "delete" + URL.getSeparator() + ID + "?token=" + token;
	}
	
	public static String updateBS(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodSugar" + URL.getSeparator() + "update"+ "?token=" + token;
	}
	
	/**
	 * Same pattern as deleteBS under "bloodPressure": the id goes into the path and the token into
	 * the query.
	 */
	public static String deleteBP(String ID, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodPressure" + URL.getSeparator() + "delete" + URL.getSeparator() + ID + "?token=" + token;
	}
	
	public static String updateBP(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bloodPressure" + URL.getSeparator() + "update"+ "?token=" + token;
	}
	
	public static String queryBMI(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bmi" + URL.getSeparator() + "query" + "?token=" + token;
	}
	
	public static String saveBMI(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bmi" + URL.getSeparator() + "save" + "?token=" + token;
	}
	
	/**
	 * The BMI record id is the last path segment, e.g. ".../bmi/delete/3?token=t".
	 */
	public static String deleteBMI(String ID, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bmi" + URL.getSeparator() + "delete" + URL.getSeparator() + ID + "?token=" + token;
	}
	
	public static String updateBMI(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bmi" + URL.getSeparator() + "update"+ "?token=" + token;
	}
	
	/**
	 * Unlike the other BMI methods, this one is served under "monitorReport" rather than "bmi".
	 */
	public static String queryABmiScore(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "monitorReport" + URL.getSeparator() + "getBmiScore" + "?token=" + token;
	}
	
	/**
	 * 获得热点疾病
	 */
	public static String getHotDisease() {
		// No token; the address is the same for every user.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "disease" + URL.getSeparator() + "queryHot";
	}
	
	// 疾病域下的科室
	public static String listDiseaseByClass() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "disease" + URL.getSeparator() + "listDisease";
	}
	
	// 根据检查项目等级编码列出检查项目
	public static String listItemByClass() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "item" + URL.getSeparator() + "listItem";
	}

	// 查询所有身体部位
	public static String queryBodies() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "bodyPart" + URL.getSeparator() + "queryAll";
	}

	// 根据身体部位查疾病
	public static String querySymptomByCon() {
		// The two segments are written as one literal with an embedded "/", which has the same
		// effect as joining them with SEPARATOR.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "disease/querySymptomByCon";
	}

	// 根据身体部位查疾病
	public static String queryByPart() {
		// As in querySymptomByCon, the two segments come from one literal, so the tail is
		// "/idSymptomDict/queryByConApp".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "idSymptomDict/queryByConApp";
	}

	// 根据身体部位查询疾病字典
	public static String queryBodyPartDict() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "idBodyPartDict/queryAllPart";
	}
	
	public static String queryDiseases() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "disease/queryDiseases";
	}
	
	
	// 包含疾病分类查疾病
	public static String queryDiseaseDict() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "idDiseaseDict/queryDiseases";
	}
	
	/**
	 * No id or token is added; the address depends only on the current host root.
	 */
	public static String queryDeps() {//查询所有科室
		return URL.getHealthManagerAPI() + URL.getSeparator() + "dept" + URL.getSeparator() + "queryAll";
	}
	
	// 查询所有医技
	public static String queryMedical() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "item" + URL.getSeparator() + "queryAllClassDict";
	}
	
	// 根据疾病名称找疾病
	public static String queryDiseaseByName() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "disease" + URL.getSeparator() + "queryByName";
	}
	
	// 根据检查项目名称找项目
	public static String queryItemByName() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "item" + URL.getSeparator() + "queryByNameFuzzy";
	}
	
	//  药物分组模糊查询
	public static String queryDrugByGroup() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drug" + URL.getSeparator() + "fuzzyQ";
	}
	
	/**
	 * 获得热点项目
	 */
	public static String getHotItem() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "item" + URL.getSeparator() + "queryHot";
	}
	
	// 根据检查项目分类查询
	public static String listItemByMedClass() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "item" + URL.getSeparator() + "listItemByMedClass";
	}
		
	// 获取验证码
	public static String getCode() {
		// Built with no token, since it sits before login in the flow the surrounding comments
		// describe.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "verifyCode/sendCode";
	}
	
	// 用户注册
	public static String register() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" + URL.getSeparator() + "register";
	}
	
	// 完善个人信息
	public static String updatePersonInfo() {
		// The address ends in "?token=" with no value, so the caller must append the token;
		// otherwise the query value stays empty.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" + URL.getSeparator() + "update" + "?token=";
	}
	// 完善家庭成员信息
	public static String updateFamilyMemberInfo() {
		// Like updatePersonInfo, ends in an empty "?token=" that the caller fills in.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "family" + URL.getSeparator() + "updateMember" + "?token=";
	}
	
	// 重置密码
	public static String resetUserPassword() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" + URL.getSeparator() + "upPwd";
	}
	// 修改密码
	public static String updateUserPassword(String token) {
		// Unlike resetUserPassword above, this one takes a token and puts it in the query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" + URL.getSeparator() + "changePwd" + "?token=" + token;
	}
	
	/**
	 * 上传头像
	 */
	public static String uploadHeadPic() {
		// Ends in a trailing "/", so the caller appends the next segment directly without another
		// separator.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" + URL.getSeparator() + "uploadPic" + URL.getSeparator();
	}

	public static String getHeadPic() {
		// Built on the resource root rather than the data root, and ends in "/" so that a picture
		// id can be appended.
		return URL.getResourceHost() + URL.getSeparator() + "Person" + URL.getSeparator() + "download" + URL.getSeparator();
	}

	// 添加地址
	public static String addAddress(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "addressRecord" + URL.getSeparator() + "save" + "?token=" + token;
	}
	// 修改地址
	public static String updateAddress(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "addressRecord" + URL.getSeparator() + "update" + "?token=" + token;
	}
	// 设置默认地址
	public static String setDefaultAddress(int personId, String recordId, String token) {
		// Two path segments in a fixed order, person then record; 7, "r9" and token "t" give
		// ".../setDefaultAddress/7/r9?token=t".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "addressRecord" + URL.getSeparator() + "setDefaultAddress"
				+ URL.getSeparator() + personId + URL.getSeparator() + recordId + "?token=" + token;
	}
	// 删除地址
	public static String deleteAddress(String recordId, String token) {
		// The record id is the only path variable; the person is not part of this address.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "addressRecord" + URL.getSeparator() 
				+ "delete" + URL.getSeparator() + recordId + "?token=" + token;
	}
	// 获取所有地址
	public static String queryAllAddress(String personId, String token) {
		// personId is a String here, while the default-address method takes an int; both end up as
		// the same decimal text in the path.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "addressRecord" + URL.getSeparator() 
				+ "getAddressRecordByPersonId" + URL.getSeparator() + personId + "?token=" + token;
	}
	
	public static String queryPrivateOder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" + URL.getSeparator() 
				+ "query" + "?token=" + token;
	}
	
	/**
	 * Shares the "privateOrder" prefix with queryPrivateOder and differs only in the final
	 * segment.
	 */
	public static String queryEndServiceOrder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" + URL.getSeparator() 
				+ "queryEndServiceOrder" + "?token=" + token;
	}
	
	/**
	 * Location lookups carry no token and no path variables.
	 */
	public static String queryAllProvince() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "location" + URL.getSeparator() + "getAllProvince";
	}
	
	public static String searchCities() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "location" + URL.getSeparator() + "searchCity";
	}
	// 查询所有从业医生
	public static String queryAllDoctor() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "doctor" + URL.getSeparator() + "query";
	}
	
	// 查询营养食谱类型
	public static String queryAllRecipeType() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "recipe" + URL.getSeparator() + "queryAllClass";
	}
	// 查询营养食谱列表
	public static String queryRecipeLists() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "nutritionRecipe" + URL.getSeparator() + "listRecipe";
	}
	// 健康资讯--咨询列表
	public static String queryHealthInformation() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "info" + URL.getSeparator() + "queryList";
	}
	// 健康资讯--类型列表
	public static String queryInfoColumnList() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "info" + URL.getSeparator() + "columnList";
	}
	// 健康课堂--类型列表
	public static String queryLessonColumns() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "lessonColumn" + URL.getSeparator() + "queryAllColumns";
	}
	// 查询食谱详情
	public static String queryRecipeDetail(int id) {
		// Detail page on the assistant root; for id 4 the tail is
		// "/detail/nutritionRecipe.html?id=4".
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/nutritionRecipe.html?id=" + id;
	}
	// 体检套餐查询所有
	public static String queryPhyAllExams() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExam" + URL.getSeparator() + "phyAllExams";
	}
	// 体检项目查询异常
	public static String queryPhyAllExceptions() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExam" + URL.getSeparator() + "phyAllExceptions";
	}
	// 健康管家--体检项目分页查询
	public static String queryPhyExceptionRead() {
		// Gives the same address as queryExceptionListByPage below; both end in
		// "/phyExceptionRead/queryPage".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExceptionRead" + URL.getSeparator() + "queryPage";
	}
	// 体检项目按条件查询
	public static String searchExamByCon() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "physicalItem" + URL.getSeparator() + "queryList";
	}
	// 体检项目异常按条件查询
	public static String searchExceptionByCon() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExam" + URL.getSeparator() + "queryExamExceptionByCon";
	}
	// 体检项目查询详情
	public static String queryDetailExams(int id) {
		// This overload and the String one after it build the same address; only the parameter
		// type differs.
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/phyExamDetail.html?id=" + id;
	}
	
	public static String queryDetailExams(String id) {
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/phyExamDetail.html?id=" + id;
	}
	
	// 体检异常指标查询详情
	public static String queryDetailException(int id) {
		return URL.getAssistantWebAPI() + URL.getSeparator() + "detail/phyExceptionDetail.html?id=" + id;
	}
	
	// 体检异常指标分页查询
	public static String queryExceptionListByPage() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExceptionRead" + URL.getSeparator() + "queryPage";
	}
	
	// 健管模式--获得所有类型
	public static String queryProjectAllType() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExam" + URL.getSeparator() + "queryAllClass";
	}
	
	public static String queryExceptionList(String examId) {
		// examId is the last path segment and no token is added.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "phyExam" + URL.getSeparator() + "phyExceptionList" + URL.getSeparator()+ examId; 
	}
	
	// 购买云币
	public static String purchaseCloud(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "virtualCurrencyOrder" + URL.getSeparator()+ "save" + "?token=" + token; 
	}

	// 获取云币信息
	public static String queryCloudInfo(int type, String token) {
		// The int type goes in the path before the query; type 2 with token "t" gives
		// ".../getVirtualCurrencyInfo/2?token=t".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "virtualCurrencyOrder" + URL.getSeparator()+ "getVirtualCurrencyInfo" 
				+ URL.getSeparator() + type
				+ "?token=" + token; 
	}
	
	// 赠送云币
	public static String giveCloud(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "cloudRecord" + URL.getSeparator() + "save" + "?token=" + token; 
	}
	
	// 查询所有分享记录
	public static String queryAllCloudRecord(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "cloudRecord" + URL.getSeparator() + "allRecords" + "?token=" + token; 
	}
	
	public static String addFeedBack(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "feedback" + URL.getSeparator() + "save" + "?token=" + token; 
	}
	
	// 健康档案类型查询
	public static String queryArchiveType(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "archive" + URL.getSeparator() + "getArchiveType" + "?token=" + token; 
	}

	// 健康档案报告单查看
	public static String downloadPhysicalFile(String id, String token) {
		// The id goes in the path after "download"; the address is built on the data root, not the
		// resource root.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "archivePhysical" + URL.getSeparator() + "download" + URL.getSeparator() + id
				+ "?token=" + token; 
	}
	
	// 健康档案体检异常指标查询
	public static String queryExceptionItems(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "archivePhysical" + URL.getSeparator() + "queryExceptionItems" + "?token=" + token; 
	}
	
	public static String ArchiveAuth(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "haAuthorization" + URL.getSeparator() + "auth" + "?token=" + token; 
	}
	
	// 添加家庭成员
	public static String addFamilyMember(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "family" + URL.getSeparator() + "addFamilyMember" + "?token=" + token; 
	}
	
	// 查询家庭成员列表
	public static String queryFamilyMember(int perosonId, String token) {
		// The person id is written in decimal as the last path segment before the token query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "family" + URL.getSeparator() + "queryMembers" + URL.getSeparator() 
				+ perosonId + "?token=" + token; 
	}
	
	// 删除家庭成员
	public static String deleteFamilyMember(int memberId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "family" + URL.getSeparator() + "delete"+ URL.getSeparator() 
				+ memberId + "?token=" + token; 
	}
	
	// 查询健康课堂
	public static String queryLessonList() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "lessonContent" + URL.getSeparator() + "queryList"; 
	}
	
	// 收藏通用
	public static String collect(String type, String token) {
		// type is joined straight after "/favorite" with no separator, so type "Info" gives
		// "/favoriteInfo/save?token=..."; type must hold the exact suffix the path needs.
		return URL.getHealthManagerAPI() + "/favorite" + type + "/save"+ "?token=" + token; 
	}
	
	// 收藏营养食谱
	public static String collectFood(String type, String token) {
		// Same joining as collect, but ends in "/saveFavorite" rather than "/save".
		return URL.getHealthManagerAPI() + "/favorite" + type + "/saveFavorite"+ "?token=" + token; 
	}
	
	// 判断是否收藏医生
	public static String isDoctorCollected(String personId, String doctorId, String token) {
		// Fixed "/favoriteDoctor" prefix followed by two ids in order, person then doctor, each
		// after its own "/".
		return URL.getHealthManagerAPI() + "/favoriteDoctor/isFavorite" + SEPARATOR + personId + SEPARATOR 
				+ doctorId + "?token=" + token; 
	}
	
	// 查询收藏的医生列表
	public static String queryFavoriteDoctorInfo(String personId, String token) {
		return URL.getHealthManagerAPI() + "/favoriteDoctor/queryFavoriteDoctorInfoList" + SEPARATOR + personId 
				+ "?token=" + token; 
	}
	
	// 是否收藏文章
	public static String isCollected(String type, String token) {
		// type is joined after "/favorite" just as in collect; no record id is in the path, so the
		// caller sends it some other way.
		return URL.getHealthManagerAPI() + "/favorite" + type + "/isFavorite"+ "?token=" + token; 
	}
	
	// 获得收藏列表
	public static String queryCollectedList(String type, String token) {
		// type is used twice, so "Info" gives "/favoriteInfo/queryFavoriteInfoList?token=...".
		return URL.getHealthManagerAPI() + "/favorite" + type + "/queryFavorite" + type + "List"+ "?token=" + token; 
	}
	
	// 查询医生详情
	public static String getDoctorDetailInfo(String id, String token) {
		// The doctor id is a path segment between "getDoctorById" and the token query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "doctor" +URL.getSeparator() + "getDoctorById" +URL.getSeparator() + id + "?token=" + token; 
	}
	// 健康计划分页查询
	public static String queryPlanPage() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "queryPlanPage"; 
	}
	// 查询健康计划列表
	public static String queryHealthPlan(int planId) {
		// The int planId is the last path segment; no token is added.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "queryPlanList" + URL.getSeparator() + planId; 
	}

	// 参与计划
	public static String addHealthPlan(String token) {
		// Nested path "healthplan/planRegister/save" then the token query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "planRegister"+ URL.getSeparator()
				+ "save" + "?token=" + token; 
	}
	
	// 健康计划评论查询
	public static String queryPlanComments() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "queryPlanComments"; 
	}
	
	// 健康计划发表评论
	public static String addPlanComment(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "planComment"+ URL.getSeparator()
				+ "save" + "?token=" + token; 
	}
	
	// 健康计划完成
	public static String completeHealthPlan(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "complete"
				+  "?token=" + token; 
	}
	
	// 我参与的健康计划
	public static String getMyPlan(int planId,String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "getMyPlan"+ URL.getSeparator() 
				+ planId + "?token=" + token; 
	}
	
	// 删除参与的健康计划
	public static String deleteHealthPlan(int planId,String token) {
		// The id follows "planRegister/delete", not "healthplan/delete"; 8 gives
		// ".../planRegister/delete/8?token=...".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "healthplan" +URL.getSeparator() + "planRegister"+ URL.getSeparator() 
				+ "delete" + URL.getSeparator()
				+ planId + "?token=" + token; 
	}
	
	// 删除收藏的医生
	public static String cancelCollectDoctor(String personId, String doctorId, String token) {
		// Two ids in order, person then doctor, after "deleteFavoriteDoctor"; swapping the
		// arguments swaps the segments.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "favoriteDoctor" +URL.getSeparator() + "deleteFavoriteDoctor"+ URL.getSeparator() 
				+ personId + URL.getSeparator()
				+ doctorId + "?token=" + token; 
	}
	
	// 添加联系人
	public static String addFriends(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "personComLink" +URL.getSeparator() + "saveLinkman"
				+  "?token=" + token; 
	}
	
	// 查询通讯录列表 (the path ends with the person's id, as every caller passes it)
	public static String queryAllFriends(int personId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "personComLink" +URL.getSeparator() + "queryList"+ URL.getSeparator() 
				+ personId +  "?token=" + token; 
	}

	// 删除收藏
	public static String cancelCollect(String tag, String id, String token) {
		// tag is joined straight after "/favorite" as in collect, then "/delete/" and the id; tag
		// "Doctor" and id "3" give "/favoriteDoctor/delete/3?token=...".
		return URL.getHealthManagerAPI() + "/favorite" + tag + SEPARATOR + "delete" + URL.getSeparator() + id
				+ "?token=" + token;
	}
	// 查询视频列表
	public static String queryVedioList() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "videoInfo" +URL.getSeparator() + "queryVideoList"; 
	}

	// 下私人医生单
	public static String addNewPrivateDoctorOrder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" +URL.getSeparator() + "save"+
				 "?token=" + token;
	}
	// 开始服务
	public static String startPrivateDoctorService(String orderId, String token) {
		// The order id goes in the path, and the token in the query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" +URL.getSeparator() + "beginService"+ URL.getSeparator() + orderId
				+  "?token=" + token;
	}
	// 申请退款
	public static String refundPrivateDoctorOrder( String token) {
		// No order id in the address; the caller sends it another way.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" +URL.getSeparator() + "orderRefund"+
				 "?token=" + token;
	}
	// 订单取消
	public static String cancelPrivateDoctorOrder(String orderId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" +URL.getSeparator() + "orderCancel"+ URL.getSeparator() + orderId
				+  "?token=" + token;
	}
	// 订单支付
	public static String payPrivateDoctorOrder(String orderId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" +URL.getSeparator() + "orderPayment"+ URL.getSeparator() + orderId
				+  "?token=" + token;
	}
	
	// 订单删除
	public static String deletePrivateDoctorOrder(String orderId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateOrder" +URL.getSeparator() + "delete"+ URL.getSeparator() + orderId
				+  "?token=" + token;
	}
		
	// 根据当前账号余额进行支付
	public static String payByAccount(String token) {
		// Served under "Person" rather than "privateOrder", so it can be used for any order type.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" +URL.getSeparator() + "payment"
				+  "?token=" + token;
	}
	
	// 评价私人医生--订单
	public static String commentPrivateDoctorOrder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateAppraise" +URL.getSeparator() + "save"
				+  "?token=" + token;
	}
	
	// 查询私人医生--评价
	public static String queryDoctorComment(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateAppraise" +URL.getSeparator() + "query"
				+  "?token=" + token;
	}
	
	// 查询医生评价平均分
	public static String queryDoctorCommentAverage(int doctorId, String token) {
		// The doctor id goes in the path after "queryAverageScore".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "privateAppraise" +URL.getSeparator() + "queryAverageScore"+ URL.getSeparator()
				+ doctorId + "?token=" + token;
	}
	
	// 体检单订单支付
	public static String payExamOrder( String orderId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "physicalOrder" +URL.getSeparator() + "orderPayment"
				 + URL.getSeparator() + orderId + "?token=" + token;
	}
	
	// 评价体检单订单
	public static String commentExamOrder( String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "physicalAppraise" +URL.getSeparator() + "save"
				+  "?token=" + token;
	}
	
	// 查询体检单订单（v2）
	public static String queryNewPhysicalOrder(String token) {
		// The "v2" segment sits between the root and "physicalOrder", so the tail is
		// "/v2/physicalOrder/query?token=...".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "v2" + URL.getSeparator()
				+ "physicalOrder" + URL.getSeparator() + "query" + "?token=" + token; 
	}
	
	// 删除体检单订单
	public static String deleteNewPhysicalOrder(String orderId, String token) {
		// Same "v2" prefix, then "delete" and the order id as path segments.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "v2" + URL.getSeparator()
				+ "physicalOrder" + URL.getSeparator()
				+ "delete" + URL.getSeparator() + orderId 
				+  "?token=" + token; 
	}
	
	// 分类后的商品列表
	public static String getProductClass() {
		return URL.getHealthManagerAPI() + SEPARATOR + "productClassDict" + SEPARATOR + "getAll";
	}
	
	public static String addProductOder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productOrder" +URL.getSeparator() + "save"+
				 "?token=" + token;
	}
	
	public static String closeProductOder(String orderId, String token) {
		// Order id as a path segment after "close".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productOrder" +URL.getSeparator() + "close"+ URL.getSeparator() + orderId
				+  "?token=" + token;
	}
	
	public static String queryProducts() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "product" +URL.getSeparator() + "query";
	}

	/**
	 * Root for stored files, used by getHealthPic and getHeadPic; it reads DEBUG fresh like the
	 * other roots and adds no context segment.
	 */
	public static String getResourceHost() {
		DEBUG = BaseApplication.DEBUG;
		String publicIp = "res.staging.example";
		String domian = "res.prod.example";
		return ServiceHost.host(DEBUG ? publicIp : domian);
	}
	
	public static String queryProductStatus() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "product" +URL.getSeparator() + "querySaleStatus";
	}
	
	// 删除商品订单
	public static String deleteProductOrder(String orderId, String token) {
		// The order id follows "delete"; the same shape is used for refund below.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productOrder" +URL.getSeparator() + "delete"+ URL.getSeparator()
				+ orderId + "?token=" +  token;
	}
	
	// 申请退款
	public static String refundProductOrder(String orderId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productOrder" +URL.getSeparator() + "refund"+ URL.getSeparator()
				+ orderId + "?token=" +  token;
	}
	
	// 修改商品订单
	public static String updateProductOrder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productOrder" +URL.getSeparator() + "update"+
				 "?token=" + token;
	}
	
	// 查询购买的产品
	public static String queryProductOrder(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productOrder" +URL.getSeparator() + "query"+
				 "?token=" + token;
	}
	
	// 添加体温监测数据
	public static String addTemperature(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "temperature" +URL.getSeparator() + "save"+
				 "?token=" + token;
	}
	
	// 查询监测数据历史
	public static String queryTemperature(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "temperature" +URL.getSeparator() + "query"+
				 "?token=" + token;
	}

	// 添加商品到购物车
	public static String addProductToCart(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productCart" +URL.getSeparator() + "saveCart"
				 + "?token=" + token;
	}
	
	
	// 查询购物车商品数量
	public static String getProductCartCount(String personID, String token) {
		// personID is the last path segment before the token.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productCart" +URL.getSeparator() + 
				"queryMyCartsCount" + URL.getSeparator() + personID + "?token=" + token;
	}
	public static String queryProductCart(String personID, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productCart" +URL.getSeparator() + "queryMyCarts" + URL.getSeparator()
				+ personID + "?token=" + token;
	}
	
	public static String updateProductCart(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productCart" +URL.getSeparator() + 
				"update" + "?token=" + token;
	}
	
	public static String updateProductCartList(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productCart" +URL.getSeparator() + 
				"updateList" + "?token=" + token;
	}
	public static String deleteProductCartList(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productCart" +URL.getSeparator() + 
				"deleteList" + "?token=" + token;
	}

	// 查询自提点地址
	public static String queryPickUpLocation(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productSelfPosition" +URL.getSeparator() + 
				"getByLocation" + "?token=" + token;
	}
	
	// 获取个人云币
	public static String getCloudNumb(String personId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "Person" +URL.getSeparator() + 
				"cloudNum" + URL.getSeparator() + personId + "?token=" + token;
	}
	public static String getInviteURL(int type, String parentPersonId, String token) {
		// Two path variables in order, type then parentPersonId; 1 and "p2" give
		// ".../getInviteUrl/1/p2?token=...".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "userInvite" +URL.getSeparator() + 
				"getInviteUrl" + URL.getSeparator() + type + URL.getSeparator() +
				parentPersonId + "?token=" + token;
	}
	public static String commitInviteCode() {
		// Gives the same address as scanningDimensionalCode; both end in
		// "/userInvite/saveUserInvite".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "userInvite" + URL.getSeparator() + "saveUserInvite";
	}
	// 查询一周食谱推荐
	public static String queryRecommendOneWeekRecipe(String personId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "nutritionRecipe" +URL.getSeparator() + 
				"recommendOneWeek" + URL.getSeparator() + personId + "?token=" + token;
	}
	// 查询一天食谱推荐
	public static String queryRecommendOneDayRecipe(String personId, String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "nutritionRecipe" +URL.getSeparator() + 
				"recommend" + URL.getSeparator() + personId + "?token=" + token;
	}
	
	// 查询已保存的食谱
	public static String queryRecipe(String token) {
		// Same path as queryRecipeLists, but this one adds a token query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "nutritionRecipe" +URL.getSeparator() + 
				"listRecipe" + "?token=" + token;
	}
	
	// 营养处方评估
	public static String queryNutritionAccess(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "nutritionRecipe" +URL.getSeparator() + 
				"recipeEvaluate" + "?token=" + token;
	}
	
	// 添加用药提醒
	public static String addMedicRemind(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUse" +URL.getSeparator() + 
				"saveDrugUse" + "?token=" + token;
	}
	// 删除用药提醒
	public static String deleteMedicRemind(String usedRemindId, String token) {
		// The reminder id goes in the path after "delete".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUse" +URL.getSeparator() + 
				"delete" + URL.getSeparator() + usedRemindId + "?token=" + token;
	}
	
	// 查询所有用药提醒
	public static String queryMedicRemind(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUse" +URL.getSeparator() + 
				"query"+ "?token=" + token;
	}
	
	// 查询所有用药记录
	public static String queryMedicRecord(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUseRecord" +URL.getSeparator() + 
				"queryRecords"+ "?token=" + token;
	}
	
	// 添加用药记录(保存一次吃药计划内的所有药物记录)
	public static String addMedicRecord(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUseRecord" +URL.getSeparator() + 
				"saveBatch"+ "?token=" + token;
	}
	
	// 删除服药记录
	public static String deleteMedicRecord(int recordId, String token) {
		// The int recordId is written in decimal after "delete/".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUseRecord" +URL.getSeparator() + 
				"delete" + URL.getSeparator() + recordId + "?token=" + token;
	}
	
	// 修改药品提醒计划
	public static String updateMedicInfo(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "drugUse" +URL.getSeparator() + 
				"update" + "?token=" + token;
	}
	/**
	 * @param type
	 *  1：血压   2：血糖
	 * @param queryType
	 *  分日、月、年
	 */
	public static String getDeviceDataReport(int type, int queryType ,int userId, String token, long start, long end) {
		// The page's reportType parameter carries the queryType argument, and its queryType
		// parameter carries the type argument. start and end are written as decimal longs in
		// "from" and "to". The query starts at "?" after the page name, and each later value is
		// joined with "&".
		return URL.getAssistantWebAPI() + "/detail/dataReport.html?reportType=" + queryType
				+ "&userId=" + userId + "&queryType=" + type + "&token=" + token
				+ "&from=" + start + "&to=" + end;
	}

	public static String getDeviceDataBadge(int type, int queryType ,int userId, String token, long start, long end) {
		// Takes the same arguments as getDeviceDataReport and maps them the same way (type to
		// queryType, queryType to reportType), only in a different order, which does not change
		// their meaning in a query string.
		return URL.getAssistantWebAPI() + "/detail/badgeInfo.html?userId=" + userId +"&queryType="+ type + "&from=" + start
				 +"&to="+ end + "&token=" + token + "&reportType=" + queryType;
	}
	// 版本更新
	public final static String queryVersion() {
		// final on a static method only stops a subclass from hiding it with the same signature;
		// the address is built like the others.
		return URL.getHealthManagerAPI() + SEPARATOR + "version" +URL.getSeparator() + 
				"queryLatestVersion";
	}
	
	// 支付宝支付， 发起支付
	public static String getAliSign(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "aliAppPay2" +URL.getSeparator() + 
				"pay" + "?token=" + token;
	}
	
	// 查询发现版块
	public static String queryFoodColumns() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "nutritionClass" +URL.getSeparator() + 
				"queryColumns";
	}
	// 查询食谱广告图片
	public static String queryFoodADs(String typeId_IN) {
		// typeId_IN is added as a raw path segment with no token.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "ad" +URL.getSeparator() + 
				"getRecipePic"+ URL.getSeparator() + typeId_IN;
	}
	
	// 获取OSS 上报告单的Key
	public static String getOSSKey(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "sts" +URL.getSeparator() + 
				"getToken" + "?token=" + token;
	}
	
	// 保存报告（就诊信息）
	public static String saveReport(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "haPhysicalVisit" +URL.getSeparator() + 
				"uploadVisitInfo" + "?token=" + token;
	}
	
	// 根据visitId 返回完整的就诊信息
	public static String queryReportByVisitId(int visitId, String token) {
		// The int visitId is the path variable between "queryById" and the token.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "haPhysicalVisit" +URL.getSeparator() + 
				"queryById" + URL.getSeparator() + visitId + "?token=" + token;
	}
	
	// 就诊信息修改
	public static String updateReport(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "haPhysicalVisit" +URL.getSeparator() + 
				"updateVisitInfo" + "?token=" + token;
	}
	
	// 根据分组Id 返回符合条件的指标信息
	public static String queryDicPhysicalItem(int groupId, String token) {
		// groupId is written in decimal after "getByGroupId".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "dicPhysicalItem" +URL.getSeparator() + 
				"getByGroupId" + URL.getSeparator() + groupId + "?token=" + token;
	}
	
	// 获取临床检验图片
	public static String getClinicalPics() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "sysDict" +URL.getSeparator() + 
				"queryByType";
	}
	// 获取单位
	public static String querySysDict() {
		// Delegates, so it returns exactly the same address as getClinicalPics.
		return getClinicalPics();
	}
	
	// 体检套餐 - 详情
	public static String phyPackageDetail(int packageIdNo, int contentType) {
		// Page address with two query values; the overload below adds a third, "version".
		return URL.getAssistantWebAPI() + "/detail/physicalPackage.html?packageIdNo=" + packageIdNo + "&contentType=" + contentType;
	}
	
	// 体检套餐 - 详情 - 版本
	public static String phyPackageDetail(int packageIdNo, int contentType, int version) {
		return URL.getAssistantWebAPI() + "/detail/physicalPackage.html?packageIdNo=" + packageIdNo + "&contentType=" + contentType + "&version=" + version;
	}
	
	public static String queryAdvertisement() {
		// The path starts with a literal "/" instead of SEPARATOR, giving root +
		// "/appAd/queryList".
		return URL.getHealthManagerAPI() + "/appAd/queryList";
	}
	
	public static String queryProductById(int id) {
		// The literal "queryById/" carries the slash, so id 6 gives ".../product/queryById/6".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "product" +URL.getSeparator() + "queryById/" + id;
	}
	// 添加体检团体订单
	public static String addPhysicalGroupOrder(String token) {
		// The query marker is inside the literal "save?token=", giving
		// ".../physicalGroupOrder/save?token=" + token.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "physicalGroupOrder" +URL.getSeparator() + "save?token=" + token;
	}
	
	public static String getDictDeptInfos(String lastId) {
		// When StringUtil.isNull reports lastId as null or empty, nothing is added and the address
		// ends in "/getDictDeptInfos"; otherwise "/" + lastId is added, so "42" gives
		// ".../getDictDeptInfos/42".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "hospital" +URL.getSeparator() + "getDictDeptInfos" +
				(StringUtil.isNull(lastId) ? "" : ("/" + lastId));
	}
	// 查询药品奖励分
	public static String queryProductBonus(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "productBonus" +URL.getSeparator() + "queryList" +
				"?token=" + token ;
	}
	
	// 健康关爱扫智能设备二维码
	public static String scanningDimensionalCode() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "userInvite" +URL.getSeparator() + "saveUserInvite";
	}

	//添加心电
	public static String saveEcg(String token) {
		// The query marker is inside the literal, as in addPhysicalGroupOrder.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "ecg" +URL.getSeparator() + "save?token=" + token;
	}

	//查询心电详情
	public static String queryEcgDetailById(String token, String id) {
		// The parameters come in the order token then id, the reverse of most methods here. "9"
		// and "t" give ".../ecg/queryStr/9/?token=t", with a "/" before the query.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "ecg" +URL.getSeparator() + "queryStr/" + id + "/?token=" + token;
	}

	//分页查询心电记录
	public static String ecgQuery(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "ecg" +URL.getSeparator() + "queryPage?token=" + token;
	}

	//问询 - 疾病选择
	public static String queryInquiryList() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "si" +URL.getSeparator() + "queryList";
	}
	//问询 - 查询问询问题列表
	public static String getInquiryQuestion() {
		// No id or token; the caller sends the current question state itself.
		return URL.getHealthManagerAPI() + URL.getSeparator() + "si" +URL.getSeparator() + "getNextNode";
	}

	//获取返回的钱数
	public static String getReturnMoney(String token) {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "personAccount" +URL.getSeparator() + "addPoint?token=" + token;
	}
	// 获取成员服务模块显示
	public static String getModuleDisplay() {
		// Three fixed segments after the root: "doctorOrder/appGroupConfig/queryPage".
		return URL.getHealthManagerAPI() + URL.getSeparator() + "doctorOrder" +URL.getSeparator() + "appGroupConfig" +URL.getSeparator() + "queryPage";
	}

	//获取测量值的判断（正常  偏低  偏高 ）
	public static String getMeasureDataStutas() {
		return URL.getHealthManagerAPI() + URL.getSeparator() + "monitorRange" +URL.getSeparator() + "query";
	}

	/**
	 * Gives code outside this class the same "/" held in the private SEPARATOR constant.
	 */
	public static String getSeparator() {
		return SEPARATOR;
	}
	
	
}
