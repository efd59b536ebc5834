package com.milenex.ref.cookrecsouprus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

// The host's part under Robolectric, for the start and the tests: the device (a mounted card with
// free space), the launcher, and reading what a screen shows.
public class Host {
	/**
	 * The same zip the mirror serves.
	 */
	static final File BOOK_ZIP = new File("stubs/mirror/cookrecsouprus/dict.zip");

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	// a mounted card with freeBlocks blocks of 4 KB free; returns the folder the app installs to
	static String card(int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		// Arguments are the path, the total blocks and the free and available blocks; the default
		// 100000 shows as 390.63 MB.
		ShadowStatFs.registerStats(card, 1000000, freeBlocks, freeBlocks);
		// The app installs under Android/data/<package> on the card.
		return card.getPath() + "/Android/data/" + context().getPackageName();
	}

	static String card() {
		return card(100000);
	}

	// the book as the mirror serves it, unzipped into dir
	static void unzipBook(String dir) throws IOException {
		new File(dir).mkdirs();
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(BOOK_ZIP))) {
			for (ZipEntry ze; (ze = zin.getNextEntry()) != null;) {
				// Each entry is written by name straight into dir, so the zip must hold only plain
				// files, not folders.
				try (FileOutputStream out = new FileOutputStream(new File(dir, ze.getName()))) {
					zin.transferTo(out);
				}
			}
		}
	}

	static void copy(InputStream in, File to) throws IOException {
		// Both streams are closed, even if the copy fails.
		try (in; FileOutputStream out = new FileOutputStream(to)) {
			in.transferTo(out);
		}
	}

	// starts the app as Android does: the launcher activity that the manifest names
	static Activity launch() throws ClassNotFoundException {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return start(launch);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name its component, and that class must be an Activity.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so MainActivity's list is already filled on
		// return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	// the activity that the given one started last, started in its turn
	static Activity next(Activity from) throws ClassNotFoundException {
		// This takes the started intent off the queue. If nothing was started, start() fails on
		// the null intent.
		return start(shadowOf(from).getNextStartedActivity());
	}

	// with the book on the card, a start goes straight to the main screen
	static MainActivity startMain() throws Exception {
		unzipBook(card());
		// With the book already on the card, the launcher starts MainActivity, which next() then
		// runs.
		return (MainActivity) next(launch());
	}

	// presses Install and waits for the download to end
	static void install(DBCopyActivity activity) throws InterruptedException {
		activity.findViewById(R.id.dbc_buttonInstall).performClick();
		waitForDownload(activity);
	}

	static void waitForDownload(DBCopyActivity activity) throws InterruptedException {
		// Waits up to 600 × 50 ms = 30 s and idles the main looper each time so the task's
		// callbacks run. It returns silently on timeout.
		for (int i = 0; i < 600 && ((AsyncTask<?, ?, ?>) activity.cdt).getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// taps the rows one after the other on the main screen; the last, an article, opens WordActivity
	static WordActivity article(MainActivity main, String... rows) throws ClassNotFoundException {
		for (String row : rows)
			tap((ListView) main.findViewById(R.id.main_listView), row);
		return (WordActivity) next(main);
	}

	// a swipe as the screens' gesture detectors get it: to the left (next) or to the right
	static boolean swipe(SimpleOnGestureListener detector, boolean toLeft) {
		// A move of 300 px at y 100, from 400 to 100 for a swipe to the left, with a matching
		// velocity sign.
		float from = toLeft ? 400 : 100, to = toLeft ? 100 : 400;
		MotionEvent e1 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0);
		MotionEvent e2 = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 100, 0);
		return detector.onFling(e1, e2, toLeft ? -1000 : 1000, 0);
	}

	static void tap(ListView list, String row) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(row)) {
				// performItemClick needs the row's view, built here with getView. The id passed is
				// the position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// The failure lists the rows that were there.
		throw new AssertionError("no row " + row + " in " + rows(list));
	}

	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(String.valueOf(list.getItemAtPosition(i)));
		return rows;
	}

	// what the screen shows: its texts, and the rows of its lists
	static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		print(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	static void print(View view, StringBuilder out) {
		// Hidden views are skipped along with everything inside them.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		// Adapter views print their rows, not their child views.
		if (view instanceof AdapterView) {
			for (String row : rows((AdapterView<?>) view))
				out.append("  - ").append(row).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
