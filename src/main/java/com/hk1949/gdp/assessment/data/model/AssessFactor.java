/*
 * Holds one assessment factor as a data model: its id, numeric type, text content, serial number,
 * the answer format it offers, the selected answer and that answer's id. AnswerFormat nests a type
 * string and a map of format entries. All fields start at Java defaults until their setters are
 * called.
 */
package com.hk1949.gdp.assessment.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.Map;

public class AssessFactor extends DataModel {
	/**
	 * Has the same name and type as AssessOrder.Answer's factorIdNo field.
	 */
	private int factorIdNo;
	private int factorType;
	private String factorContent;

	private AnswerFormat answerFormatBean;
	/**
	 * A String, like AssessOrder.Answer's factorAnswer, and null until it is set.
	 */
	private String selectAnswer;

	/**
	 * A primitive int, so it reads 0 when never set, and that cannot be told apart from an
	 * explicit 0.
	 */
	private int serialNo;

	private String answerId;

	public int getFactorIdNo() {
		return factorIdNo;
	}

	public void setFactorIdNo(int factorIdNo) {
		this.factorIdNo = factorIdNo;
	}

	public int getFactorType() {
		return factorType;
	}

	public void setFactorType(int factorType) {
		this.factorType = factorType;
	}

	public String getFactorContent() {
		return factorContent;
	}

	public void setFactorContent(String factorContent) {
		this.factorContent = factorContent;
	}

	public int getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}

	public AnswerFormat getAnswerFormatBean() {
		return answerFormatBean;
	}

	public void setAnswerFormatBean(AnswerFormat answerFormatBean) {
		this.answerFormatBean = answerFormatBean;
	}

	public String getSelectAnswer() {
		return selectAnswer;
	}

	public void setSelectAnswer(String selectAnswer) {
		this.selectAnswer = selectAnswer;
	}

	public static class AnswerFormat extends DataModel {
		/**
		 * Both keys and values are strings, and the map stays null until setFormats is called.
		 */
		private Map<String,String> formats;

		private String type;

		public Map<String, String> getFormats() {
			return formats;
		}

		public void setFormats(Map<String, String> formats) {
			this.formats = formats;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
}
