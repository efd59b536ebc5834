/*
 * Opens articles through Host by tapping rows on the main screen, then checks WordActivity. The
 * checks cover the title and category path, the HTML given to the WebView, toggling a favorite,
 * swipes and history, cutting of long titles, and the options menu. title and html read what the
 * screen shows, and column collects one column of a cursor.
 */
package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	static String title(WordActivity word) {
		return ((TextView) word.findViewById(R.id.word_wordtextView)).getText().toString();
	}

	static String html(WordActivity word) {
		// Reads the data of the last loadDataWithBaseURL call recorded by Robolectric's WebView
		// shadow, so it sees the page loaded most recently.
		return shadowOf((WebView) word.findViewById(R.id.word_webViewHtml)).getLastLoadDataWithBaseURL().data;
	}

	static List<String> column(Cursor cur, String name) {
		List<String> values = new ArrayList<String>();
		// A fresh cursor sits before its first row, so the first moveToNext reaches row 0. The
		// cursor is closed once all rows are read.
		while (cur.moveToNext())
			values.add(cur.getString(cur.getColumnIndex(name)));
		cur.close();
		return values;
	}

	@Test
	public void articleShowsPathAndAddsToFavorites() throws Exception {
		WordActivity word = Host.article(Host.startMain(), "Мясные супы", "Борщи", "Борщ украинский");
		assertEquals("Борщ украинский", title(word));
		// The header joins the article's category path with two spaces, a bar and two spaces.
		assertEquals("Мясные супы  |  Борщи", ((TextView) word.findViewById(R.id.word_TitleTextView)).getText().toString());
		assertTrue(html(word).contains("Сварить бульон"));

		MyApplication app = (MyApplication) word.getApplication();
		word.findViewById(R.id.word_AddFavButton).performClick();
		assertEquals(word.getString(R.string.addedtofav), ShadowToast.getTextOfLatestToast());
		List<String> favorites = column(app.getDB().FetchFavorites(), "caseword");
		// The favorite is stored with its path and title joined the same way as the header.
		assertEquals(List.of("Мясные супы  |  Борщи  |  Борщ украинский"), favorites);

		// A second press on the same button removes the favorite. The id 2 is this article's id in
		// the test book.
		word.findViewById(R.id.word_AddFavButton).performClick();
		assertEquals(word.getString(R.string.removedfromfav), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getDB().IsInFavorites(2));
	}

	@Test
	public void swipesSkipCategoriesWrapRoundAndAddToHistory() throws Exception {
		// the list: Борщи (a category), Солянка мясная сборная, Рассольник
		WordActivity word = Host.article(Host.startMain(), "Мясные супы", "Солянка мясная сборная");
		// true swipes to the left, which steps to the next article. From Солянка that is
		// Рассольник. The next swipe wraps round to Солянка, passing over the category Борщи, and
		// a right swipe goes back.
		Host.swipe(word.new MyGestureDetector(), true);
		assertEquals("Рассольник", title(word));
		assertTrue(html(word).contains("перловка"));
		Host.swipe(word.new MyGestureDetector(), true);
		assertEquals("Солянка мясная сборная", title(word));
		Host.swipe(word.new MyGestureDetector(), false);
		assertEquals("Рассольник", title(word));

		MyApplication app = (MyApplication) word.getApplication();
		// Reaching an article by swipe also writes a history entry.
		assertTrue(column(app.getDB().FetchHistory(), "caseword").contains("Мясные супы  |  Рассольник"));
	}

	@Test
	public void contextSearchTakesAnArticleWithoutSpaces() {
		MyApplication app = (MyApplication) Host.context();
		// the dictionary editions make the words of an article clickable
		app.isreference = false;
		// 2500 hyphens with no space. The page must still contain the text whole after the
		// clickable-words preparation.
		String article = "-".repeat(2500);
		assertTrue(app.prepareArticle(article, true).contains(article));
	}

	@Test
	public void longTitleIsCut() throws Exception {
		Host.startMain();
		StringBuilder caseword = new StringBuilder();
		// Fifty repeats of the 13-character "Борщ зелёный " give 650 characters. The title shows
		// the first 400 followed by "...".
		for (int i = 0; i < 50; i++)
			caseword.append("Борщ зелёный ");
		Intent intent = new Intent(Host.context(), WordActivity.class).putExtra("descrhtml", "").putExtra("word", "борщ")
				.putExtra("caseword", caseword.toString()).putExtra("dictid", 2);
		WordActivity word = (WordActivity) Host.start(intent);
		assertEquals(caseword.substring(0, 400) + "...", title(word));
	}

	@Test
	public void menuOpensSettingsAndInfo() throws Exception {
		WordActivity word = Host.article(Host.startMain(), "О супах");
		shadowOf(word).clickMenuItem(R.id.word_submenu_settings);
		// getNextStartedActivity takes the intent off the queue, so the next check sees the
		// InfoActivity intent.
		assertEquals(Preferences.class.getName(), shadowOf(word).getNextStartedActivity().getComponent().getClassName());
		shadowOf(word).clickMenuItem(R.id.word_submenu_viewinfo);
		assertEquals(InfoActivity.class.getName(), shadowOf(word).getNextStartedActivity().getComponent().getClassName());
	}
}
