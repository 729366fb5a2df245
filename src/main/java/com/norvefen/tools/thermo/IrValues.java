package com.norvefen.tools.thermo;

import java.util.ArrayList;

/**
 * The temperatures (degrees Celsius) read from an IR thermometer, oldest first.
 */
public class IrValues {
	private ArrayList<Float> aTemperatureList = new ArrayList<Float>();

	void addTemperature(float temperature) {
		aTemperatureList.add(temperature);
	}
}
