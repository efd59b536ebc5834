package com.milenex.ref.cookrecsouprus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start (README): starts the app from its launcher under Robolectric, on a device with a
// mounted card that has free space, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.card();
		System.out.print(Host.screen(Host.launch()));
	}
}
