/*
 * Stores one video entry: id, title, saved path and a sets count, with plain accessors.
 */
package com.hk1949.gdp.bean;

/**
 * Unlike the other beans here it does not implement Serializable, so it cannot travel where a
 * Serializable value is required.
 */
public class VedioBean {
	int vedioIdNo;
	String title;
	String videoSavePath;
	int sets;

	public int getVedioIdNo() {
		return vedioIdNo;
	}

	public void setVedioIdNo(int vedioIdNo) {
		this.vedioIdNo = vedioIdNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoSavePath() {
		return videoSavePath;
	}

	public void setVideoSavePath(String videoSavePath) {
		this.videoSavePath = videoSavePath;
	}

	public int getSets() {
		return sets;
	}

	public void setSets(int sets) {
		this.sets = sets;
	}

}
