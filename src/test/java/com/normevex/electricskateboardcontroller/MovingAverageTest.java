/*
 * Size 3 averages 100 and 200 to 150; after 300 and 700 are pushed the 100 is dropped, so
 * (200+300+700)/3 gives 400.
 */
package com.normevex.electricskateboardcontroller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovingAverageTest {

	@Test
	public void averagesOnlyTheLastSizeReadings() {
		MovingAverage average = new MovingAverage(3);
		average.pushValue(100);
		average.pushValue(200);
		assertEquals(150f, average.getValue(), 0f);
		average.pushValue(300);
		average.pushValue(700);
		assertEquals(400f, average.getValue(), 0f);
	}
}
