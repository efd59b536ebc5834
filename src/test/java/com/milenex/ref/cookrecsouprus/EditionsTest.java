/*
 * The first test builds an encrypted copy of the book. It adds the encrypted table and a descrblob
 * column, encrypts every descr with Decrypter's cipher and KEY, and empties descr. Any article
 * text then seen in the list, after a swipe or in history must have come through Decrypter. The
 * second test checks the free edition on the article, favorites and history screens. On each, the
 * offer banner is visible, the ad layout is hidden, and both the banner and the removeads menu
 * item open the store link.
 */
package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

// an encrypted book, and the free edition's offer of the full one
@RunWith(RobolectricTestRunner.class)
public class EditionsTest {

	static String html(Activity activity, int webview) {
		return shadowOf((WebView) activity.findViewById(webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void encryptedBookIsReadThroughDecrypter() throws Exception {
		String card = Host.card();
		Host.unzipBook(card);
		Host.copy(Host.context().getAssets().open("fav.db"), new File(card, "fav.db"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(card + "/dict.db", null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Creating this table marks the book as encrypted.
		db.execSQL("CREATE TABLE encrypted (_id INTEGER)");
		db.execSQL("ALTER TABLE dictionary ADD COLUMN descrblob BLOB");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Decrypter.KEY, "AES"));
		Cursor cur = db.rawQuery("SELECT _id, descr FROM dictionary", null);
		// descr is emptied, so plain text can appear only if descrblob is decrypted.
		while (cur.moveToNext())
			db.execSQL("UPDATE dictionary SET descr = '', descrblob = ? WHERE _id = ?",
					new Object[] { cipher.doFinal(cur.getString(1).getBytes(StandardCharsets.UTF_8)), cur.getInt(0) });
		cur.close();
		db.close();
		// dbpath points to the folder holding the prepared dict.db and the copied fav.db.
		// basewascreated and showArticleNearList are set to true.
		PreferenceManager.getDefaultSharedPreferences(Host.context()).edit().putString("dbpath", card)
				.putBoolean("basewascreated", true).putBoolean("showArticleNearList", true).commit();

		MainActivity main = (MainActivity) Host.start(new Intent(Host.context(), MainActivity.class));
		WordActivity word = Host.article(main, "Мясные супы", "Солянка мясная сборная");
		assertTrue(html(word, R.id.word_webViewHtml).contains("колбаса"));
		Host.swipe(word.new MyGestureDetector(), true);
		assertTrue(html(word, R.id.word_webViewHtml).contains("перловка"));

		main.findViewById(R.id.main_HistButton).performClick();
		Activity hist = Host.next(main);
		// History rows are labelled with path and title joined by " | ", and the history screen
		// shows the article in its own WebView.
		Host.tap((ListView) hist.findViewById(R.id.hist_listView), "Мясные супы  |  Солянка мясная сборная");
		assertTrue(html(hist, R.id.hist_webViewHtml).contains("колбаса"));
	}

	@Test
	public void freeEditionOffersFullOne() throws Exception {
		MainActivity main = Host.startMain();
		String market = "market://details?id=" + main.getString(R.string.linktofull);
		WordActivity word = Host.article(main, "О супах");
		main.findViewById(R.id.main_FavButton).performClick();
		Activity fav = Host.next(main);
		main.findViewById(R.id.main_HistButton).performClick();
		Activity hist = Host.next(main);
		Activity[] screens = { word, fav, hist };
		// One row per screen, in the same order as screens: banner, ad layout, then removeads menu
		// item.
		int[][] views = { { R.id.word_bannerOfferFull, R.id.word_AdLinearLayout, R.id.word_submenu_removeads },
				{ R.id.fav_bannerOfferFull, R.id.fav_AdLinearLayout, R.id.fav_submenu_removeads },
				{ R.id.hist_bannerOfferFull, R.id.hist_AdLinearLayout, R.id.hist_submenu_removeads } };
		for (int i = 0; i < screens.length; i++) {
			Activity activity = screens[i];
			assertEquals(View.VISIBLE, activity.findViewById(views[i][0]).getVisibility());
			assertEquals(View.GONE, activity.findViewById(views[i][1]).getVisibility());
			activity.findViewById(views[i][0]).performClick();
			// getNextStartedActivity takes each intent off the queue, so the menu check below sees
			// only its own intent.
			assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());

			Menu menu = new RoboMenu(activity);
			// A fresh menu is created and then prepared, so the visibility set by
			// onPrepareOptionsMenu applies.
			activity.onCreateOptionsMenu(menu);
			activity.onPrepareOptionsMenu(menu);
			assertTrue(menu.findItem(views[i][2]).isVisible());
			shadowOf(activity).clickMenuItem(views[i][2]);
			assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}
}
