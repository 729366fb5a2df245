/*
 * Works out recommendations, prices and type grouping for physical exam packages. Each price
 * method adds, to the package's own price, that kind of price for every item that is both
 * recommended and selected, so autoCheckRecommendItem changes what they return.
 * getClassifyPackages flattens packages into one list where the first package of each type acts as
 * a header before all packages of that type. getClassifyPhysicalPackagesLabelIndex and
 * getTypeIndexOfClassifyPackages give header positions in that same list. A header package
 * therefore appears twice: once as header and once in its group.
 */
package com.hk1949.gdp.physicalexam.business.process;

import android.text.TextUtils;

import com.hk1949.gdp.physicalexam.data.model.CrowdType;
import com.hk1949.gdp.physicalexam.data.model.HospitalLevel;
import com.hk1949.gdp.physicalexam.data.model.HospitalType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhysicalExamProcessor {

	/**
	 * 判断套餐项目下是否有推荐项目
	 * @param service
	 * @return
	 */
	public static boolean haveRecommend(PhysicalExamService service){
		// A null service or null item list means no recommendation.
		if(service==null){
			return false;
		}
		if(service.getPhysicalPackageGroupList()==null){
			return false;
		}
		
		for(PhysicalItem item:service.getPhysicalPackageGroupList()){
			if(item.isRecommendSign()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取推荐项目
	 * @param service
	 * @return
	 */
	public static List<PhysicalItem> getRecommendItems(PhysicalExamService service){
		// Always returns a new list, empty when the service or its item list is null.
		List<PhysicalItem> items=new ArrayList<PhysicalItem>();
		if(service==null){
			return items;
		}
		if(service.getPhysicalPackageGroupList()==null){
			return items;
		}
		
		for(PhysicalItem item:service.getPhysicalPackageGroupList()){
			if(item.isRecommendSign()){
				items.add(item);
			}
		}
		
		return items;
	}
	
	
	/**
	 * 获取原价+推荐项目的价格
	 * @param service
	 * @return
	 */
	public static double getSalePrice(PhysicalExamService service){
		
		// The service must be non-null. Example: package sale price 300, recommended selected
		// items 50 and 20, and a recommended unselected item 40 give 300 + 50 + 20 = 370.
		double price=0;
		List<PhysicalItem> items=service.getPhysicalPackageGroupList();
		if(items!=null&&items.size()>0){
			for(int i=0;i<items.size();i++){
				if(items.get(i).isRecommendSign()
						&&items.get(i).isSelected()){
					price+=items.get(i).getPriceSale();
				}
			}
			
		}
		price+=service.getPriceSale();
		return price;
	}
	
	/**
	 * 获取原价+推荐项目的原价
	 * @param service
	 * @return
	 */
	public static double getOriginPrice(PhysicalExamService service){
		double price=0;
		// Same summing as getSalePrice, using origin prices.
		List<PhysicalItem> items=service.getPhysicalPackageGroupList();
		if(items!=null&&items.size()>0){
			for(int i=0;i<items.size();i++){
				if(items.get(i).isRecommendSign()
						&&items.get(i).isSelected()){
					price+=items.get(i).getPriceOrigin();
				}
			}
			
		}
		price+=service.getPriceOrigin();
		return price;
	}
	
	
	/**
	 * 获取原价+推荐项目的优惠价
	 * @param service
	 * @return
	 */
	public static double getPromotePrice(PhysicalExamService service){
		double price=0;
		// Same summing as getSalePrice, using promotion prices.
		List<PhysicalItem> items=service.getPhysicalPackageGroupList();
		if(items!=null&&items.size()>0){
			for(int i=0;i<items.size();i++){
				if(items.get(i).isRecommendSign()
						&&items.get(i).isSelected()){
					price+=items.get(i).getPricePromote();
				}
			}
			
		}
		price+=service.getPricePromote();
		return price;
	}
	
	/**
	 * 自动勾选推荐级别为1的推荐项目
	 * @param service
	 */
	public static void autoCheckRecommendItem(PhysicalExamService service){
		if(service==null){
			return;
		}
		if(service.getPhysicalPackageGroupList()==null){
			return;
		}
		
		List<PhysicalItem> items=service.getPhysicalPackageGroupList();
		for(int i=0;i<items.size();i++){
			if(items.get(i).isRecommendSign()){
				// Only level 1 is selected; items already selected are never cleared.
				if(items.get(i).getRecommendLevel()==1){
					items.get(i).setSelected(true);
				}
			}
		}
	}
	
	public static boolean isYoungPhysical(PhysicalExamService service){
		// The service must be non-null; a null physical type gives false.
		return "05".equals(service.getPhysicalType());
	}
	
	public static Map getTypes(List<HospitalType> hospitalTypes){
		
		// Maps value to label; if a value repeats, the last label wins.
		Map types=new HashMap();
		for(HospitalType type:hospitalTypes){
			types.put(type.getValue(), type.getLabel());
		}
		return types;
	}
	
	public static Map getLevels(List<HospitalLevel> hospitalLevels){
		
		Map levels=new HashMap();
		for(HospitalLevel level:hospitalLevels){
			levels.put(level.getValue(), level.getLabel());
		}
		
		return levels;
	}
	
	public static Map<String, String> getCrowdType(List<CrowdType> crowdTypes){
		// Same as getTypes, but typed; a repeated value keeps the last label.
		Map<String, String> map = new HashMap<String, String>();
		for(CrowdType type : crowdTypes){
			map.put(type.getValue(), type.getLabel());
		}
		return map;
	}
	
	/**
	 * 获取套餐类型（每种类型取第一个套餐）
	 * @param listPackages
	 * @return
	 */
	public static List<PhysicalExamService> getPhysicalTypes(List<PhysicalExamService> listPackages){
		List<PhysicalExamService> typePackages = new ArrayList<PhysicalExamService>();
		if(listPackages != null) {
			// Records types already seen; contains also matches null, so packages without a type
			// form one group. Example: types [A, B, A, C] keep the packages at 0, 1 and 3.
			List<String> temps = new ArrayList<String>();
			for(int i = 0; i < listPackages.size(); i++){
				String packageType = listPackages.get(i).getPhysicalType();
				if(!temps.contains(packageType)){
					typePackages.add(listPackages.get(i));
					temps.add(packageType);
				}
			}
			temps.clear();
		}
		
		return typePackages;
	}
	
	public static List<PhysicalExamService> getPhysicalPackagesByType(List<PhysicalExamService> listAllServices, String physicalType){
		List<PhysicalExamService> typePackages = new ArrayList<PhysicalExamService>();
		// A null list or null type gives an empty list.
		if(listAllServices != null && physicalType != null){
			for(int i = 0; i < listAllServices.size(); i++){
				if(physicalType.equals(listAllServices.get(i).getPhysicalType())){
					typePackages.add(listAllServices.get(i));
				}
			}
		}
		
		return typePackages;
	}
	
	/**
	 * 按类型分类套餐
	 * @param listPackages
	 * @return
	 */
	public static List<PhysicalExamService> getClassifyPackages(List<PhysicalExamService> listPackages) {
		// Example: packages a1, b1, a2 give [a1, a1, a2, b1, b1], with a1 and b1 as headers.
		Map<PhysicalExamService, List<PhysicalExamService>> typeClassifyPackages = getPhysicalTypesAndPackages(listPackages);
		List<PhysicalExamService> classifyPackages = getClassifyPhysicalPackages(typeClassifyPackages);
		return classifyPackages;
	}
	
	private static Map<PhysicalExamService, List<PhysicalExamService>> getPhysicalTypesAndPackages(List<PhysicalExamService> listPackages){
		// LinkedHashMap keeps types in first-appearance order, which keeps the flat list and the
		// label indexes in step.
		Map<PhysicalExamService, List<PhysicalExamService>> typePackages = new LinkedHashMap<PhysicalExamService, List<PhysicalExamService>>();
		List<PhysicalExamService> temps = getPhysicalTypes(listPackages);
		for(int i = 0; i < temps.size(); i++) {
			PhysicalExamService service = temps.get(i);
			List<PhysicalExamService> listService = new ArrayList<PhysicalExamService>();
			// A null listPackages gets no types from getPhysicalTypes, so this loop is never
			// reached and the map stays empty.
			for(int j = 0; j < listPackages.size(); j++){
				if(TextUtils.equals(service.getPhysicalType(), listPackages.get(j).getPhysicalType())) {
					listService.add(listPackages.get(j));
				}
			}
			typePackages.put(service, listService);
		}
		return typePackages;
	}
	
	public static List<Integer> getClassifyPhysicalPackagesLabelIndex(List<PhysicalExamService> listPackages) {
		Map<PhysicalExamService, List<PhysicalExamService>> typePackages = getPhysicalTypesAndPackages(listPackages);
		List<Integer> labelIndex = new ArrayList<Integer>();
		int counter = 0;
		for(Map.Entry<PhysicalExamService, List<PhysicalExamService>> entry: typePackages.entrySet()) {
			labelIndex.add(counter);
			// Each group takes one header slot plus its packages. Example: type A with 2 packages
			// and B with 3 give [0, 3].
			counter += 1 + entry.getValue().size();
		}
		return labelIndex;
	}
	
	private static List<PhysicalExamService> getClassifyPhysicalPackages(Map<PhysicalExamService, List<PhysicalExamService>> typePackages){
		List<PhysicalExamService> listPackages = new ArrayList<PhysicalExamService>();
		for(Map.Entry<PhysicalExamService, List<PhysicalExamService>> entry: typePackages.entrySet()) {
			listPackages.add(entry.getKey());
			listPackages.addAll(entry.getValue());
		}
		return listPackages;
	}
	
	public static int getTypeIndexOfClassifyPackages(PhysicalExamService service, List<PhysicalExamService> classifyPackages) {
		for(int i = 0; i < classifyPackages.size(); i++) {
			// The first entry of a type in the classified list is its header, so this returns the
			// header index, or -1 when the type is absent; TextUtils.equals treats two null types
			// as equal.
			if (TextUtils.equals(service.getPhysicalType(), classifyPackages.get(i).getPhysicalType())) {
				return i;
			}
		}
		return -1;
	}
}
