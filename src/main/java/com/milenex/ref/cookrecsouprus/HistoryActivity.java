/*
 * Shows the stored lookup history as a list and lets the user open, browse, favourite, speak and
 * delete its entries. onResume refills the parallel lists names and dictids from the database
 * history cursor. A list tap, a swipe or the in-page locate bar loads one article by id, records
 * it again in history and renders it. When the showArticleNearList preference is set, the article
 * appears in a side pane beside the list; otherwise it goes to WordActivity through an intent
 * bundle and the application object. The fields word, caseword, direction, dict_id, descrhtml and
 * prevposition hold the article on screen and are shared by every handler. The database is closed
 * in onPause and onDestroy and reopened in onResume, so database calls expect the activity to be
 * resumed.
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
 * Lint is told to accept enabling JavaScript, which onCreate does so the article page can call
 * back through JsInterface. The activity is its own ad listener and also the empty click listener
 * set on its layouts and buttons.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HistoryActivity extends Activity implements AdListener, OnClickListener {
	/**
	 * Fling limits in pixels and pixels per second used by MyGestureDetector: a swipe must move
	 * more than 120 px sideways, faster than 200 px/s, and drift no more than 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private GestureDetector gestureDetector;
	/**
	 * Forwards every touch to gestureDetector; it is attached to the layouts and buttons so swipes
	 * register even when they start over those views.
	 */
	View.OnTouchListener gestureListener;
	/**
	 * List colour theme read from the listTheme preference in onResume; values 1 to 8 pick row
	 * colours in MyCustomAdapter, and any other value leaves the row layout's own colours.
	 */
	Integer themeid = 2;
	/**
	 * Row text size, refreshed from the fontsize preference in onResume; the header size
	 * calculations read the preference again into a local variable instead of this field.
	 */
	Float fontSize = 20f;
	ListView namesListView;
	/**
	 * Row captions; dictids holds the article id for the same index, so every add, remove and
	 * clear must touch both lists together.
	 */
	ArrayList<String> names;
	ArrayList<Integer> dictids;
	MyCustomAdapter namesAA;
	/**
	 * Index of the row whose article is shown; -1 means none yet, and in that state setNextWord
	 * and setPrevWord do nothing.
	 */
	Integer prevposition = -1;
	/**
	 * word, caseword and descrhtml describe the article on screen; caseword is the header text and
	 * descrhtml the raw article body before prepareArticle.
	 */
	String word = "";
	String caseword = "";
	/**
	 * Set by JsInterface.findword from page script and consumed when the locate button is pressed.
	 */
	String wordtolocate;
	String descrhtml = "";
	Integer direction = 0;
	/**
	 * An id of 0 means no article is loaded; the favourite button ignores presses while it is 0.
	 */
	Integer dict_id = 0;
	Integer parent_id = 0;
	SpeechSynthesis synthesis;
	private final static String TAG = "Tavola dictionary";
	Context _context;
	String readyhtml;
	/**
	 * Read once in onCreate, so a changed setting only applies when the activity is created again.
	 */
	Boolean showArticleNear;
	private AdView adView;
	/**
	 * Set to 1 when onCreateContextMenu builds the list menu; onContextItemSelected acts only in
	 * that case.
	 */
	Integer currentContextMenu = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		_context = getBaseContext();
		// The locate bar stays hidden until the page script calls findword.
		FrameLayout wordfind = (FrameLayout) findViewById(R.id.hist_wordlocatebar);
		wordfind.setVisibility(View.GONE);
		PayedAndFreeWorkout();
		// ---data to populate the ListView---
		names = new ArrayList<String>();
		dictids = new ArrayList<Integer>();
		// --we need to make use of a custom adapter
		namesAA = new MyCustomAdapter(getApplicationContext(), R.layout.row, names);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		showArticleNear = sharedPreferences.getBoolean("showArticleNearList", false);
		// The favourite, speech and full-screen buttons are hidden until an article is shown in
		// the side pane.
		Button addfavbutton = (Button) findViewById(R.id.hist_AddFavButton);
		addfavbutton.setVisibility(View.GONE);
		Button speechbutton = (Button) findViewById(R.id.hist_SpeechButton);
		speechbutton.setVisibility(View.GONE);
		Button fullscreenbutton = (Button) findViewById(R.id.hist_FullScreenButton);
		fullscreenbutton.setVisibility(View.GONE);
		namesListView = (ListView) findViewById(R.id.hist_listView);
		// Long presses on list rows go through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(namesListView);
		namesListView.setAdapter(namesAA);
		final JsInterface jsInterface = new JsInterface();
		final WebView webtv = (WebView) findViewById(R.id.hist_webViewHtml);
		webtv.getSettings().setJavaScriptEnabled(true);
		// Script in the loaded article reaches JsInterface under the name "android", for example
		// android.findword(text).
		webtv.addJavascriptInterface(jsInterface, "android");
		// Gesture detection
		gestureDetector = new GestureDetector(_context, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		LinearLayout mainlo = (LinearLayout) findViewById(R.id.hist_motherLayout);
		// The activity's own onClick is empty; only the touch listener does work here, feeding
		// swipes to the gesture detector.
		mainlo.setOnClickListener(this);
		mainlo.setOnTouchListener(gestureListener);
		LinearLayout mainmainlo = (LinearLayout) findViewById(R.id.hist_mainLayout);
		mainmainlo.setOnClickListener(this);
		mainmainlo.setOnTouchListener(gestureListener);
		addfavbutton.setOnClickListener(this);
		addfavbutton.setOnTouchListener(gestureListener);
		speechbutton.setOnClickListener(this);
		speechbutton.setOnTouchListener(gestureListener);
		fullscreenbutton.setOnClickListener(this);
		fullscreenbutton.setOnTouchListener(gestureListener);

		// This listener replaces the activity listener set above, while the touch listener stays.
		// Speech needs a network connection, the voice is chosen from the article direction, and a
		// null engine from prepareTTSEngine only shows a toast.
		speechbutton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				boolean isinetconnected = checkInternetConnection(getBaseContext());
				if (isinetconnected) {
					MyApplication appState = ((MyApplication) getApplicationContext());
					String voiceType = appState.getVoiceType(direction);
					SpeechSynthesis synthesis = prepareTTSEngine(voiceType);
					if (synthesis != null)
						try {
							synthesis.speak(word);
						} catch (final BusyException e) {
							e.printStackTrace();
							Toast.makeText(_context, getString(R.string.err_sdkbusy), Toast.LENGTH_LONG).show();
						} catch (NoNetworkException e) {
							Toast.makeText(_context, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
					else {
						Toast.makeText(_context, getString(R.string.ttsnotinit), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(_context, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Sends the current article to WordActivity with the same bundle keys as a list tap, using
		// prevposition as the list position.
		fullscreenbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				MyApplication appState = ((MyApplication) getApplicationContext());
				b.putString("descrhtml", descrhtml);
				b.putString("word", word);
				b.putString("caseword", caseword);
				b.putInt("direction", direction);
				b.putInt("dictid", dict_id);
				b.putBoolean("camefromwidget", false);
				appState.setListPosition(prevposition);
				appState.setDictIDs(dictids);
				Intent myIntent = new Intent(getBaseContext(), WordActivity.class);
				myIntent.putExtras(b);
				startActivityForResult(myIntent, 0);
			}
		});

		final Button wordlocatebutton = (Button) findViewById(R.id.hist_LocateButton);

		addfavbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the favourite state of the shown article and switches the icon to match;
				// nothing happens while dict_id is 0.
				if (!dict_id.equals(0)) {
					MyApplication appState = ((MyApplication) getApplicationContext());
					Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
					if (isinfav.equals(true)) {
						appState.getDB().RemoveWordFromFavorite(dict_id);
						Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
						addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
					} else {
						// A new favourite is stored from the current fields plus the
						// reference-mode flag of the application state.
						appState.getDB().SetFavoriteItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
						Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
						addfavbutton.setBackgroundResource(R.drawable.favorites);
					}
				}
			}
		});

		// Loads the tapped row's article by its id from dictids, records it in history, then shows
		// it in the side pane or in WordActivity.
		namesListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// prevposition is updated first so later swipes continue from this row.
				prevposition = position;
				Bundle b = new Bundle();
				dict_id = dictids.get(position);
				FrameLayout wordfind = (FrameLayout) findViewById(R.id.hist_wordlocatebar);
				wordfind.setVisibility(View.GONE);
				MyApplication appState = ((MyApplication) getApplicationContext());
				Cursor cur;
				// Reference mode reads another query; both cursors give word, caseword, direction
				// and the article body in descr or descrblob.
				if (appState.getIsReference()) {
					cur = appState.getDB().fetchReferenceDescrsByQuery(dict_id);
				} else {
					cur = appState.getDB().fetchDescrsByQuery(dict_id);
				}
				if (cur.moveToFirst()) {
					int wordColumn = cur.getColumnIndex("word");
					int casewordColumn = cur.getColumnIndex("caseword");
					int directionColumn = cur.getColumnIndex("direction");

					// When the database is flagged encrypted, the body is read as a blob from
					// descrblob and turned into HTML by Decrypter; otherwise the plain descr
					// column is used.
					if (appState.getDB().isEncrypted == true) {
						int descrColumn = cur.getColumnIndex("descrblob");
						// Get the bytes of the encrypted CipherText
						byte[] descrencrypted = cur.getBlob(descrColumn);
						Decrypter decrypter = new Decrypter();
						descrhtml = decrypter.decrypt(descrencrypted);
					} else {
						int descrColumn = cur.getColumnIndex("descr");
						descrhtml = cur.getString(descrColumn);
					}

					word = cur.getString(wordColumn);
					caseword = cur.getString(casewordColumn);
					direction = cur.getInt(directionColumn);
					// Only reference mode carries a parent id, which is also pushed into the
					// application state.
					if (appState.getIsReference()) {
						int parentidColumn = cur.getColumnIndex("parentid");
						parent_id = cur.getInt(parentidColumn);
						appState.setParentID(parent_id);
					}
				}
				// If the cursor had no row, the fields still hold the previously shown article,
				// and those are the values recorded into history next.
				cur.close();
				appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
				ListView namesListView = (ListView) findViewById(R.id.hist_listView);
				namesListView.setItemChecked(position, true);

				// With the side-pane setting on, the article is rendered here; otherwise it is
				// handed to WordActivity.
				if (showArticleNear) {
					readyhtml = appState.prepareArticle(descrhtml, true);
					WebView webtv = (WebView) findViewById(R.id.hist_webViewHtml);
					TextView wordtv = (TextView) findViewById(R.id.hist_wordtextView);
					Animation slideRight = AnimationUtils.loadAnimation(_context, R.anim.slide_right_in);
					LinearLayout right_linearlayout = (LinearLayout) findViewById(R.id.hist_rightLinearLayout);
					// The slide-in animation runs only when the pane is hidden, so tapping another
					// row while it is open does not replay it.
					if (right_linearlayout.getVisibility() != View.VISIBLE) {
						right_linearlayout.startAnimation(slideRight);
					}
					right_linearlayout.setVisibility(View.VISIBLE);
					webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
					webtv.setBackgroundColor(Color.TRANSPARENT);
					// Headers longer than 400 characters are cut to 400 plus "...", so a
					// 450-character header becomes 403 characters.
					if (caseword.length() > 400) {
						String cutted_caseword = caseword.substring(0, 400).concat("...");
						wordtv.setText(cutted_caseword);
					} else {
						wordtv.setText(caseword);
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
					// Header size is 100 × fontSize ÷ header length, clamped to between 12 and
					// fontSize + 2. With fontSize 20: length 10 gives 200, capped to 22; length
					// 100 gives 20; length 250 gives 8, raised to 12. An empty header uses
					// fontSize.
					Float fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));
					Float headerFontSize;
					if (caseword.length() > 0) {
						headerFontSize = (((1 / Float.valueOf(caseword.length())) * 100) * fontSize);
					} else {
						headerFontSize = fontSize;
					}
					if (headerFontSize > (fontSize + 2)) {
						headerFontSize = fontSize + 2;
					}
					if (headerFontSize < 12) {
						headerFontSize = 12f;
					}
					wordtv.setTextSize(headerFontSize);
					Button addfavbutton = (Button) findViewById(R.id.hist_AddFavButton);
					addfavbutton.setVisibility(View.VISIBLE);
					Button fullscreenbutton = (Button) findViewById(R.id.hist_FullScreenButton);
					fullscreenbutton.setVisibility(View.VISIBLE);
					// The favourite icon shows whether this id is already a favourite.
					Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
					if (isinfav.equals(true)) {
						addfavbutton.setBackgroundResource(R.drawable.favorites);
					} else {
						addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
					}
					// A voice type of "none" for this direction hides the speech button.
					String voiceType = appState.getVoiceType(direction);
					if (voiceType.equals("none")) {
						speechbutton.setVisibility(View.GONE);
					} else {
						speechbutton.setVisibility(View.VISIBLE);
					}
				} else {
					// WordActivity gets the article through bundle keys; the tapped position and
					// the whole id list go through the application object instead.
					b.putString("descrhtml", descrhtml);
					b.putString("word", word);
					b.putString("caseword", caseword);
					b.putInt("direction", direction);
					b.putInt("dictid", dict_id);
					b.putBoolean("camefromwidget", false);
					appState.setListPosition(position);
					appState.setDictIDs(dictids);
					Intent myIntent = new Intent(getBaseContext(), WordActivity.class);
					myIntent.putExtras(b);
					startActivityForResult(myIntent, 0);
				}
			}
		});

		// setWordToLocate returns the matching Word or null. A match is shown in the pane and
		// recorded in history; null closes this screen.
		wordlocatebutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyApplication appState = ((MyApplication) getApplicationContext());
				Word wordfound;
				wordfound = appState.setWordToLocate(wordtolocate);
				ListView namesListView = (ListView) findViewById(R.id.hist_listView);
				// The highlighted row is unchecked because the located article is not a list
				// selection; prevposition is kept, so swipes continue from the old row.
				if ((prevposition >= 0) && (prevposition < namesListView.getCount())) {
					namesListView.setItemChecked(prevposition, false);
				}
				if (wordfound != null) {
					descrhtml = wordfound.getDescr();
					readyhtml = appState.prepareArticle(descrhtml, true);
					word = wordfound.getWord();
					caseword = wordfound.getCaseWord();
					direction = wordfound.getDir();
					dict_id = wordfound.getID();
					WebView webtv = (WebView) findViewById(R.id.hist_webViewHtml);
					TextView wordtv = (TextView) findViewById(R.id.hist_wordtextView);
					webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
					webtv.setBackgroundColor(Color.TRANSPARENT);
					if (caseword.length() > 400) {
						String cutted_caseword = caseword.substring(0, 400).concat("...");
						wordtv.setText(cutted_caseword);
					} else {
						wordtv.setText(caseword);
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
					Float fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));
					Float headerFontSize;
					if (caseword.length() > 0) {
						headerFontSize = (((1 / Float.valueOf(caseword.length())) * 100) * fontSize);
					} else {
						headerFontSize = fontSize;
					}
					if (headerFontSize > (fontSize + 2)) {
						headerFontSize = fontSize + 2;
					}
					if (headerFontSize < 12) {
						headerFontSize = 12f;
					}
					wordtv.setTextSize(headerFontSize);
					// The favourite icon is only refreshed for a nonzero id.
					if (!dict_id.equals(0)) {
						Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
						if (isinfav.equals(true)) {
							addfavbutton.setBackgroundResource(R.drawable.favorites);
						} else {
							addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
						}
					}
					// The located article is written to history, but the list itself is only
					// rebuilt in the next onResume.
					appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
					FrameLayout wordfind = (FrameLayout) findViewById(R.id.hist_wordlocatebar);
					wordfind.setVisibility(View.GONE);
					String voiceType = appState.getVoiceType(direction);
					if (voiceType.equals("none")) {
						speechbutton.setVisibility(View.GONE);
					} else {
						speechbutton.setVisibility(View.VISIBLE);
					}
				} else {
					finish();
				}
			}
		});

		LinearLayout adText = (LinearLayout) findViewById(R.id.hist_bannerOfferFull);
		// The offer banner opens the store details page named by the linktofull resource.
		adText.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.linktofull)));
				startActivity(browserIntent);
			}
		});

	}

	/**
	 * A left swipe shows the next history entry; a right swipe shows the previous one, or closes
	 * the screen when the side pane is off. It always returns false, leaving the event unconsumed.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			try {
				// Movement of more than 250 px vertically is not treated as a sideways swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (showArticleNear) {
						setNextWord();
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (showArticleNear) {
						setPrevWord();
					} else {
						finish();
					}
				}
			} catch (final Exception e) {
			}
			// Any exception in the checks above is swallowed and the fling is reported as
			// unhandled.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication appState = ((MyApplication) getApplicationContext());
		appState.getDB().close();
		appState.setParentID(0);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Item id 0 deletes only the pressed row, removing the same index from the database, names
		// and dictids; any other item id clears the entire history.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		Integer menuItemIndex = item.getItemId();

		if (currentContextMenu.equals(1)) {
			if (menuItemIndex.equals(0)) {
				// the article shown keeps its id and title
				Integer removed_id = dictids.get(info.position);
				MyApplication appState = ((MyApplication) getApplicationContext());
				appState.getDB().RemoveWordFromHistory(removed_id);
				names.remove(info.position);
				dictids.remove(info.position);
				namesAA.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getText(R.string.removedfromhist), Toast.LENGTH_SHORT).show();
			} else {
				MyApplication appState = ((MyApplication) getApplicationContext());
				appState.getDB().ClearHistory();
				names.clear();
				dictids.clear();
				namesAA.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getText(R.string.historycleared), Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo) {
		// The header is the row's caption, and each item id equals its index in the
		// histcontextmenu array, so id 0 is its first entry.
		if (v.getId() == R.id.hist_listView) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(names.get(info.position));
			String[] menuItems = getResources().getStringArray(R.array.histcontextmenu);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
			currentContextMenu = 1;
		}
	}

	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		// The options menu comes from the context_menu_hist resource; onPrepareOptionsMenu then
		// adjusts its third item.
		inflater.inflate(R.layout.context_menu_hist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		final Intent myIntent;
		switch (item.getItemId()) {
		case R.id.hist_submenu_settings:
			myIntent = new Intent(getBaseContext(), Preferences.class);
			startActivityForResult(myIntent, 0);
			break;
		case R.id.hist_submenu_viewinfo:
			myIntent = new Intent(getBaseContext(), InfoActivity.class);
			startActivityForResult(myIntent, 0);
			break;
		case R.id.hist_submenu_removeads:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.linktofull)));
			startActivity(browserIntent);
			break;
		case R.id.hist_submenu_deleteall:
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			AlertDialog alertDialog;

			alertDialogBuilder.setTitle("")
			.setMessage(getString(R.string.clearhist))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				// Confirming clears the database history and both in-memory lists, as the clear
				// item in the context menu does.
				public void onClick(final DialogInterface dialog, final int which) {
					MyApplication appState = ((MyApplication) getApplicationContext());
					appState.getDB().ClearHistory();
					names.clear();
					dictids.clear();
					namesAA.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), getText(R.string.historycleared), Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			})
			.setIcon(R.drawable.deleteall);
			alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Expects the third item of the inflated menu to be the remove-ads entry; it is hidden
		// when the isfree string is "false".
		final MenuItem removeads = menu.getItem(2);
		if (getString(R.string.isfree).equals("false")) {
			removeads.setVisible(false);
		} else {
			removeads.setVisible(true);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication appState = ((MyApplication) getApplicationContext());
		DataBaseHelper db = appState.getDB();
		// Reopens the database closed in onPause.
		if (!db.isOpened()) {
			db.openDataBase();
		}
		// A pending word to locate makes this screen finish.
		if (appState.haveWordToLocate() == true) {
			finish();
		}
		final ListView namesListView = (ListView) findViewById(R.id.hist_listView);
		// Clears the old highlight before the list is rebuilt, checking the index is still within
		// the row count.
		if ((prevposition >= 0) && (prevposition < namesListView.getCount())) {
			namesListView.setItemChecked(prevposition, false);
		}
		// Rebuilds both lists in cursor order from the history table. The loop also overwrites
		// dict_id, so afterwards it holds the last row's id, or keeps its old value when the
		// history is empty.
		Cursor cur = appState.getDB().FetchHistory();
		dictids.clear();
		names.clear();

		if (cur.moveToFirst()) {
			int casewordColumn = cur.getColumnIndex("caseword");
			int idColumn = cur.getColumnIndex("dict_id");
			do {
				String word = cur.getString(casewordColumn);
				dict_id = cur.getInt(idColumn);
				names.add(word);
				dictids.add(dict_id);
			} while (cur.moveToNext());
		}
		cur.close();
		namesAA.notifyDataSetChanged();

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final Boolean fullScreen = sharedPreferences.getBoolean("showFullScreen", false);
		final WebView webtv = (WebView) findViewById(R.id.hist_webViewHtml);
		// Zoom is set up only in reference mode; the webviewZoom preference, default true,
		// controls the built-in zoom controls.
		if (appState.getIsReference()) {
			boolean webviewZoom = sharedPreferences.getBoolean("webviewZoom", true);
			webtv.getSettings().setSupportZoom(true);
			if (webviewZoom) {
				webtv.getSettings().setBuiltInZoomControls(true);
			} else {
				webtv.getSettings().setBuiltInZoomControls(false);
			}
		}
		final String fsize = sharedPreferences.getString("fontsize", "20");
		fontSize = Float.valueOf(fsize);
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		LinearLayout right_linearlayout = (LinearLayout) findViewById(R.id.hist_rightLinearLayout);
		// The side pane is hidden on each resume, but its header and page are still refilled below
		// from the current fields.
		right_linearlayout.setVisibility(View.GONE);

		LinearLayout toplayout = (LinearLayout) findViewById(R.id.hist_topLinearLayout);

		final String theme = sharedPreferences.getString("listTheme", "2");
		themeid = Integer.valueOf(theme);

		TextView wordtextview = (TextView) findViewById(R.id.hist_wordtextView);
		if (caseword.length() > 400) {
			String cutted_caseword = caseword.substring(0, 400).concat("...");
			wordtextview.setText(cutted_caseword);
		} else {
			wordtextview.setText(caseword);
		}
		Float fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));
		Float headerFontSize;
		if (caseword.length() > 0) {
			headerFontSize = (((1 / Float.valueOf(caseword.length())) * 100) * fontSize);
		} else {
			headerFontSize = fontSize;
		}
		if (headerFontSize > (fontSize + 2)) {
			headerFontSize = fontSize + 2;
		}
		if (headerFontSize < 12) {
			headerFontSize = 12f;
		}
		wordtextview.setTextSize(headerFontSize);
		readyhtml = appState.prepareArticle(descrhtml, true);
		webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
		webtv.setBackgroundColor(Color.TRANSPARENT);
		// Window, top bar and header colours come from the application state.
		getWindow().setBackgroundDrawableResource(appState.getBackground());
		toplayout.setBackgroundResource(appState.getTopBackground());
		wordtextview.setTextColor(getResources().getColor(appState.getTextColor()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication appState = ((MyApplication) getApplicationContext());
		// The database is closed whenever the screen leaves the foreground, which is why onResume
		// reopens it.
		appState.getDB().close();
	}

	/**
	 * Draws each history row from the activity's names list with the current fontSize and themeid.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(final Context context, final int textViewResourceId, final ArrayList<String> text) {
			super(context, textViewResourceId, text);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A fresh row is inflated on every call. Padding is half the font size, so a size of
			// 20 gives 10 px on each side.
			final View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			final TextView label = (TextView) row.findViewById(R.id.row_rowlabel);
			label.setText(names.get(position));
			label.setTextSize(fontSize);
			final Integer padding = (int) (fontSize / 2);
			label.setPadding(padding, padding, padding, padding);

			final ListView namesListView = (ListView) findViewById(R.id.hist_listView);
			// Only the row checked in the list gets the theme's selected background; themes
			// outside 1 to 8 leave it unchanged.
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

			// The text colour follows the same theme number for every row.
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

	private class JsInterface {
		/**
		 * Called from page script on a thread other than the UI thread, so the view work is posted
		 * with runOnUiThread. The text is kept in wordtolocate for the locate button and shown in
		 * the bar as it slides down.
		 */
		public void findword(String msg) {
			wordtolocate = msg;
			runOnUiThread(new Runnable() {
				public void run() {
					TextView wordtextview = (TextView) findViewById(R.id.hist_wordSrch);
					wordtextview.setText(wordtolocate);
					FrameLayout wordfind = (FrameLayout) findViewById(R.id.hist_wordlocatebar);
					Animation slideDown = AnimationUtils.loadAnimation(_context, R.anim.slide_down_in);
					wordfind.startAnimation(slideDown);
					wordfind.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Returns true only when an active network exists and reports both available and connected.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the speech engine for this activity and attaches a listener that only logs playback
	 * events. An invalid API key returns null after a toast, which the speech button handles.
	 */
	private SpeechSynthesis prepareTTSEngine(final String voice) {
		SpeechSynthesis synthesis;
		try {
			synthesis = SpeechSynthesis.getInstance(this);
			synthesis.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {

				public void onPlayStart() {
					Log.i(TAG, "onPlayStart");
				}

				public void onPlaySuccessful() {
					Log.i(TAG, "onPlaySuccessful");
				}

				public void onPlayStopped() {
					Log.i(TAG, "onPlayStopped");
				}

				public void onPlayFailed(final Exception e) {
					Log.e(TAG, "onPlayFailed");
					e.printStackTrace();
				}

				public void onPlayCanceled() {
					Log.i(TAG, "onPlayCanceled");
				}
			});

			synthesis.setVoiceType(voice);
		} catch (final InvalidApiKeyException e) {
			Log.e(TAG, "Invalid API key\n" + e.getStackTrace());
			synthesis = null;
			Toast.makeText(_context, "ERROR: Invalid API key", Toast.LENGTH_LONG).show();
		}
		return synthesis;
	}

	/**
	 * Empty handler required by OnClickListener; it is what the activity itself receives as the
	 * click listener in onCreate.
	 */
	public void onClick(View v) {

	}

	/**
	 * Moves the selection to the next history entry and shows it in the side pane, wrapping from
	 * the last row to the first.
	 */
	public void setNextWord() {
		// Does nothing until a row has been shown.
		if (prevposition.equals(-1) == false) {
			Integer nextposition = prevposition + 1;
			if (prevposition.equals((dictids.size() - 1))) {
				nextposition = 0;
			}
			FrameLayout wordfind = (FrameLayout) findViewById(R.id.hist_wordlocatebar);
			wordfind.setVisibility(View.GONE);
			// Counts ids below 100000000; fewer than two such entries means there is nowhere to
			// move.
			int cnt = 0;
			for (int ind = 0; ind < dictids.size(); ind++) {
				if (dictids.get(ind) < 100000000) {
					cnt++;
				}
			}
			if (cnt >= 2) {
				// Skips forward over ids above 100000000, wrapping at the end and stopping if it
				// comes back to the start. Example: dictids [5, 200000000, 7] with prevposition 0
				// tries 1, skips it and stops at 2.
				while ((dictids.get(nextposition) > 100000000) && (prevposition != nextposition)) {
					nextposition = nextposition + 1;
					// wrap around past the last entry
					if (nextposition.equals(dictids.size())) {
						nextposition = 0;
					}
				}
				if (prevposition != nextposition) {
					ListView namesListView = (ListView) findViewById(R.id.hist_listView);
					if ((prevposition >= 0) && (prevposition < namesListView.getCount())) {
						namesListView.setItemChecked(prevposition, false);
					}
					if ((nextposition >= 0) && (nextposition < namesListView.getCount())) {
						namesListView.setItemChecked(nextposition, true);
					}
					// The article is loaded from the database and recorded in history exactly as
					// for a list tap.
					dict_id = dictids.get(nextposition);
					prevposition = nextposition;
					MyApplication appState = ((MyApplication) getApplicationContext());
					Cursor cur = appState.getIsReference() ? appState.getDB().fetchReferenceDescrsByQuery(dict_id) : appState.getDB().fetchDescrsByQuery(dict_id);
					if (cur.moveToFirst()) {
						int wordColumn = cur.getColumnIndex("word");
						int casewordColumn = cur.getColumnIndex("caseword");
						int directionColumn = cur.getColumnIndex("direction");

						if (appState.getDB().isEncrypted == true) {
							int descrColumn = cur.getColumnIndex("descrblob");
							// Get the bytes of the encrypted CipherText
							byte[] descrencrypted = cur.getBlob(descrColumn);
							Decrypter decrypter = new Decrypter();
							descrhtml = decrypter.decrypt(descrencrypted);
						} else {
							int descrColumn = cur.getColumnIndex("descr");
							descrhtml = cur.getString(descrColumn);
						}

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
					appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
					readyhtml = appState.prepareArticle(descrhtml, true);
					WebView webtv = (WebView) findViewById(R.id.hist_webViewHtml);
					TextView wordtv = (TextView) findViewById(R.id.hist_wordtextView);
					if (caseword.length() > 400) {
						String cutted_caseword = caseword.substring(0, 400).concat("...");
						wordtv.setText(cutted_caseword);
					} else {
						wordtv.setText(caseword);
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
					Float fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));
					Float headerFontSize;
					if (caseword.length() > 0) {
						headerFontSize = (((1 / Float.valueOf(caseword.length())) * 100) * fontSize);
					} else {
						headerFontSize = fontSize;
					}
					if (headerFontSize > (fontSize + 2)) {
						headerFontSize = fontSize + 2;
					}
					if (headerFontSize < 12) {
						headerFontSize = 12f;
					}
					wordtv.setTextSize(headerFontSize);
					webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
					webtv.setBackgroundColor(Color.TRANSPARENT);
					// Side-pane buttons become visible because an article is now on screen.
					Button addfavbutton = (Button) findViewById(R.id.hist_AddFavButton);
					addfavbutton.setVisibility(View.VISIBLE);
					Button fullscreenbutton = (Button) findViewById(R.id.hist_FullScreenButton);
					fullscreenbutton.setVisibility(View.VISIBLE);

					Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
					if (isinfav.equals(true)) {
						addfavbutton.setBackgroundResource(R.drawable.favorites);
					} else {
						addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
					}
					String voiceType = appState.getVoiceType(direction);
					Button speechbutton = (Button) findViewById(R.id.hist_SpeechButton);
					if (voiceType.equals("none")) {
						speechbutton.setVisibility(View.GONE);
					} else {
						speechbutton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Mirror of setNextWord moving backward: from position 0 in a list of 3 it goes to index 2.
	 */
	public void setPrevWord() {
		if (prevposition.equals(-1) == false) {
			Integer nextposition = prevposition - 1;
			if (prevposition.equals(0)) {
				nextposition = dictids.size() - 1;
			}
			FrameLayout wordfind = (FrameLayout) findViewById(R.id.hist_wordlocatebar);
			wordfind.setVisibility(View.GONE);
			int cnt = 0;
			for (int ind = 0; ind < dictids.size(); ind++) {
				if (dictids.get(ind) < 100000000) {
					cnt++;
				}
			}
			if (cnt >= 2) {
				// Skips backward over ids above 100000000, wrapping from -1 to the last index.
				while ((dictids.get(nextposition) > 100000000) && (prevposition != nextposition)) {
					nextposition = nextposition - 1;
					if (nextposition.equals(-1)) {
						nextposition = dictids.size() - 1;
					}
				}
				if (prevposition != nextposition) {
					ListView namesListView = (ListView) findViewById(R.id.hist_listView);
					if ((prevposition >= 0) && (prevposition < namesListView.getCount())) {
						namesListView.setItemChecked(prevposition, false);
					}
					if ((nextposition >= 0) && (nextposition < namesListView.getCount())) {
						namesListView.setItemChecked(nextposition, true);
					}
					dict_id = dictids.get(nextposition);
					prevposition = nextposition;
					MyApplication appState = ((MyApplication) getApplicationContext());
					Cursor cur = appState.getIsReference() ? appState.getDB().fetchReferenceDescrsByQuery(dict_id) : appState.getDB().fetchDescrsByQuery(dict_id);
					if (cur.moveToFirst()) {
						int wordColumn = cur.getColumnIndex("word");
						int casewordColumn = cur.getColumnIndex("caseword");
						int directionColumn = cur.getColumnIndex("direction");

						if (appState.getDB().isEncrypted == true) {
							int descrColumn = cur.getColumnIndex("descrblob");
							// Get the bytes of the encrypted CipherText
							byte[] descrencrypted = cur.getBlob(descrColumn);
							Decrypter decrypter = new Decrypter();
							descrhtml = decrypter.decrypt(descrencrypted);
						} else {
							int descrColumn = cur.getColumnIndex("descr");
							descrhtml = cur.getString(descrColumn);
						}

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
					appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
					readyhtml = appState.prepareArticle(descrhtml, true);
					WebView webtv = (WebView) findViewById(R.id.hist_webViewHtml);
					TextView wordtv = (TextView) findViewById(R.id.hist_wordtextView);
					if (caseword.length() > 400) {
						String cutted_caseword = caseword.substring(0, 400).concat("...");
						wordtv.setText(cutted_caseword);
					} else {
						wordtv.setText(caseword);
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
					Float fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));
					Float headerFontSize;
					if (caseword.length() > 0) {
						headerFontSize = (((1 / Float.valueOf(caseword.length())) * 100) * fontSize);
					} else {
						headerFontSize = fontSize;
					}
					if (headerFontSize > (fontSize + 2)) {
						headerFontSize = fontSize + 2;
					}
					if (headerFontSize < 12) {
						headerFontSize = 12f;
					}
					wordtv.setTextSize(headerFontSize);
					webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
					webtv.setBackgroundColor(Color.TRANSPARENT);
					Button addfavbutton = (Button) findViewById(R.id.hist_AddFavButton);
					addfavbutton.setVisibility(View.VISIBLE);
					Button fullscreenbutton = (Button) findViewById(R.id.hist_FullScreenButton);
					fullscreenbutton.setVisibility(View.VISIBLE);

					Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
					if (isinfav.equals(true)) {
						addfavbutton.setBackgroundResource(R.drawable.favorites);
					} else {
						addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);
					}
					String voiceType = appState.getVoiceType(direction);
					Button speechbutton = (Button) findViewById(R.id.hist_SpeechButton);
					if (voiceType.equals("none")) {
						speechbutton.setVisibility(View.GONE);
					} else {
						speechbutton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.hist_AdLinearLayout);
		adlayout.setVisibility(View.GONE);
		LinearLayout adText = (LinearLayout) findViewById(R.id.hist_bannerOfferFull);
		if (!getString(R.string.linktofull).equals("")) {
			adText.setVisibility(View.VISIBLE);
		} else {
			adText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// A delivered ad replaces the offer banner.
		findViewById(R.id.hist_AdLinearLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.hist_bannerOfferFull).setVisibility(View.GONE);
	}

	/**
	 * A build whose isfree string is "false" hides both ad areas. Otherwise a banner is sized for
	 * the screen: BANNER by default, IAB_BANNER on large screens and IAB_LEADERBOARD on
	 * extra-large ones.
	 */
	public void PayedAndFreeWorkout() {
		LinearLayout adText = (LinearLayout) findViewById(R.id.hist_bannerOfferFull);
		if (getString(R.string.isfree).equals("false")) {
			adText.setVisibility(View.GONE);
			LinearLayout adlayout = (LinearLayout) findViewById(R.id.hist_AdLinearLayout);
			adlayout.setVisibility(View.GONE);
		} else {
			// START AD MOB CODE
			// Create the adView
			AdSize banner_size = AdSize.BANNER;
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				banner_size = AdSize.IAB_BANNER;
			}
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				banner_size = AdSize.IAB_LEADERBOARD;
			}
			String MY_AD_UNIT_ID = getString(R.string.admob_publisher_id);

			// The ad unit id comes from a string resource, and the activity receives the load
			// callbacks.
			adView = new AdView(this, banner_size, MY_AD_UNIT_ID);
			adView.setAdListener(this);
			LinearLayout adlayout = (LinearLayout) findViewById(R.id.hist_AdLinearLayout);
			// The ad container stays hidden with the offer banner showing until onReceiveAd swaps
			// them.
			adlayout.setVisibility(View.GONE);
			adText.setVisibility(View.VISIBLE);
			adlayout.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}
}
