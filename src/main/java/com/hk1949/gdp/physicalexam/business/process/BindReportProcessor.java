/*
 * Turns unbound exam reports into ReportBinder objects and checks that each report has a relation
 * chosen. getNoRelationsReportBinds copies visit id, name, sex and relation value report by
 * report, keeping list order. checkNecessaryInputData gives the first index lacking a relation or
 * -1, and the int overload of alreadyInputNecessaryData turns that index into the same answer the
 * list overload computes directly.
 */
package com.hk1949.gdp.physicalexam.business.process;

import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.physicalexam.data.model.ReportBinder;
import com.hk1949.gdp.physicalexam.data.model.UnBindExamReport;

import java.util.ArrayList;
import java.util.List;

public class BindReportProcessor {
	
	public static List<ReportBinder> getNoRelationsReportBinds(List<UnBindExamReport> listBindReport){
		List<ReportBinder> listReportBinders = new ArrayList<ReportBinder>();
		for(int i = 0; i < listBindReport.size(); i++){
			UnBindExamReport unbind = listBindReport.get(i);
			
			ReportBinder binder = new ReportBinder();
			// The visit id is stored as its string form, for example 1023 becomes "1023".
			binder.setVisitIdNo(String.valueOf(unbind.getVisitIdNo()));
			binder.setPersonName(unbind.getPersonName());
			binder.setSex(unbind.getSex());
			Relation relation = unbind.getRelation();
			// Without a relation the binder's relation is left unset rather than failing.
			if (relation != null) {
				binder.setRelation(relation.getValue());
			}
			listReportBinders.add(binder);
		}
		return listReportBinders;
	}
	
	/**
	 * Example: relations [set, null, null] give 1; an empty list or all set gives -1.
	 */
	public static int checkNecessaryInputData(List<UnBindExamReport> listBindReport){
		for(int i = 0; i < listBindReport.size(); i++){
			UnBindExamReport unbind = listBindReport.get(i);
			if (unbind.getRelation() == null) {
				return i;
			}
		}
		return -1;
	}
	public static boolean alreadyInputNecessaryData(List<UnBindExamReport> listBindReport){
		for(int i = 0; i < listBindReport.size(); i++){
			UnBindExamReport unbind = listBindReport.get(i);
			if (unbind.getRelation() == null) {
				return false;
			}
		}
		return true;
	}
	public static boolean alreadyInputNecessaryData(int index){
		if (index == -1) {
			return true;
		}else{
			return false;
		}
	}
}
