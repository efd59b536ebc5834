/*
 * Shows the user's saved favorites, loaded from the database by FetchFavorites, as a list, and
 * opens a chosen entry in one of two ways. If the showArticleNear preference is set, the article
 * appears in a side panel of this screen; otherwise WordActivity is started. names and dictids are
 * parallel lists: every change touches both at the same index, and the adapter renders names. The
 * current article lives in the fields word, caseword, direction, dict_id and descrhtml, which the
 * click, locate, swipe and resume paths all read and overwrite. onResume reopens the database and
 * reloads the list, and onPause closes it again. Page script can raise a locate bar through
 * JsInterface, and a free build also loads a banner ad.
 */
package com.milenex.ref.cookrecsouprus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

/**
 * The lint suppression covers the setJavaScriptEnabled call in onCreate, which the article page
 * needs in order to reach JsInterface.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FavoritesActivity extends Activity implements AdListener,
		OnClickListener {

	/**
	 * Created only in the free branch of PayedAndFreeWorkout; it stays null when isfree is
	 * "false".
	 */
	private AdView adView;

	/**
	 * Log tag used only by the speech callbacks and by the API-key error in prepareTTSEngine.
	 */
	private static final String TAG = "Tavola dictionary";
	/**
	 * Text size for list rows, refreshed from the "fontsize" preference in onResume; the adapter
	 * also derives row padding from it. Several methods declare a local fontSize that shadows this
	 * field.
	 */
	Float fontSize = 20.0F;
	/**
	 * Theme number from the "listTheme" preference; the adapter maps 1 to 8 to row colours, and
	 * any other value leaves the row defaults.
	 */
	Integer themeid = 2;
	// variable for saving position
	Integer prevposition = -1;
	
	// variables for saving dict ids and the current article
	ArrayList<Integer> dictids;
	/**
	 * Article HTML after prepareArticle, ready for the WebView.
	 */
	String readyhtml;
	/**
	 * Raw article body from the database, decrypted first when the database is encrypted. It
	 * starts empty, so the first onResume renders prepareArticle of an empty body.
	 */
	String descrhtml = "";
	String word = "";
	/**
	 * The values below describe the article currently shown. A dict_id of 0 means no article yet,
	 * and the favorite toggle ignores that case.
	 */
	Integer direction = 0;
	Integer dict_id = 0;
	Integer parent_id = 0;
	String caseword = "";

	/**
	 * Set to 1 by onCreateContextMenu; onContextItemSelected acts only when it is 1.
	 */
	Integer currentContextMenu = 0;

	/**
	 * Display titles (caseword) in list order, always kept index-aligned with dictids.
	 */
	ArrayList<String> names;
	MyCustomAdapter namesAA;
	ListView namesListView;
	/**
	 * Base context used for toasts, animations and the gesture detector.
	 */
	Context _context;

	SpeechSynthesis synthesis;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites);

		// Stored before PayedAndFreeWorkout and the listeners, which may use it.
		_context = getBaseContext();

		FrameLayout wordfind = (FrameLayout) this
				.findViewById(R.id.fav_wordlocatebar);
		// The locate bar stays hidden until page script calls JsInterface.findword.
		wordfind.setVisibility(View.GONE);

		// Needs the layout already set, because it looks up the banner views.
		PayedAndFreeWorkout();
		names = new ArrayList<String>();
		dictids = new ArrayList<Integer>();

		// The adapter wraps the same names list object, so later edits to names followed by
		// notifyDataSetChanged update the list.
		namesAA = new MyCustomAdapter(getApplicationContext(), R.layout.row,
				names);

		// Read once per creation. It decides whether taps open the side panel or WordActivity, and
		// whether swipes step through entries or close the screen.
		showArticleNear = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("showArticleNearList", false);

		// speech button
		Button addfavbutton = (Button) findViewById(R.id.fav_AddFavButton);
		// The three article buttons stay hidden until an article is shown in the side panel.
		addfavbutton.setVisibility(View.GONE);
		Button speechbutton = (Button) findViewById(R.id.fav_SpeechButton);
		speechbutton.setVisibility(View.GONE);
		Button fullscreenbutton = (Button) findViewById(R.id.fav_FullScreenButton);
		fullscreenbutton.setVisibility(View.GONE);
		// speech button

		// list button
		namesListView = (ListView) findViewById(R.id.fav_listView);
		// Long-press on a row builds the menu in onCreateContextMenu.
		registerForContextMenu(namesListView);
		namesListView.setAdapter(namesAA);
		// list button

		// HTML view
		JsInterface jsInterface = new JsInterface();
		WebView webtv = (WebView) this.findViewById(R.id.fav_webViewHtml);
		webtv.getSettings().setJavaScriptEnabled(true);
		// Exposes JsInterface to page script under the name "android", so the article HTML can
		// call findword.
		webtv.addJavascriptInterface(jsInterface, "android");
		// HTML view

		// gesture detector
		gestureDetector = new GestureDetector(_context,
				new MyGestureDetector());
		// Forwards every touch to the gesture detector, so a fling on any registered view can
		// change the article.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		LinearLayout mainlo = (LinearLayout) this
				.findViewById(R.id.fav_motherLayout);
		// Each view gets both the activity's empty onClick and the gesture listener. The later
		// setOnClickListener calls on the three buttons replace the activity listener, because a
		// view holds only one click listener.
		mainlo.setOnClickListener(this);
		mainlo.setOnTouchListener(gestureListener);
		LinearLayout mainmainlo = (LinearLayout) this
				.findViewById(R.id.fav_mainLayout);
		mainmainlo.setOnClickListener(this);
		mainmainlo.setOnTouchListener(gestureListener);
		addfavbutton.setOnClickListener(this);
		addfavbutton.setOnTouchListener(gestureListener);
		speechbutton.setOnClickListener(this);
		speechbutton.setOnTouchListener(gestureListener);
		fullscreenbutton.setOnClickListener(this);
		fullscreenbutton.setOnTouchListener(gestureListener);
		speechbutton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Speech needs the network, so it is skipped with a toast when no
						// connected network is reported.
						boolean isinetconnected = checkInternetConnection(getBaseContext());
						if (isinetconnected) {
							MyApplication appState = ((MyApplication) getApplicationContext());
							String voiceType = appState
									.getVoiceType(direction);
							// prepareTTSEngine returns null when the speech API key is rejected,
							// which leads to the not-initialised toast below.
							SpeechSynthesis synthesis = prepareTTSEngine(voiceType);
							if (synthesis != null) {

								try {
									// Speaks word, not the display form caseword.
									synthesis.speak(word);
								} catch (BusyException e) {
									e.printStackTrace();
									Toast.makeText(_context,
											getString(R.string.err_sdkbusy),
											Toast.LENGTH_LONG).show();
								} catch (NoNetworkException e) {
									Toast.makeText(_context,
											getString(R.string.no_internet_connection),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(_context,
										getString(R.string.ttsnotinit),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(_context,
									getString(R.string.no_internet_connection),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		fullscreenbutton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// show fullscreen
						Bundle b = new Bundle();
						// Hands the current article to WordActivity. It also stores the list
						// position and the id list in the application object before the start.
						MyApplication appState = (MyApplication) getApplicationContext();
						b.putString("descrhtml", descrhtml);
						b.putString("word", word);
						b.putString("caseword", caseword);
						b.putInt("direction", direction);
						b.putInt("dictid", dict_id);
						b.putBoolean("camefromwidget", false);
						appState.setListPosition(prevposition);
						appState.setDictIDs(dictids);

						Intent myIntent = new Intent(getBaseContext(),
								WordActivity.class);
						myIntent.putExtras(b);
						startActivityForResult(myIntent, 0);
					}
				});
		addfavbutton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// No article is shown yet, so there is nothing to toggle.
						if (!dict_id.equals(0)) {
							MyApplication appState = ((MyApplication) getApplicationContext());
							Boolean isinfav = appState.getDB().IsInFavorites(
									dict_id);
							// Toggles the entry: it is removed if already a favorite, otherwise
							// added.
							if (isinfav.equals(true)) {
								appState.getDB().RemoveWordFromFavorite(dict_id);
								Toast.makeText(
										getApplicationContext(),
										getText(R.string.removedfromfav),
										Toast.LENGTH_SHORT).show();
								addfavbutton
										.setBackgroundResource(R.drawable.favoritesgrey);

								// names must be edited first, because its index is looked up in
								// dictids, which the next line changes. indexOf returns an int, so
								// remove(int) deletes by position, not by value.
								names.remove(dictids.indexOf(dict_id));
								dictids.remove(dictids.indexOf(dict_id));
								namesAA.notifyDataSetChanged();

							} else {
								appState.getDB().SetFavoriteItemByQuery(word,
										caseword, direction, dict_id,
										appState.getIsReference());
								Toast.makeText(getApplicationContext(),
										getText(R.string.addedtofav),
										Toast.LENGTH_SHORT).show();
								addfavbutton
										.setBackgroundResource(R.drawable.favorites);
								// A new favorite is put at the head of both lists, which keeps
								// them aligned.
								names.add(0, caseword);
								dictids.add(0,dict_id);
								namesAA.notifyDataSetChanged();

							}

						}
					}
				});
		// On click listener for list
		namesListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// store the clicked position
				prevposition = position;
				Bundle b = new Bundle();
				dict_id = dictids.get(position);

				FrameLayout wordfind = (FrameLayout) findViewById(R.id.fav_wordlocatebar);
				wordfind.setVisibility(View.GONE);

				MyApplication appState = ((MyApplication) getApplicationContext());
				Cursor cur = null;
				// Reference mode reads articles through a different query.
				if (appState.getIsReference()) {
					cur = appState.getDB()
							.fetchReferenceDescrsByQuery(dict_id);
				} else {
					cur = appState.getDB().fetchDescrsByQuery(dict_id);
				}

				// If the cursor has no row, the article fields keep the previous article's values,
				// and the history call below records those.
				if (cur.moveToFirst()) {
					int wordColumn = cur.getColumnIndex("word");
					int casewordColumn = cur.getColumnIndex("caseword");
					int directionColumn = cur.getColumnIndex("direction");

					// crypt
					if (appState.getDB().isEncrypted) {
						int descrColumn = cur.getColumnIndex("descrblob");
						byte[] descrencrypted = cur.getBlob(descrColumn);
						Decrypter decrypter = new Decrypter();
						descrhtml = decrypter.decrypt(descrencrypted);
					} else {
						int descrColumn = cur.getColumnIndex("descr");
						descrhtml = cur.getString(descrColumn);
					}
					// crypt

					word = cur.getString(wordColumn);
					caseword = cur.getString(casewordColumn);
					direction = cur.getInt(directionColumn);

					// parentid exists only in reference mode. It is pushed to the application
					// object, and onDestroy resets it to 0.
					if (appState.getIsReference()) {
						int parentidColumn = cur.getColumnIndex("parentid");
						parent_id = cur.getInt(parentidColumn);
						appState.setParentID(parent_id);
					}

				}
				cur.close();

				// Every article opened from the list is added to history.
				appState.getDB().SetHistoryItemByQuery(word, caseword,
						direction, dict_id, appState.getIsReference());

				ListView namesListView = (ListView) findViewById(R.id.fav_listView); // list

				// The checked position drives the adapter's highlight, which reads
				// getCheckedItemPosition.
				namesListView.setItemChecked(position, true);

				if (showArticleNear) {
					readyhtml = appState.prepareArticle(descrhtml, true);
					WebView webtv = (WebView) findViewById(R.id.fav_webViewHtml);
					TextView wordtv = (TextView) findViewById(R.id.fav_wordtextView); // text

					Animation slideRight = AnimationUtils.loadAnimation(
							_context, R.anim.slide_right_in);
					LinearLayout right_linearlayout = (LinearLayout) findViewById(R.id.fav_rightLinearLayout);
					// The slide animation plays only when the panel first appears, not on each
					// later tap.
					if (right_linearlayout.getVisibility() != View.VISIBLE)
						right_linearlayout.startAnimation(slideRight);
					right_linearlayout.setVisibility(View.VISIBLE);
					// Long titles are cut to 400 characters plus "...".
					if (caseword.length() > 400) {
						String cutted_caseword = caseword.substring(0, 400)
								.concat("...");
						wordtv.setText(cutted_caseword);
					} else
						wordtv.setText(caseword);

					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(_context);
					Float fontSize;
					fontSize = Float.valueOf(sharedPreferences.getString(
							"fontsize", "20"));
					Float headerFontSize;
					// The header size shrinks with title length, 100 / length * fontSize, then is
					// clamped to [12, fontSize + 2]. With fontSize 20: "soup" (4) gives 500,
					// clamped to 22; 100 characters gives 20; 200 gives 10, raised to 12; an empty
					// title uses 20.
					if (caseword.length() > 0)
						headerFontSize = (1.0F / Float.valueOf(caseword
								.length())) * 100.0F * fontSize;
					else
						headerFontSize = fontSize;
					if (headerFontSize > fontSize + 2.0F)
						headerFontSize = fontSize + 2.0F;
					if (headerFontSize < 12.0F)
						headerFontSize = 12.0F;
					wordtv.setTextSize(headerFontSize);

					// No base URL is given, and the history entry is about:blank.
					webtv.loadDataWithBaseURL(null, readyhtml, "text/html",
							"utf-8", "about:blank");
					webtv.setBackgroundColor(Color.TRANSPARENT);

					Button addfavbutton = (Button) findViewById(R.id.fav_AddFavButton);
					addfavbutton.setVisibility(View.VISIBLE);
					Button fullscreenbutton = (Button) findViewById(R.id.fav_FullScreenButton);
					fullscreenbutton.setVisibility(View.VISIBLE);

					// The star icon shows the database state, not the list, since the article may
					// have been reached another way.
					Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
					if (isinfav.equals(true)) {
						addfavbutton
								.setBackgroundResource(R.drawable.favorites);
					} else {
						addfavbutton
								.setBackgroundResource(R.drawable.favoritesgrey);
					}
					String voiceType = appState.getVoiceType(direction);
					// A voice type of "none" means no speech for this direction, so the button is
					// hidden.
					if (voiceType.equals("none")) {
						speechbutton.setVisibility(View.GONE);
					} else {
						speechbutton.setVisibility(View.VISIBLE);
					}
				} else {
					// Without the side panel, the article is handed to WordActivity along with the
					// tapped position.
					b.putString("descrhtml", descrhtml);
					b.putString("word", word);
					b.putString("caseword", caseword);
					b.putInt("direction", direction);
					b.putInt("dictid", dict_id);
					b.putBoolean("camefromwidget", false);
					appState.setListPosition(position);
					appState.setDictIDs(dictids);

					Intent myIntent = new Intent(getBaseContext(),
							WordActivity.class);
					myIntent.putExtras(b);
					startActivityForResult(myIntent, 0);
				}
			}
		});

		Button wordlocatebutton = (Button) findViewById(R.id.fav_LocateButton);
		// OnClickListener for the locate button
		wordlocatebutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyApplication appState = ((MyApplication) getApplicationContext());
				ListView namesListView = (ListView) findViewById(R.id.fav_listView);
				// The range check guards against prevposition pointing past a list that has since
				// shrunk.
				if (prevposition >= 0 && prevposition < namesListView.getCount()) {
				namesListView.setItemChecked(prevposition, false);
				}
				// Returns the matching Word or null. When nothing is found, the activity finishes,
				// just as onResume does when a word is pending.
				Word wordfound = appState.setWordToLocate(wordtolocate);
				if (wordfound != null) { // found
					descrhtml = wordfound.getDescr();
					readyhtml = appState.prepareArticle(descrhtml, true);
					word = wordfound.getWord();
					caseword = wordfound.getCaseWord();
					direction = wordfound.getDir();
					dict_id = wordfound.getID();

					WebView webtv = (WebView) findViewById(R.id.fav_webViewHtml);
					TextView wordtv = (TextView) findViewById(R.id.fav_wordtextView);
					webtv.loadDataWithBaseURL(null, readyhtml, "text/html",
							"utf-8", "about:blank");
					webtv.setBackgroundColor(Color.TRANSPARENT);
					if (caseword.length() > 400) {
						String cutted_caseword = caseword.substring(0, 400)
								.concat("...");
						wordtv.setText(cutted_caseword);
					} else
						wordtv.setText(caseword);

					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(_context);
					Float fontSize;
					fontSize = Float.valueOf(sharedPreferences.getString(
							"fontsize", "20"));
					Float headerFontSize;
					if (caseword.length() > 0)
						headerFontSize = (1.0F / Float.valueOf(caseword
								.length())) * 100.0F * fontSize;
					else
						headerFontSize = fontSize;
					if (headerFontSize > fontSize + 2.0F)
						headerFontSize = fontSize + 2.0F;
					if (headerFontSize < 12.0F)
						headerFontSize = 12.0F;
					wordtv.setTextSize(headerFontSize);

					// Guards the database lookup, as in the favorite toggle.
					if (!dict_id.equals(0)) {
						Boolean isinfav = appState.getDB().IsInFavorites(
								dict_id);
						if (isinfav.equals(true)) {
							// addfavbutton and speechbutton are the locals captured from onCreate.
							addfavbutton
									.setBackgroundResource(R.drawable.favorites);
						} else {
							addfavbutton
									.setBackgroundResource(R.drawable.favoritesgrey);
						}
					}

					// A located word is recorded in history just like a tapped one.
					appState.getDB().SetHistoryItemByQuery(word, caseword,
							direction, dict_id, appState.getIsReference());

					FrameLayout wordfind = (FrameLayout) findViewById(R.id.fav_wordlocatebar);
					wordfind.setVisibility(View.GONE);

					if (appState.getVoiceType(direction).equals("none")) {
						speechbutton.setVisibility(View.GONE);
					} else {
						speechbutton.setVisibility(View.VISIBLE);
					}
				} else { // not found
					finish();
				}
			}
		});

		LinearLayout adText = (LinearLayout) findViewById(R.id.fav_bannerOfferFull);
		adText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ getString(R.string.linktofull)));
				startActivity(browserIntent);
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication appState = ((MyApplication) getApplicationContext());
		// Closes the shared database and clears the parent id set by reference-mode lookups.
		appState.getDB().close();
		appState.setParentID(0);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// context menu for listview
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes both names and dictids.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		Integer menuItemIndex = item.getItemId();

		Button addfavbutton = (Button) findViewById(R.id.fav_AddFavButton);

		if (currentContextMenu.equals(1)) {

			// Item ids equal the array index from onCreateContextMenu: 0 removes one entry, and
			// any other id clears all favorites.
			if (menuItemIndex.equals(0)) { // Remove from favorites

				// the article shown keeps its id and title
				Integer removed_id = dictids.get(info.position);

				MyApplication appState = ((MyApplication) getApplicationContext());
				appState.getDB().RemoveWordFromFavorite(removed_id);
				names.remove(info.position);
				dictids.remove(info.position);
				namesAA.notifyDataSetChanged();
				// The star turns grey only if the removed entry is the article on display.
				if (removed_id.equals(dict_id))
					addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
				Toast.makeText(getApplicationContext(),
						getText(R.string.removedfromfav),
						Toast.LENGTH_SHORT).show();

			} else { // Clear

				MyApplication appState = ((MyApplication) getApplicationContext());
				appState.getDB().ClearFavorites();
				names.clear();
				dictids.clear();
				namesAA.notifyDataSetChanged();
				addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
				Toast.makeText(getApplicationContext(),
						getText(R.string.favoritescleared),
						Toast.LENGTH_SHORT).show();
			}

		}

		return true;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The menu is built only for the favorites list; the header shows the pressed row's title.
		if (v.getId() == R.id.fav_listView) { // if user clicks "list"
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(names.get(info.position)); // selected word as context title
			String[] menuItems = getResources().getStringArray(
					R.array.favcontextmenu); // fill
			for (int i = 0; i < menuItems.length; i++) {
				// Each item's id and order equal its index in the favcontextmenu array.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
			// Arms onContextItemSelected.
			currentContextMenu = 1;
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The third item of the inflated menu is shown only when isfree is not "false".
		MenuItem removeads = menu.getItem(2);
		if (getString(R.string.isfree).equals("false")) {
			removeads.setVisible(false);
		} else {
			removeads.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates the options menu from the context_menu_fav resource.
		inflater.inflate(R.layout.context_menu_fav, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		switch (item.getItemId()) {
		case R.id.fav_submenu_settings:
			// Launch Preference activity
			myIntent = new Intent(getBaseContext(), Preferences.class);
			startActivityForResult(myIntent, 0);
			break;

		case R.id.fav_submenu_viewinfo:
			myIntent = new Intent(getBaseContext(), InfoActivity.class);
			startActivityForResult(myIntent, 0);
			break;

		case R.id.fav_submenu_removeads:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id="
							+ getString(R.string.linktofull)));
			startActivity(browserIntent);
			break;

		// Clearing everything asks for confirmation first. The positive button runs the same steps
		// as the context menu's clear item.
		case R.id.fav_submenu_deleteall:

			// Dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setTitle("")
					.setMessage(getString(R.string.clearfav))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									MyApplication appState = ((MyApplication) getApplicationContext());
									appState.getDB().ClearFavorites();
									names.clear();
									dictids.clear();
									namesAA.notifyDataSetChanged();
									Button addfavbutton = (Button) findViewById(R.id.fav_AddFavButton);
									addfavbutton
											.setBackgroundResource(R.drawable.favoritesgrey);
									Toast.makeText(
											getApplicationContext(),
											getText(R.string.favoritescleared),
											Toast.LENGTH_SHORT).show();

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel just dismisses the dialog; nothing is deleted.
									dialog.cancel();
								}
							}).setIcon(R.drawable.deleteall);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// Dialog

			break;

		default:
			// Unknown items go to the platform default.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		MyApplication appState = ((MyApplication) getApplicationContext());
		DataBaseHelper db = appState.getDB();
		// Reopens the database that onPause closed.
		if (!db.isOpened()) {
			db.openDataBase();
		}
		
		// a word is waiting to be located: leave this activity
		if (appState.haveWordToLocate()) {
			// finish() does not return, so the rest of this method still runs before the activity
			// goes away.
			finish();
		}

		ListView namesListView = (ListView) findViewById(R.id.fav_listView);
		// The list still holds the previous load here, so its count bounds the uncheck.
		if (prevposition >= 0 && prevposition < namesListView.getCount()) {
		namesListView.setItemChecked(prevposition, false);
		}

		// context menu on touch hold
		registerForContextMenu(namesListView);

		// Both lists are cleared and refilled from the database on every resume, so entries are
		// never duplicated.
		Cursor cur = appState.getDB().FetchFavorites();
		names.clear();
		dictids.clear();
		FrameLayout wordfind = (FrameLayout) this
				.findViewById(R.id.fav_wordlocatebar);
		wordfind.setVisibility(View.GONE);
		if (cur.moveToFirst()) {
			int casewordColumn = cur.getColumnIndex("caseword");
			int idColumn = cur.getColumnIndex("dict_id");
			do {
				// Get the field values
				String word = cur.getString(casewordColumn);
				// This writes the dict_id field, so after a non-empty reload it holds the last
				// favorite's id. word here is a local that shadows the field.
				dict_id = cur.getInt(idColumn);
				// Add this word to our list
				names.add(word);
				dictids.add(dict_id);
			} while (cur.moveToNext());
		}
		cur.close();
		namesAA.notifyDataSetChanged();

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// ZOOM webview
		WebView webtv = (WebView) this.findViewById(R.id.fav_webViewHtml);
		// Zoom settings are applied only in reference mode.
		if (appState.getIsReference()) {

			Boolean webviewZoom = sharedPreferences.getBoolean("webviewZoom",
					true);
			webtv.getSettings().setSupportZoom(true);
			if (webviewZoom) {
				webtv.getSettings().setBuiltInZoomControls(true);
			} else {
				webtv.getSettings().setBuiltInZoomControls(false);
			}
		}
		// ZOOM webview

		String fsize = sharedPreferences.getString("fontsize", "20");
		// Refreshes the field the adapter uses for row text size and padding.
		fontSize = Float.valueOf(fsize);

		// ///////////////////////

		Boolean fullScreen = sharedPreferences.getBoolean("showFullScreen",
				false);
		// Follows the "showFullScreen" preference on each resume, so a change in settings applies
		// on return.
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		LinearLayout right_linearlayout = (LinearLayout) findViewById(R.id.fav_rightLinearLayout);
		// The side panel is hidden on every resume, even though the current article is rendered
		// again below.
		right_linearlayout.setVisibility(View.GONE);

		LinearLayout toplayout = (LinearLayout) findViewById(R.id.fav_topLinearLayout);
		String theme = sharedPreferences.getString("listTheme", "2");
		// Integer.valueOf throws if the stored theme is not numeric.
		themeid = Integer.valueOf(theme);
		TextView wordtextview = (TextView) findViewById(R.id.fav_wordtextView);
		if (caseword.length() > 400) {
			String cutted_caseword = caseword.substring(0, 400)
					.concat("...");
			wordtextview.setText(cutted_caseword);
		} else
			wordtextview.setText(caseword);

		Float fontSize;
		fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));
		Float headerFontSize;
		// Same header size rule as in the item click, for example 22 for "soup" at fontSize 20.
		if (caseword.length() > 0)
			headerFontSize = (1.0F / Float.valueOf(caseword.length())) * 100.0F
					* fontSize;
		else
			headerFontSize = fontSize;
		if (headerFontSize > fontSize + 2.0F)
			headerFontSize = fontSize + 2.0F;
		if (headerFontSize < 12.0F)
			headerFontSize = 12.0F;
		wordtextview.setTextSize(headerFontSize);
		// Re-renders whatever article is current, possibly the empty initial body.
		readyhtml = appState.prepareArticle(descrhtml, true);
		webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8",
				"about:blank");
		webtv.setBackgroundColor(Color.TRANSPARENT);

		// Window background, top bar and title colour all come from the application's theme
		// getters.
		getWindow().setBackgroundDrawableResource(appState.getBackground());
		toplayout.setBackgroundResource(appState.getTopBackground());
		wordtextview.setTextColor(getResources().getColor(
				appState.getTextColor()));

	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication appState = ((MyApplication) getApplicationContext());
		// Paired with the reopen in onResume.
		appState.getDB().close();
	}

	// ////////////////////////////////////////////////////////////////////////////
	public static boolean checkInternetConnection(Context context) {
		// Returns true only when an active network exists, is available and is connected.
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the speech engine instance, attaches callbacks that only log, and sets the voice. If
	 * the API key is rejected, it shows a toast and returns null.
	 */
	private SpeechSynthesis prepareTTSEngine(String voice) {
		SpeechSynthesis synthesis = null;
		try {
			synthesis = SpeechSynthesis.getInstance(this);
			synthesis
					.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {
						public void onPlayStart() {
							Log.i(TAG, "onPlayStart");
						}

						public void onPlayCanceled() {
							Log.i(TAG, "onPlayCanceled");
						}

						public void onPlayStopped() {
							Log.i(TAG, "onPlayStopped");
						}

						public void onPlayFailed(Exception e) {
							Log.e(TAG, "onPlayFailed");
							e.printStackTrace();
						}

						public void onPlaySuccessful() {
							Log.i(TAG, "onPlaySuccessful");
						}
					});

			// Voice comes from getVoiceType for the current direction.
			synthesis.setVoiceType(voice);
		} catch (InvalidApiKeyException e) {
			Log.e(TAG, "Invalid API key\n" + e.getStackTrace());
			Context context = _context;
			CharSequence text = "ERROR: Invalid API key";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			// Process API key error
			synthesis = null;
		}
		return synthesis;
	}

	/**
	 * Does nothing. The layouts and buttons register it only alongside the gesture listener, and
	 * registering a click listener marks a view clickable.
	 */
	@Override
	public void onClick(View view) {

	}

	// ////////////////
	Boolean showArticleNear;

	/**
	 * Moves to the next list entry with wraparound and shows it in the side panel. It does nothing
	 * while no entry has been opened (prevposition -1).
	 */
	public void setNextWord() {
		if (!prevposition.equals(-1)) {
			// From the last index the step wraps to 0.
			Integer nextposition = prevposition + 1;
			if (prevposition.equals(dictids.size() - 1))
				nextposition = 0;

			FrameLayout wordfind = (FrameLayout) this
					.findViewById(R.id.fav_wordlocatebar);
			wordfind.setVisibility(FrameLayout.GONE);

			// Counts ids below 100000000; with fewer than two there is nothing to step to.
			int cnt = 0;
			for (int ind = 0; ind < dictids.size(); ind++)
				if (dictids.get(ind) < 100000000)
					cnt++;
			if (cnt < 2)
				return;

			// Ids greater than 100000000 are skipped, wrapping past the end. For dictids [5,
			// 200000000, 7] from position 0: 1 is skipped, so it lands on 2 (id 7); from 2 it
			// wraps to 0 (id 5).
			while ((dictids.get(nextposition) > 100000000)&&(prevposition != nextposition)) {
				nextposition++;
				if (nextposition.equals(dictids.size()))
					nextposition = 0;
			}
			if (prevposition != nextposition) {

				ListView namesListView = (ListView) findViewById(R.id.fav_listView);
				if (prevposition >= 0 && prevposition < namesListView.getCount()) {
					namesListView.setItemChecked(prevposition, false);
				}
				if (nextposition >= 0 && nextposition < namesListView.getCount()) {
					namesListView.setItemChecked(nextposition, true);
				}
				// From here the steps mirror the item click's side-panel path: load, record
				// history, render, update the buttons.
				dict_id = dictids.get(nextposition);
				prevposition = nextposition;

				MyApplication appState = ((MyApplication) getApplicationContext());
				Cursor cur = appState.getIsReference() ? appState.getDB()
						.fetchReferenceDescrsByQuery(dict_id) : appState.getDB().fetchDescrsByQuery(dict_id);

				if (cur.moveToFirst()) {
					int wordColumn = cur.getColumnIndex("word");
					int casewordColumn = cur.getColumnIndex("caseword");
					int directionColumn = cur.getColumnIndex("direction");

					// crypt
					if (appState.getDB().isEncrypted) {
						int descrColumn = cur.getColumnIndex("descrblob");
						byte[] descrencrypted = cur.getBlob(descrColumn);
						Decrypter decrypter = new Decrypter();
						descrhtml = decrypter.decrypt(descrencrypted);
					} else {
						int descrColumn = cur.getColumnIndex("descr");
						descrhtml = cur.getString(descrColumn);
					}
					// crypt

					word = cur.getString(wordColumn);
					caseword = cur.getString(casewordColumn);
					direction = cur.getInt(directionColumn);

					if (appState.getIsReference()) {
						int parentidColumn = cur.getColumnIndex("parentid");
						parent_id = cur.getInt(parentidColumn);
						appState.setParentID(parent_id);
					}
				}
				cur.close();
				appState.getDB().SetHistoryItemByQuery(word, caseword,
						direction, dict_id, appState.getIsReference());

				// The title and header size follow the same 400-character cut and clamping as the
				// item click.
				readyhtml = appState.prepareArticle(descrhtml, true);
				WebView webtv = (WebView) findViewById(R.id.fav_webViewHtml);
				TextView wordtv = (TextView) findViewById(R.id.fav_wordtextView);
				if (caseword.length() > 400) {
					String cutted_caseword = caseword.substring(0, 400).concat(
							"...");
					wordtv.setText(cutted_caseword);
				} else
					wordtv.setText(caseword);

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				Float fontSize;
				fontSize = Float.valueOf(sharedPreferences.getString(
						"fontsize", "20"));
				Float headerFontSize;
				if (caseword.length() > 0)
					headerFontSize = (1.0F / Float.valueOf(caseword.length()))
							* 100.0F * fontSize;
				else
					headerFontSize = fontSize;
				if (headerFontSize > fontSize + 2.0F)
					headerFontSize = fontSize + 2.0F;
				if (headerFontSize < 12.0F)
					headerFontSize = 12.0F;
				wordtv.setTextSize(headerFontSize);

				webtv.loadDataWithBaseURL(null, readyhtml, "text/html",
						"utf-8", "about:blank");
				webtv.setBackgroundColor(Color.TRANSPARENT);

				Button addfavbutton = (Button) findViewById(R.id.fav_AddFavButton);
				addfavbutton.setVisibility(Button.VISIBLE);
				Button fullscreenbutton = (Button) findViewById(R.id.fav_FullScreenButton);
				fullscreenbutton.setVisibility(View.VISIBLE);

				Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
				if (isinfav.equals(true)) {
					addfavbutton.setBackgroundResource(R.drawable.favorites);
				} else {
					addfavbutton
							.setBackgroundResource(R.drawable.favoritesgrey);
				}
				String voiceType = appState.getVoiceType(direction);
				Button speechbutton = (Button) findViewById(R.id.fav_SpeechButton);
				if (voiceType.equals("none")) {
					speechbutton.setVisibility(View.GONE);
				} else {
					speechbutton.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * Mirror of setNextWord, stepping backwards: from index 0 it wraps to the last entry.
	 */
	public void setPrevWord() {
		if (!prevposition.equals(-1)) {
			Integer nextposition = prevposition - 1;
			if (prevposition.equals(0))
				nextposition = dictids.size() - 1;

			FrameLayout wordfind = (FrameLayout) this
					.findViewById(R.id.fav_wordlocatebar);
			wordfind.setVisibility(FrameLayout.GONE);

			int cnt = 0;
			for (int ind = 0; ind < dictids.size(); ind++)
				if (dictids.get(ind) < 100000000)
					cnt++;
			if (cnt < 2)
				return;

			// Skips ids greater than 100000000 going backwards, wrapping from -1 to the last
			// index.
			while ((dictids.get(nextposition) > 100000000)&&(prevposition != nextposition)) {
				nextposition--;
				if (nextposition.equals(-1))
					nextposition = dictids.size() - 1;
			}
			if (prevposition != nextposition) {
				ListView namesListView = (ListView) findViewById(R.id.fav_listView);
				if (prevposition >= 0 && prevposition < namesListView.getCount()) {
					namesListView.setItemChecked(prevposition, false);
				}
				if (nextposition >= 0 && nextposition < namesListView.getCount()) {
					namesListView.setItemChecked(nextposition, true);
				}
				// The entry is loaded and shown exactly as in setNextWord.
				dict_id = dictids.get(nextposition);
				prevposition = nextposition;

				MyApplication appState = ((MyApplication) getApplicationContext());
				Cursor cur = appState.getIsReference() ? appState.getDB()
						.fetchReferenceDescrsByQuery(dict_id) : appState.getDB().fetchDescrsByQuery(dict_id);

				if (cur.moveToFirst()) {
					int wordColumn = cur.getColumnIndex("word");
					int casewordColumn = cur.getColumnIndex("caseword");
					int directionColumn = cur.getColumnIndex("direction");

					// crypt
					if (appState.getDB().isEncrypted) {
						int descrColumn = cur.getColumnIndex("descrblob");
						byte[] descrencrypted = cur.getBlob(descrColumn);
						Decrypter decrypter = new Decrypter();
						descrhtml = decrypter.decrypt(descrencrypted);
					} else {
						int descrColumn = cur.getColumnIndex("descr");
						descrhtml = cur.getString(descrColumn);
					}
					// crypt

					word = cur.getString(wordColumn);
					caseword = cur.getString(casewordColumn);
					direction = cur.getInt(directionColumn);

					if (appState.getIsReference()) {
						int parentidColumn = cur.getColumnIndex("parentid");
						parent_id = cur.getInt(parentidColumn);
						appState.setParentID(parent_id);
					}
				}
				cur.close();
				appState.getDB().SetHistoryItemByQuery(word, caseword,
						direction, dict_id, appState.getIsReference());

				readyhtml = appState.prepareArticle(descrhtml, true);
				WebView webtv = (WebView) findViewById(R.id.fav_webViewHtml);
				TextView wordtv = (TextView) findViewById(R.id.fav_wordtextView);
				if (caseword.length() > 400) {
					String cutted_caseword = caseword.substring(0, 400).concat(
							"...");
					wordtv.setText(cutted_caseword);
				} else
					wordtv.setText(caseword);

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				Float fontSize;
				fontSize = Float.valueOf(sharedPreferences.getString(
						"fontsize", "20"));
				Float headerFontSize;
				if (caseword.length() > 0)
					headerFontSize = (1.0F / Float.valueOf(caseword.length()))
							* 100.0F * fontSize;
				else
					headerFontSize = fontSize;
				if (headerFontSize > fontSize + 2.0F)
					headerFontSize = fontSize + 2.0F;
				if (headerFontSize < 12.0F)
					headerFontSize = 12.0F;
				wordtv.setTextSize(headerFontSize);

				webtv.loadDataWithBaseURL(null, readyhtml, "text/html",
						"utf-8", "about:blank");
				webtv.setBackgroundColor(Color.TRANSPARENT);

				Button addfavbutton = (Button) findViewById(R.id.fav_AddFavButton);
				addfavbutton.setVisibility(Button.VISIBLE);
				Button fullscreenbutton = (Button) findViewById(R.id.fav_FullScreenButton);
				fullscreenbutton.setVisibility(View.VISIBLE);

				Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
				if (isinfav.equals(true)) {
					addfavbutton.setBackgroundResource(R.drawable.favorites);
				} else {
					addfavbutton
							.setBackgroundResource(R.drawable.favoritesgrey);
				}
				String voiceType = appState.getVoiceType(direction);
				Button speechbutton = (Button) findViewById(R.id.fav_SpeechButton);
				if (voiceType.equals("none")) {
					speechbutton.setVisibility(View.GONE);
				} else {
					speechbutton.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// word location
	String wordtolocate; // set from the article page through JsInterface.findword

	/**
	 * Bridge object reachable from page script as "android".
	 */
	private class JsInterface {
		/**
		 * Called from page script, not on the UI thread, which is why the view work is posted
		 * through runOnUiThread.
		 */
		public void findword(String msg) {
			// Stored before posting, because both the runnable and the locate button read this
			// field.
			wordtolocate = msg;
			// show the locate bar on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					TextView wordtextview = (TextView) findViewById(R.id.fav_wordSrch);
					wordtextview.setText(wordtolocate);
					FrameLayout wordfind = (FrameLayout) findViewById(R.id.fav_wordlocatebar);
					Animation slideDown = AnimationUtils.loadAnimation(
							_context, R.anim.slide_down_in);
					wordfind.startAnimation(slideDown);
					// Makes the locate bar visible so the user can press the locate button.
					wordfind.setVisibility(View.VISIBLE);

				}
			});

		}

	}

	// //////////////////////////////////////////////////////////////////////
	// Ad Mob
	// //////////////////////////////////////////////////////////////////////
	public void onReceiveAd(Ad ad) {
		// An ad arrived: the ad area is shown and the offer banner is hidden.
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.fav_AdLinearLayout);
		adlayout.setVisibility(View.VISIBLE);
		LinearLayout adText = (LinearLayout) findViewById(R.id.fav_bannerOfferFull);
		adText.setVisibility(View.GONE);
	}

	public void onFailedToReceiveAd(Ad ad, ErrorCode error) {

		// No ad: the offer banner is shown in its place, but only when the linktofull resource has
		// text.
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.fav_AdLinearLayout);
		adlayout.setVisibility(View.GONE);
		LinearLayout adText = (LinearLayout) findViewById(R.id.fav_bannerOfferFull);
		if (!getString(R.string.linktofull).equals("")) {
			adText.setVisibility(View.VISIBLE);
		} else {
			adText.setVisibility(View.GONE);
		}

	}

	/**
	 * The remaining AdListener callbacks need no handling here.
	 */
	public void onPresentScreen(Ad ad) {
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
	}

	/**
	 * A paid build (isfree "false") hides both the ad area and the offer banner. A free build
	 * builds and loads a banner ad.
	 */
	public void PayedAndFreeWorkout() {
		LinearLayout adText = (LinearLayout) findViewById(R.id.fav_bannerOfferFull);
		if (getString(R.string.isfree).equals("false")) {
			adText.setVisibility(View.GONE);

			LinearLayout adlayout = (LinearLayout) findViewById(R.id.fav_AdLinearLayout);
			adlayout.setVisibility(View.GONE);

		} else {

			AdSize banner_size = AdSize.BANNER;
			// The two checks compare the masked size bucket for equality, so at most one of them
			// matches: large screens get IAB_BANNER, extra-large get IAB_LEADERBOARD, and all
			// others keep BANNER.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				banner_size = AdSize.IAB_BANNER;
			}
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				banner_size = AdSize.IAB_LEADERBOARD;
			}

			String MY_AD_UNIT_ID = getString(R.string.admob_publisher_id);
			adView = new AdView(this, banner_size, MY_AD_UNIT_ID);
			adView.setAdListener(this);

			LinearLayout adlayout = (LinearLayout) findViewById(R.id.fav_AdLinearLayout);
			// The ad area stays hidden, with the offer showing, until onReceiveAd or
			// onFailedToReceiveAd decides.
			adlayout.setVisibility(View.GONE);

			adText.setVisibility(View.VISIBLE);
			adlayout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}

	}

	// //////////////////////////////////////////////////////////////////////
	// swipe gestures
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * A fling drifting more than this many pixels vertically is not treated as a horizontal swipe.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Minimum horizontal speed for a swipe; the horizontal distance must also exceed
	 * SWIPE_MIN_DISTANCE.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	class MyGestureDetector extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// For example, a 300-pixel leftward fling at 500 px/s with 40 pixels of vertical
				// drift counts as right-to-left; the same fling with 260 pixels of drift is
				// ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Right-to-left steps forward only when the side panel mode is on; otherwise
					// it does nothing.
					if (showArticleNear) {
						setNextWord();
					}
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Left-to-right steps back in side panel mode, and otherwise closes the
					// screen.
					if (showArticleNear) {
						setPrevWord();
					} else
						finish();
				}
			} catch (Exception e) {
				// nothing
			}
			// Any exception in the handling is swallowed, and false is always returned.
			return false;
		}

	}

	// ////////////////

	// Custom Adapter
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> names) {
			// The adapter holds the same list that the activity edits as names.
			super(context, textViewResourceId, names);
		}

		/**
		 * A new row is inflated on each call. Its text size, padding, highlight and colour all
		 * come from the activity's current fontSize, themeid and checked position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// We "inflate" the XML for a single row
			// to construct an instance of the View class
			// for displaying an individual row.
			//
			LayoutInflater inflater = getLayoutInflater();
			View row;
			row = inflater.inflate(R.layout.row, parent, false);

			// Get the TextView for the title
			// and set the text for this row's word
			TextView label = (TextView) row.findViewById(R.id.row_rowlabel);
			// Reads the outer names field, which is the same list the adapter was built with.
			label.setText(names.get(position));

			// set textsize
			label.setTextSize(fontSize);

			// set padding
			Integer padding = (int) (fontSize / 2);
			label.setPadding(padding, padding, padding, padding);

			// set background of current selection
			ListView namesListView = (ListView) findViewById(R.id.fav_listView);
			// Only the row matching the list's checked position gets a highlight background for
			// the theme.
			if (namesListView.getCheckedItemPosition() == position) {
				switch (themeid) {
				case 1:
					label.setBackgroundResource(R.drawable.row_sel_bg_black);
					break;
				case 2:
					label.setBackgroundResource(R.drawable.row_sel_bg_blue);
					break;
				case 3:
					label.setBackgroundResource(R.drawable.row_sel_bg_green);
					break;
				case 4:
					label.setBackgroundResource(R.drawable.row_sel_bg_grey);
					break;
				case 5:
					label.setBackgroundResource(R.drawable.row_sel_bg_orange);
					break;
				case 6:
					label.setBackgroundResource(R.drawable.row_sel_bg_pink);
					break;
				case 7:
					label.setBackgroundResource(R.drawable.row_sel_bg_purple);
					break;
				case 8:
					label.setBackgroundResource(R.drawable.row_sel_bg_white);
					break;
				}
			}

			// set text color
			switch (themeid) {
			case 1:
				label.setTextColor(getResources().getColor(R.color.blacktext));
				break;
			case 2:
				label.setTextColor(getResources().getColor(R.color.bluetext));
				break;
			case 3:
				label.setTextColor(getResources().getColor(R.color.greentext));
				break;
			case 4:
				label.setTextColor(getResources().getColor(R.color.greytext));
				break;
			case 5:
				label.setTextColor(getResources().getColor(R.color.orangetext));
				break;
			case 6:
				label.setTextColor(getResources().getColor(R.color.pinktext));
				break;
			case 7:
				label.setTextColor(getResources().getColor(R.color.purpletext));
				break;
			case 8:
				label.setTextColor(getResources().getColor(R.color.whitetext));
				break;
			}

			return row;
		}
	}

}
