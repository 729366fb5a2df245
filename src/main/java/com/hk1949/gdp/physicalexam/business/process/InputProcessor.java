/*
 * Sorts physical exam result items by group code and tells which items carry a recorded result. An
 * item counts as entered when its qualitative result is not blank, or when its quantity result is
 * non-null; hasInputed and removeAllNotInputedItem both use this test. filterByGroup and
 * hasInputed match items to a group only by item group code. classifyByGroup builds group keys
 * from the items' own group fields and collects each key's items.
 */
package com.hk1949.gdp.physicalexam.business.process;

import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputProcessor {

	public static boolean hasInputed(DictPhysicalGroup group, List<DictPhysicalItem> listDictPhysicalItems) {
		// A null group or list gives false; otherwise the answer is true as soon as one item of
		// the group has a result.
		if (group != null && listDictPhysicalItems != null) {
			for(int i = 0; i < listDictPhysicalItems.size(); i++) {
				DictPhysicalItem dictPhysicalItem = listDictPhysicalItems.get(i);
				if(isBelongGroup(dictPhysicalItem, group)) {
					if (hasItemInputed(dictPhysicalItem)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean isBelongGroup(DictPhysicalItem dictPhysicalItem, DictPhysicalGroup group) {
		if (dictPhysicalItem == null || group == null) {
			return false;
		}
		return StringUtil.equals(dictPhysicalItem.getItemGroupCode(), group.getItemGroupCode());
	}

	public static List<DictPhysicalItem> filterByGroup(List<DictPhysicalItem> dictPhysicalItems, DictPhysicalGroup dictPhysicalGroup) {
		List<DictPhysicalItem> listDictPhysicalItem = new ArrayList<DictPhysicalItem>();
		for(int i = 0; i < dictPhysicalItems.size(); i++){
			DictPhysicalItem dictPhysicalItem = dictPhysicalItems.get(i);
			if(isBelongGroup(dictPhysicalItem, dictPhysicalGroup)){
				listDictPhysicalItem.add(dictPhysicalItem);
			}
		}
		return listDictPhysicalItem;
	}
	
	private static boolean hasItemInputed(DictPhysicalItem item){
		if (item == null) {
			return false;
		}
		return !isNullString(item.getQualitativeResult()) ||
				item.getQuantityResult() != null;
	}
	
	private static boolean isNullString(String str){
		// Blank means null, "" or "null" in any letter case, so "Null" is blank, but " " is not,
		// since nothing is trimmed.
		return str == null || "".equals(str) || "NULL".equals(str.toUpperCase()); 
	}
	
	public static Map<DictPhysicalGroup, List<DictPhysicalItem>> classifyByGroup(List<DictPhysicalItem> dictPhysicalItems) {
		// A HashMap, so groups come back in no fixed order relative to the items.
		Map<DictPhysicalGroup, List<DictPhysicalItem>> groupItems = new HashMap<DictPhysicalGroup, List<DictPhysicalItem>>();
		List<DictPhysicalGroup> listGroups = getAllGroupsFromItems(dictPhysicalItems);
		for(int groupCounter = 0; groupCounter < listGroups.size(); groupCounter++) {
			DictPhysicalGroup dictPhysicalGroup = listGroups.get(groupCounter);
			List<DictPhysicalItem> items = new ArrayList<DictPhysicalItem>();
			for(int i = 0; i < dictPhysicalItems.size(); i++) {
				DictPhysicalItem item = dictPhysicalItems.get(i);
				// String.equals is called on the item's code, so every item needs a non-null group
				// code here.
				if(item.getItemGroupCode().equals(dictPhysicalGroup.getItemGroupCode())) {
					items.add(item);
				}
			}
			groupItems.put(dictPhysicalGroup, items);
		}
		return groupItems;
	}

	private static List<DictPhysicalGroup> getAllGroupsFromItems(List<DictPhysicalItem> dictPhysicalItems) {
		// One group object is made per item; duplicates collapse only as far as
		// DictPhysicalGroup's equals and hashCode treat them as equal.
		Set<DictPhysicalGroup> groups = new HashSet<DictPhysicalGroup>();
		// A null list yields no groups, so classifyByGroup(null) returns an empty map.
		if(dictPhysicalItems != null) {
			for(int i = 0; i < dictPhysicalItems.size(); i++) {
				DictPhysicalItem item = dictPhysicalItems.get(i);
				DictPhysicalGroup group = new DictPhysicalGroup();
				group.setItemGroupCode(item.getItemGroupCode());
				group.setItemGroupName(item.getItemGroupName());
				group.setClinicalType(item.getClinicalType());
				group.setClinicalName(item.getClinicalName());
				groups.add(group);
			}
		}
		return new ArrayList<DictPhysicalGroup>(groups);
	}

	/**
	 * Returns a new list in input order; the input list is left unchanged.
	 */
	public static List<DictPhysicalItem> removeAllNotInputedItem(List<DictPhysicalItem> dictPhysicalItems) {
		List<DictPhysicalItem> listDictPhysicalItemInputed = new ArrayList<DictPhysicalItem>();
		for(int i = 0; i < dictPhysicalItems.size(); i++){
			DictPhysicalItem item = dictPhysicalItems.get(i);
			if(hasItemInputed(item)){
				listDictPhysicalItemInputed.add(item);
			}
			
		}
		return listDictPhysicalItemInputed;
	}
}
