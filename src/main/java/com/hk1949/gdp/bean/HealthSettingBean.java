/*
 * Maps Integer keys to reminder settings, each with hour, minus, remindState, remindText and
 * planIdNo fields.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.HashMap;

public class HealthSettingBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public HashMap<Integer, SettingValue> maps;

	public HealthSettingBean() {
		maps = new HashMap<Integer, HealthSettingBean.SettingValue>();
	}

	public static class SettingValue implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * New values start with hour 8, minus 0 and planIdNo -1.
		 */
		public int hour = 8;
		public int minus = 0;
		public int remindState;
		public String remindText;
		public int planIdNo = -1;
	}
}
