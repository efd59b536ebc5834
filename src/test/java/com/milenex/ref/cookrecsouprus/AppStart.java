package com.milenex.ref.cookrecsouprus;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mirror.MirrorServer;

// The start (README): starts the app from its launcher under Robolectric, on a device with a
// mounted card that has free space, and prints what the screen shows; then, with the mirror
// stand-in serving the book, presses Install as a user would and prints the screen it lands on.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The mirror serves the book from stubs/mirror for Install to download.
		MirrorServer mirror = new MirrorServer(new File("stubs/mirror"));
		mirror.proxy();
		Host.card();
		// With a card but no book, the launcher opens the install screen.
		DBCopyActivity install = (DBCopyActivity) Host.launch();
		System.out.print(Host.screen(install));
		Host.install(install);
		System.out.print(Host.screen(Host.next(install)));
		// Stopped only after the post-install screen has been printed.
		mirror.stop();
	}
}
