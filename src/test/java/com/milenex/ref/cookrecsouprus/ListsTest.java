/*
 * Runs the same checks on the favourites and history screens, which show two tables. Most tests
 * loop over both, with fav true then false, reusing one main activity. Each loop starts by opening
 * that screen fresh. Changes made in the favourites loop remain for the history loop, so the order
 * of the loop matters.
 */
package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

// favourites and history: the same screens over their two tables
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	// reads Уха, then Окрошка, and adds both to favourites
	static MainActivity readTwo() throws Exception {
		// Reading each article records it in history, and its star button adds it to favourites.
		MainActivity main = Host.startMain();
		Host.article(main, "Рыбные супы", "Уха").findViewById(R.id.word_AddFavButton).performClick();
		main.onBackPressed();
		// Advancing the clock one second gives the two history rows different times, so Окрошка is
		// the newest.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Host.article(main, "Овощные супы", "Окрошка").findViewById(R.id.word_AddFavButton).performClick();
		return main;
	}

	// the same, with the setting that shows the article beside the list
	static MainActivity readTwoNearTheList() throws Exception {
		MainActivity main = readTwo();
		// The setting is committed before any list screen opens, so that screen reads it when it
		// is created.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("showArticleNearList", true).commit();
		return main;
	}

	// the main screen's Favorites or History button
	static Activity open(MainActivity main, boolean favorites) throws Exception {
		main.findViewById(favorites ? R.id.main_FavButton : R.id.main_HistButton).performClick();
		return Host.next(main);
	}

	static ListView list(Activity activity) {
		// Each screen has its own ids, chosen by its class.
		return (ListView) activity.findViewById(activity instanceof FavoritesActivity ? R.id.fav_listView : R.id.hist_listView);
	}

	static SimpleOnGestureListener swipes(Activity activity) {
		// Each gesture listener is an inner class, so it needs an instance of its own screen.
		return activity instanceof FavoritesActivity ? ((FavoritesActivity) activity).new MyGestureDetector() : ((HistoryActivity) activity).new MyGestureDetector();
	}

	// a long press on a row, then the item of the menu it offers
	static void longPress(Activity activity, int row, int item) {
		ListView list = list(activity);
		// The row view comes from the adapter, and both position and id are set to the row index.
		// The screen's context menu then gets built on the list, and its item with that index is
		// selected.
		View view = list.getAdapter().getView(row, null, list);
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(view, row, row);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		menu.setCurrentMenuInfo(info);
		activity.onCreateContextMenu(menu, list, info);
		activity.onContextItemSelected(menu.getItem(item));
	}

	@Test
	public void favoritesListOpensArticle() throws Exception {
		Activity fav = open(readTwo(), true);
		// Rows read "category  |  title", with two spaces on each side of the bar.
		assertEquals(List.of("Овощные супы  |  Окрошка", "Рыбные супы  |  Уха"), Host.rows(list(fav)));
		Host.tap(list(fav), "Рыбные супы  |  Уха");
		WordActivity word = (WordActivity) Host.next(fav);
		assertEquals("Уха", ((TextView) word.findViewById(R.id.word_wordtextView)).getText().toString());
		assertEquals("Рыбные супы", ((TextView) word.findViewById(R.id.word_TitleTextView)).getText().toString());
	}

	@Test
	public void historyListsNewestFirst() throws Exception {
		Activity hist = open(readTwo(), false);
		assertEquals(List.of("Овощные супы  |  Окрошка", "Рыбные супы  |  Уха"), Host.rows(list(hist)));
		Host.tap(list(hist), "Рыбные супы  |  Уха");
		// A row of history starts WordActivity with the title in the "caseword" extra.
		assertEquals("Уха", shadowOf(hist).getNextStartedActivity().getStringExtra("caseword"));
	}

	@Test
	public void articleNearTheList() throws Exception {
		MainActivity main = readTwoNearTheList();
		for (boolean fav : new boolean[] { true, false }) {
			Activity activity = open(main, fav);
			Host.tap(list(activity), "Рыбные супы  |  Уха");
			// With the article-beside-list setting on, a tap fills the right pane and opens no new
			// screen.
			assertEquals(View.VISIBLE, activity.findViewById(fav ? R.id.fav_rightLinearLayout : R.id.hist_rightLinearLayout).getVisibility());
			TextView title = (TextView) activity.findViewById(fav ? R.id.fav_wordtextView : R.id.hist_wordtextView);
			WebView html = (WebView) activity.findViewById(fav ? R.id.fav_webViewHtml : R.id.hist_webViewHtml);
			assertEquals("Уха", title.getText().toString());
			assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("окунь"));

			// A swipe with true moves on to the next row, Окрошка.
			Host.swipe(swipes(activity), true);
			assertEquals("Окрошка", title.getText().toString());
			assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("квас"));

			activity.findViewById(fav ? R.id.fav_FullScreenButton : R.id.hist_FullScreenButton).performClick();
			// The full-screen button passes on the article shown at that moment.
			assertEquals("Окрошка", shadowOf(activity).getNextStartedActivity().getStringExtra("caseword"));
		}
	}

	// the full screen that the list screen's button opens
	static ActivityController<WordActivity> fullScreen(Activity activity, boolean fav) {
		activity.findViewById(fav ? R.id.fav_FullScreenButton : R.id.hist_FullScreenButton).performClick();
		// Builds and sets up the WordActivity that the button's intent asked for, so the test can
		// drive it.
		return Robolectric.buildActivity(WordActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	static String path(ActivityController<WordActivity> word) {
		return ((TextView) word.get().findViewById(R.id.word_TitleTextView)).getText().toString();
	}

	@Test
	public void swipesCarryTheArticlesCategory() throws Exception {
		MainActivity main = readTwoNearTheList();
		for (boolean fav : new boolean[] { true, false }) {
			Activity activity = open(main, fav);
			SimpleOnGestureListener swipes = swipes(activity);
			Host.tap(list(activity), "Рыбные супы  |  Уха");
			Host.swipe(swipes, true);
			// The full screen's title shows the category of the article that the swipe reached.
			assertEquals("Овощные супы", path(fullScreen(activity, fav)));
			Host.swipe(swipes, false);
			ActivityController<WordActivity> word = fullScreen(activity, fav);
			assertEquals("Рыбные супы", path(word));
			// a swipe in the full screen shows its category on the screen's return
			Host.swipe(word.get().new MyGestureDetector(), fav);
			// The new category appears only after the screen is paused and resumed.
			word.pause().resume();
			assertEquals("Овощные супы", path(word));
		}
	}

	@Test
	public void longPressRemovesAndClearsAll() throws Exception {
		MainActivity main = readTwo();
		for (boolean fav : new boolean[] { true, false }) {
			Activity activity = open(main, fav);
			// Menu item 0 removes the pressed row, here the newest, Окрошка. Item 1 clears the
			// whole list.
			longPress(activity, 0, 0);
			assertEquals(List.of("Рыбные супы  |  Уха"), Host.rows(list(activity)));
			longPress(activity, 0, 1);
			assertEquals(List.of(), Host.rows(list(activity)));
			// Reopening the screen shows the removal was stored, not just dropped from the
			// adapter.
			assertEquals(List.of(), Host.rows(list(open(main, fav))));
		}
	}

	@Test
	public void removingAnotherRowKeepsTheArticleShown() throws Exception {
		MainActivity main = readTwoNearTheList();
		// The application holds the database that the final check reads.
		MyApplication app = (MyApplication) main.getApplication();
		// favourites: Уха shown, Окрошка removed, then the star takes Уха out; history: the star adds Уха back
		List<List<String>> favoritesAfter = List.of(List.of(), List.of("Рыбные супы  |  Уха"));
		for (boolean fav : new boolean[] { true, false }) {
			Activity activity = open(main, fav);
			Host.tap(list(activity), "Рыбные супы  |  Уха");
			// The row is looked up by its text, because its index is different on each screen.
			longPress(activity, Host.rows(list(activity)).indexOf("Овощные супы  |  Окрошка"), 0);
			// The star toggles the shown article. In favourites Уха is a favourite, so it is
			// removed and favourites are left empty. In history Уха is no longer a favourite, so
			// it is added back.
			activity.findViewById(fav ? R.id.fav_AddFavButton : R.id.hist_AddFavButton).performClick();
			// ArticleTest.column reads the caseword column of the favourites query.
			assertEquals(favoritesAfter.get(fav ? 0 : 1), ArticleTest.column(app.getDB().FetchFavorites(), "caseword"));
		}
	}

	@Test
	public void menuClearAllAsksFirst() throws Exception {
		MainActivity main = readTwo();
		for (boolean fav : new boolean[] { true, false }) {
			Activity activity = open(main, fav);
			// The delete-all item opens a confirmation dialog, and nothing is removed until it is
			// confirmed.
			shadowOf(activity).clickMenuItem(fav ? R.id.fav_submenu_deleteall : R.id.hist_submenu_deleteall);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idles the main looper so the work queued by the dialog's button runs before the
			// checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of(), Host.rows(list(activity)));
			assertEquals(List.of(), Host.rows(list(open(main, fav))));
		}
	}
}
