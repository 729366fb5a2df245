/*
 * Holds a summary of one published health information item: title, summary, title picture, source,
 * column code, publish date, view count and attention count, each with a getter and setter.
 */
package com.hk1949.gdp.bean;

public class HealthInfoBean {
	/**
	 * 发布日期
	 */
	public Long publishDate;
	/**
	 * 信息来源
	 */
	public String infoSource;
	/**
	 * 内容主键
	 */
	public int contentIdNo;
	/**
	 * 栏目类型
	 */
	public String columnCode;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 摘要
	 */
	public String summary;
	/**
	 * 标题图片
	 */
	public String titlePic;
	/**
	 * View count
	 */
	private int viewCount;

	/**
	 * publishDate is a boxed Long, so this returns null until set; unboxing it into a long without
	 * a check throws NullPointerException.
	 */
	public Long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Long publishDate) {
		this.publishDate = publishDate;
	}

	public String getInfoSource() {
		return infoSource;
	}

	public void setInfoSource(String infoSource) {
		this.infoSource = infoSource;
	}

	public int getContentIdNo() {
		return contentIdNo;
	}

	public void setContentIdNo(int contentIdNo) {
		this.contentIdNo = contentIdNo;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitlePic() {
		return titlePic;
	}

	public void setTitlePic(String titlePic) {
		this.titlePic = titlePic;
	}

	/**
	 * viewCount is private, unlike the public fields above it.
	 */
	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getAttentionNumber() {
		return attentionNumber;
	}

	public void setAttentionNumber(int attentionNumber) {
		this.attentionNumber = attentionNumber;
	}

	/**
	 * Declared after its accessors, which Java permits; it starts at 0 like viewCount.
	 */
	private int attentionNumber;

}
