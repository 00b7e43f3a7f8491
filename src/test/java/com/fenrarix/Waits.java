/*
 * Polls a condition for up to ten seconds of real time, draining the main looper before each check
 * and sleeping 20 ms between checks. An exception from the condition becomes an AssertionError,
 * and a timeout fails the test.
 */
package com.fenrarix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a request's reply has been handled. */
public class Waits {

	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}
}
