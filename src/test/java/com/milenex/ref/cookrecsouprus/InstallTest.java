package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import mirror.MirrorServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	MirrorServer mirror;

	@After
	public void stopMirror() {
		// The mirror is null in tests that never call serve.
		if (mirror != null)
			mirror.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void serve(File root) throws Exception {
		mirror = new MirrorServer(root);
		// proxy must follow construction, because it reads the port that the server was bound to.
		mirror.proxy();
	}

	static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.dbc_status)).getText().toString();
	}

	static String button(Activity activity) {
		return ((Button) activity.findViewById(R.id.dbc_buttonInstall)).getText().toString();
	}

	@Test
	public void installFromMirrorOpensMain() throws Exception {
		serve(new File("stubs/mirror"));
		String card = Host.card();
		DBCopyActivity activity = (DBCopyActivity) Host.launch();
		activity.findViewById(R.id.dbc_buttonInstall).performClick();
		// While the download runs, the install button turns into a cancel button.
		assertEquals(activity.getString(R.string.cancel), button(activity));
		Host.waitForDownload(activity);

		assertEquals(card, PreferenceManager.getDefaultSharedPreferences(activity).getString("dbpath", ""));
		// The unpacked database is 49152 bytes, and the app removes the zip once it has unpacked
		// it.
		assertEquals(49152, new File(card, "dict.db").length());
		assertTrue(new File(card, "fav.db").exists());
		assertFalse(new File(card, "dict.db.zip").exists());
		assertTrue(Host.next(activity) instanceof MainActivity);
	}

	@Test
	public void partialDownloadIsResumed() throws Exception {
		serve(new File("stubs/mirror"));
		String card = Host.card();
		byte[] zip = Files.readAllBytes(Host.BOOK_ZIP.toPath());
		new File(card).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(card, "dict.db.zip"))) {
			// Only the first 1000 bytes of the book zip are written, as if a download had stopped
			// part way. The server answers a "Range: bytes=N-" request with 206 and the rest of
			// the file.
			out.write(zip, 0, 1000);
		}
		DBCopyActivity activity = (DBCopyActivity) Host.launch();
		Host.install(activity);
		assertEquals(49152, new File(card, "dict.db").length());
		assertTrue(Host.next(activity) instanceof MainActivity);
	}

	@Test
	public void unreachableMirrorShowsError() throws Exception {
		serve(folder.getRoot());
		// The server is stopped at once, so the proxy port refuses every connection and the
		// download fails.
		mirror.stop();
		Host.card();
		DBCopyActivity activity = (DBCopyActivity) Host.launch();
		Host.install(activity);
		assertEquals(activity.getString(R.string.copydberror), status(activity));
		assertEquals(activity.getString(R.string.install), button(activity));
		assertTrue(activity.findViewById(R.id.dbc_buttonInstall).isEnabled());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void zipOfWrongSizeShowsError() throws Exception {
		File served = new File(folder.getRoot(), "cookrecsouprus");
		served.mkdirs();
		// A 100-byte file of zeros, whose size differs from the one the app expects.
		Files.write(new File(served, "dict.zip").toPath(), new byte[100]);
		serve(folder.getRoot());
		Host.card();
		DBCopyActivity activity = (DBCopyActivity) Host.launch();
		Host.install(activity);
		assertEquals(activity.getString(R.string.copydberror), status(activity));
		assertEquals(activity.getString(R.string.install), button(activity));
	}

	// a zip whose one entry climbs out of the install folder
	static byte[] climbingZip(String comment) throws IOException {
		// A single entry named "../escaped.txt" with one byte. setComment goes into the zip's end
		// record.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write('x');
			out.setComment(comment);
		}
		return bytes.toByteArray();
	}

	@Test
	public void entryOutsideTheFolderIsNotWritten() throws Exception {
		File served = new File(folder.getRoot(), "cookrecsouprus");
		served.mkdirs();
		// padded by its comment to the size the app expects
		byte[] zip = climbingZip("");
		// Each ASCII "x" of the comment adds exactly one byte. If the expected size were 1000 and
		// the bare zip 120 bytes, a comment of 880 characters would make the file exactly 1000
		// bytes.
		zip = climbingZip("x".repeat(Integer.parseInt(Host.context().getString(R.string.dictdbzipsize)) - zip.length));
		Files.write(new File(served, "dict.zip").toPath(), zip);
		serve(folder.getRoot());
		String card = Host.card();
		DBCopyActivity activity = (DBCopyActivity) Host.launch();
		Host.install(activity);
		// The entry must not appear in the folder above the card directory, and the install must
		// report an error.
		assertFalse(new File(new File(card).getParentFile(), "escaped.txt").exists());
		assertEquals(activity.getString(R.string.copydberror), status(activity));
	}

	@Test
	public void phoneMemoryIsMeasuredOnTheDataVolume() throws Exception {
		Host.card();
		// Registers 1000000 blocks, with 100000 free and 100000 available, for the data directory.
		// Phone memory counts as usable only if the app measures that volume.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 100000, 100000);
		Activity activity = Host.launch();
		assertTrue(activity.findViewById(R.id.dbc_memRadioButton).isEnabled());
	}

	@Test
	public void noFreeSpaceDisablesInstall() throws Exception {
		// With the card set up as Host.card(10), the test expects too little room for either
		// target.
		Host.card(10);
		Activity activity = Host.launch();
		assertFalse(activity.findViewById(R.id.dbc_buttonInstall).isEnabled());
		assertFalse(activity.findViewById(R.id.dbc_cardRadioButton).isEnabled());
		assertFalse(activity.findViewById(R.id.dbc_memRadioButton).isEnabled());
	}

	@Test
	public void secondStartGoesToMain() throws Exception {
		serve(new File("stubs/mirror"));
		Host.card();
		DBCopyActivity first = (DBCopyActivity) Host.launch();
		Host.install(first);
		Activity second = Host.launch();
		// Once the database is installed, a new launch finishes at once and opens the main screen.
		assertTrue(second.isFinishing());
		assertTrue(Host.next(second) instanceof MainActivity);
	}
}
