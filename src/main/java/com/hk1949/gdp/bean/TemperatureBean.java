/*
 * Stores one body temperature reading with its id, source code and measurement time, and orders
 * readings by that time.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class TemperatureBean implements Serializable,
		Comparable<TemperatureBean> {
	private static final long serialVersionUID = 1L;

	int bsIdNo;// 自增序号
	double temperature;// 体温
	// 报告来源
	int dataSource;
	// 体温测量日期时间
	long measureDatetime;

	public int getBsIdNo() {
		return bsIdNo;
	}

	public void setBsIdNo(int bsIdNo) {
		this.bsIdNo = bsIdNo;
	}

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public int getDataSource() {
		return dataSource;
	}

	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	public long getMeasureDatetime() {
		return measureDatetime;
	}

	public void setMeasureDatetime(long measureDatetime) {
		this.measureDatetime = measureDatetime;
	}

	/**
	 * Sorts ascending by measureDatetime: 100 against 200 gives -1, equal times give 0; comparing
	 * instead of subtracting avoids narrowing a long difference to int, and a null argument throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(TemperatureBean another) {
		return this.getMeasureDatetime() > another.getMeasureDatetime() ? 1
				: (this.getMeasureDatetime() < another.getMeasureDatetime() ? -1 : 0);
	}

}
