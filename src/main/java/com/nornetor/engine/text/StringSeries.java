package com.nornetor.engine.text;

/**
 * Builds series of numbered strings.
 */
public final class StringSeries {
	private StringSeries() {
	}

	/**
	 * The prefix followed by each number from first on, count strings in all; for example
	 * ("UI/Purchases_", 0, 2) gives "UI/Purchases_0" and "UI/Purchases_1".
	 */
	public static String[] numberedStrings(String prefix, int first, int count) {
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = prefix + (first + i);
		}
		return result;
	}
}
