package com.normevex.electricskateboardcontroller;

import java.util.LinkedList;

/**
 * Mean of the last size values pushed (of all of them while fewer have been pushed).
 */
public class MovingAverage {

	private final int size;
	private final LinkedList<Float> values = new LinkedList<Float>();

	public MovingAverage(int size) {
		this.size = size;
	}

	public void pushValue(float value) {
		values.add(value);
		// Drops the oldest value once more than size are held, so at most size values count toward
		// the mean.
		if (values.size() > size) {
			values.removeFirst();
		}
	}

	public float getValue() {
		float sum = 0;
		for (float value : values) {
			sum += value;
		}
		// With nothing pushed this is 0f / 0, which gives NaN.
		return sum / values.size();
	}
}
