/*
 * Covers the install screen shown at launch, browsing categories with Back, opening an article,
 * and the main screen with no database. Host prepares the card and, except for the install and
 * no-database cases, the unzipped book.
 */
package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void launcherShowsInstallScreen() throws Exception {
		Host.card();
		Activity activity = Host.launch();
		assertTrue(activity instanceof DBCopyActivity);
		assertEquals("Download size: 0.00 MB", ((TextView) activity.findViewById(R.id.dbc_zipsizetext)).getText().toString());
		assertEquals("Unzipped size: 1.05 MB", ((TextView) activity.findViewById(R.id.dbc_unzipsizetext)).getText().toString());
		// Host.card() registers 100000 free blocks of 4 KB: 409600000 / 1048576 = 390.625, shown
		// as 390.63 MB.
		assertEquals("Memory card: 390.63 MB free", ((TextView) activity.findViewById(R.id.dbc_sdfreetext)).getText().toString());
	}

	@Test
	public void mainListsCategoriesAndBackReturns() throws Exception {
		MainActivity main = Host.startMain();
		ListView list = (ListView) main.findViewById(R.id.main_listView);
		TextView title = (TextView) main.findViewById(R.id.main_topTextView);
		assertEquals(Arrays.asList("Мясные супы", "Рыбные супы", "Овощные супы", "О супах"), Host.rows(list));
		// At the top parent_id is 0, so the header falls back to the shortname string.
		assertEquals("Супы", title.getText().toString());

		Host.tap(list, "Мясные супы");
		assertEquals(Arrays.asList("Борщи", "Солянка мясная сборная", "Рассольник"), Host.rows(list));
		assertEquals("Мясные супы", title.getText().toString());
		Host.tap(list, "Борщи");
		assertEquals(Arrays.asList("Борщ украинский", "Борщ московский"), Host.rows(list));
		assertEquals("Мясные супы  |  Борщи", title.getText().toString());

		// Three Backs: the first pops back to Мясные супы, the second to the top level, and the
		// third finds the stack empty and finishes the activity.
		main.onBackPressed();
		assertEquals("Мясные супы", title.getText().toString());
		main.onBackPressed();
		assertEquals(Arrays.asList("Мясные супы", "Рыбные супы", "Овощные супы", "О супах"), Host.rows(list));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void articleOpensInWordActivity() throws Exception {
		MainActivity main = Host.startMain();
		Host.tap((ListView) main.findViewById(R.id.main_listView), "О супах");
		Activity word = Host.next(main);
		assertTrue(word instanceof WordActivity);
		assertEquals("О супах", ((TextView) word.findViewById(R.id.word_wordtextView)).getText().toString());
		assertEquals("Супы", ((TextView) word.findViewById(R.id.word_TitleTextView)).getText().toString());
		String html = shadowOf((WebView) word.findViewById(R.id.word_webViewHtml)).getLastLoadDataWithBaseURL().data;
		MyApplication app = (MyApplication) word.getApplication();
		// The page must be exactly what prepareArticle makes of the descrhtml extra passed from
		// the main screen.
		assertEquals(app.prepareArticle(word.getIntent().getStringExtra("descrhtml"), true), html);
		assertTrue(html.contains("Бульон варят на медленном огне"));
	}

	@Test
	public void mainWithoutDatabaseOpensInstall() throws Exception {
		// Here the card is prepared but the book is not unzipped, so there is no dict.db. The
		// intent to DBCopyActivity is then found on the application, not on the activity.
		Host.card();
		MainActivity main = (MainActivity) Host.start(new Intent(Host.context(), MainActivity.class));
		assertTrue(main.isFinishing());
		Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(DBCopyActivity.class.getName(), install.getComponent().getClassName());
	}
}
