package com.example.hellojni;

import java.util.Locale;

/**
 * Stand-in for the body-composition calculator of the MelvaLio scale SDK (com.example.hellojni
 * HelloJni, a JNI wrapper there), computing in Java what MelvaLioBtScaleHelper reads, from weight,
 * impedance, age, sex and height by published formulas:
 * <ul>
 * <li>fat-free mass (kg) from height^2/impedance (Sun et al. 2003, NHANES III): men
 * -10.68 + 0.65 H^2/R + 0.26 W + 0.02 R, women -9.53 + 0.69 H^2/R + 0.17 W + 0.02 R; without an
 * impedance, body fat % from BMI instead (Deurenberg 1991: 1.2 BMI + 0.23 age - 10.8 male - 5.4);</li>
 * <li>body water = 73.2 % of fat-free mass (hydration of fat-free mass);</li>
 * <li>skeletal muscle (kg) = 0.401 H^2/R + 3.825 male - 0.071 age + 5.102 (Janssen et al. 2000);</li>
 * <li>bone mineral taken as 5 % of fat-free mass;</li>
 * <li>basal metabolic rate (kcal) = 370 + 21.6 fat-free mass (Katch-McArdle);</li>
 * <li>metabolic age: the age plus one year per percentage point of body fat above the middle of the
 * healthy range for sex and age (Gallagher et al. 2000);</li>
 * <li>visceral fat level 1-30 and the health score 0-100 are plain estimates from BMI, age and body
 * fat.</li>
 * </ul>
 */
public class HelloJni {

	/**
	 * sex 0 male, 1 female; height in cm; weight in kg; impedance in ohms. Returns
	 * "score,fat,water,muscle,bone,heat,visFat,metAge": fat, water and muscle as fractions of the
	 * weight, bone in 0.1 kg, heat as the basal metabolic rate / 100, the last two whole numbers.
	 */
	public String getHealth(int sex, int age, int height, float weight, int impedance) {
		boolean male = sex == 0;
		double h = height;
		double w = weight;
		double bmi = h > 0 ? w / (h / 100 * h / 100) : 0;

		double ffm;
		double muscle;
		if (impedance > 0 && h > 0) {
			double index = h * h / impedance;
			ffm = male ? -10.68 + 0.65 * index + 0.26 * w + 0.02 * impedance
					: -9.53 + 0.69 * index + 0.17 * w + 0.02 * impedance;
			muscle = 0.401 * index + (male ? 3.825 : 0) - 0.071 * age + 5.102;
		} else {
			double fatPercent = 1.2 * bmi + 0.23 * age - (male ? 10.8 : 0) - 5.4;
			ffm = w * (1 - fatPercent / 100);
			muscle = ffm * 0.5;
		}
		ffm = clamp(ffm, w * 0.3, w);
		muscle = clamp(muscle, 0, ffm);

		double fat = w > 0 ? (w - ffm) / w : 0;
		double water = w > 0 ? 0.732 * ffm / w : 0;
		double muscleFraction = w > 0 ? muscle / w : 0;
		double bone = 0.05 * ffm;
		double bmr = 370 + 21.6 * ffm;

		double fatPercent = fat * 100;
		double healthyMiddle = healthyFatMiddle(male, age);
		int metabolicAge = (int) Math.round(clamp(age + (fatPercent - healthyMiddle), 18, 90));
		int visceralFat = (int) Math.round(clamp(0.5 * bmi + 0.1 * age - (male ? 5 : 7), 1, 30));
		double score = clamp(100 - 3 * Math.abs(bmi - 22) - 1.5 * Math.max(0, fatPercent - healthyMiddle - 5), 0, 100);

		return String.format(Locale.US, "%.1f,%.3f,%.3f,%.3f,%.0f,%.2f,%d,%d",
				score, fat, water, muscleFraction, bone * 10, bmr / 100, visceralFat, metabolicAge);
	}

	/**
	 * Middle of the healthy body fat range (%) by sex and age (Gallagher et al. 2000).
	 */
	private static double healthyFatMiddle(boolean male, int age) {
		if (age < 40) {
			return male ? 13.5 : 26.5;
		} else if (age < 60) {
			return male ? 16 : 28;
		}
		return male ? 18.5 : 29.5;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
