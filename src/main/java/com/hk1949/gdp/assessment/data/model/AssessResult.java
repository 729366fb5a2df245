/*
 * Carries the outcome passed to OnCommitAssessOrderListener on success: a list of
 * PhysicalExamService packages plus one HealthReport. Both are plain references that stay null
 * until their setters run.
 */
package com.hk1949.gdp.assessment.data.model;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;

import java.util.List;

public class AssessResult extends DataModel {
	private List<PhysicalExamService> phyPackageList;

	private HealthReport haVisit;

	public List<PhysicalExamService> getPhyPackageList() {
		return phyPackageList;
	}

	public void setPhyPackageList(List<PhysicalExamService> phyPackageList) {
		this.phyPackageList = phyPackageList;
	}

	public HealthReport getHaVisit() {
		return haVisit;
	}

	public void setHaVisit(HealthReport haVisit) {
		this.haVisit = haVisit;
	}
}
