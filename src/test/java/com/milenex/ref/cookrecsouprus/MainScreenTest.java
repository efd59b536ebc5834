/*
 * Checks the main screen's search, its category navigation, its buttons and its options menu.
 * Search runs as soon as the text is set, with no further call. One test drops the word-index
 * tables, so the search falls back to matching by name. The last test marks the database as
 * needing an update, which leads to the install screen.
 */
package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Setting the text alone must refresh the list.
	 */
	static void search(MainActivity main, String text) {
		((EditText) main.findViewById(R.id.main_searchEdit)).setText(text);
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.main_listView);
	}

	@Test
	public void searchThroughWordIndex() throws Exception {
		MainActivity main = Host.startMain();
		search(main, "Борщ");
		// Results come in this order, with the Борщи category before its two articles.
		assertEquals(Arrays.asList("Борщи", "Борщ украинский", "Борщ московский"), Host.rows(list(main)));
		// a word inside the title, and words that must all match
		search(main, "капусты");
		// A word in the middle of a title is found through the word index.
		assertEquals(Arrays.asList("Щи из свежей капусты"), Host.rows(list(main)));
		// Every word of the query must match, so only the category Мясные супы remains.
		search(main, "мясные супы");
		assertEquals(Arrays.asList("Мясные супы"), Host.rows(list(main)));
	}

	@Test
	public void searchByNameWithoutWordIndex() throws Exception {
		String card = Host.card();
		Host.unzipBook(card);
		// The database is unpacked and opened before launch, and the index tables are dropped.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(card + "/dict.db", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		for (String table : new String[] { "words", "wordsindex", "structwords", "structwordsindex" })
			db.execSQL("DROP TABLE " + table);
		db.close();
		// With a database on the card, launch skips the install screen and goes straight to main.
		MainActivity main = (MainActivity) Host.next(Host.launch());
		search(main, "борщ");
		// Name matching is case-insensitive here, so "борщ" finds the same rows as "Борщ" does in
		// the index test.
		assertEquals(Arrays.asList("Борщи", "Борщ украинский", "Борщ московский"), Host.rows(list(main)));
		search(main, "капусты");
		// Without the word index, a word in the middle of a title no longer matches.
		assertEquals(Collections.emptyList(), Host.rows(list(main)));
	}

	@Test
	public void signsOnlyFindWhatTheirWordsFind() throws Exception {
		MainActivity main = Host.startMain();
		// A query that is only a sign finds nothing. Next to a word, the sign changes nothing.
		search(main, ",");
		assertEquals(Collections.emptyList(), Host.rows(list(main)));
		search(main, "уха ,");
		assertEquals(Arrays.asList("Уха"), Host.rows(list(main)));
	}

	@Test
	public void tapOnResultOpensItAndClearShowsCategory() throws Exception {
		MainActivity main = Host.startMain();
		search(main, "борщ");
		// Tapping a category lists its articles, empties the search box and shows its path in the
		// title.
		Host.tap(list(main), "Борщи");
		assertEquals(Arrays.asList("Борщ украинский", "Борщ московский"), Host.rows(list(main)));
		assertEquals("", ((EditText) main.findViewById(R.id.main_searchEdit)).getText().toString());
		assertEquals("Мясные супы  |  Борщи", ((TextView) main.findViewById(R.id.main_topTextView)).getText().toString());

		search(main, "уха");
		// The clear button restores the list of the current category.
		main.findViewById(R.id.main_ClearButton).performClick();
		assertEquals(Arrays.asList("Борщ украинский", "Борщ московский"), Host.rows(list(main)));

		search(main, "уха");
		Host.tap(list(main), "Уха");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Уха", intent.getStringExtra("caseword"));
	}

	static Class<?> started(Activity activity) throws ClassNotFoundException {
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonsAndMenuOpenScreens() throws Exception {
		MainActivity main = Host.startMain();
		main.findViewById(R.id.main_FavButton).performClick();
		assertEquals(FavoritesActivity.class, started(main));
		main.findViewById(R.id.main_HistButton).performClick();
		assertEquals(HistoryActivity.class, started(main));

		// The two arrays go together by index, so each menu item must sit beside the screen it
		// opens.
		int[] items = { R.id.main_submenu_settings, R.id.main_submenu_viewinfo, R.id.main_submenu_fav, R.id.main_submenu_hist };
		Class<?>[] screens = { Preferences.class, InfoActivity.class, FavoritesActivity.class, HistoryActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(screens[i], started(main));
		}
		shadowOf(main).clickMenuItem(R.id.main_submenu_removeads);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getString(R.string.linktofull), market.getDataString());
	}

	@Test
	public void updateItemRemovesDatabaseAndOpensInstall() throws Exception {
		MainActivity main = Host.startMain();
		Menu menu = new RoboMenu(main);
		// onCreateOptionsMenu inflates the items and onPrepareOptionsMenu sets which are visible,
		// so both run in order.
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.main_submenu_updatedb).isVisible());
		assertFalse(menu.findItem(R.id.main_submenu_leftdirection).isVisible());
		assertTrue(menu.findItem(R.id.main_submenu_removeads).isVisible());

		((MyApplication) main.getApplication()).setDBUpdateRequired(true);
		// The menu has to be prepared again before the update flag shows.
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.main_submenu_updatedb).isVisible());

		shadowOf(main).clickMenuItem(R.id.main_submenu_updatedb);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed dialog's work is queued on the main looper, so the looper is idled before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes dict.db, finishes main and opens the install screen with install
		// enabled.
		assertFalse(new File(Host.card(), "dict.db").exists());
		assertTrue(main.isFinishing());
		Activity install = Host.next(main);
		assertTrue(install instanceof DBCopyActivity);
		assertTrue(install.findViewById(R.id.dbc_buttonInstall).isEnabled());
	}
}
