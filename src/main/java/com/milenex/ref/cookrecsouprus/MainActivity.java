/*
 * Shows the book as a browsable list. fillList fills names and dictids in step from two cursors:
 * categories first, then articles. The adapter draws names. Tapping a category pushes the current
 * parent_id onto parentids and clears the search box, whose watcher calls fillList again; Back
 * pops parent_id and relists. Tapping an article reads its row, decrypting descrblob when the
 * database is marked encrypted, and writes a history entry. It then stores the position and
 * dictids in the application object and opens WordActivity. onResume checks that the database is
 * open, applies the settings and refills the list; onPause closes the database.
 */
package com.milenex.ref.cookrecsouprus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Read from the "fontsize" preference on each resume. The adapter uses it for the row text
	 * size and, halved, for the row padding.
	 */
	Float fontSize = 20.0F;
	// the category listed, 0 for the top
	Integer parent_id = 0;
	// the categories listed before it, for Back
	ArrayList<Integer> parentids;

	// variables for saving dict ids and the current article
	ArrayList<Integer> dictids;
	/**
	 * Filled from the tapped article's row and then passed on. If the query returns no row, these
	 * keep the values of the article opened before.
	 */
	String descrhtml = "";
	String word = "";
	Integer direction = 0;
	Integer dict_id = 0;
	String caseword = "";

	/**
	 * Runs in step with dictids: index i holds the label of the row whose id is dictids.get(i).
	 */
	ArrayList<String> names;
	MyCustomAdapter namesAA;
	ListView namesListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		names = new ArrayList<String>();
		dictids = new ArrayList<Integer>();
		parentids = new ArrayList<Integer>();

		// The adapter wraps this same names list, so fillList changes it in place and then calls
		// notifyDataSetChanged.
		namesAA = new MyCustomAdapter(getApplicationContext(), R.layout.row,
				names);

		// list
		namesListView = (ListView) findViewById(R.id.main_listView);
		namesListView.setAdapter(namesAA);

		// search
		EditText searchedit = (EditText) findViewById(R.id.main_searchEdit);
		Button clearbutton = (Button) findViewById(R.id.main_ClearButton);
		// The search box and its clear button are hidden unless the issearchable string resource
		// is exactly "true".
		if (!getString(R.string.issearchable).equals("true")) {
			searchedit.setVisibility(View.GONE);
			clearbutton.setVisibility(View.GONE);
		}
		// Every edit of the search text reruns fillList. The clear button and category taps set
		// the text to empty, so they relist through this watcher too.
		searchedit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				fillList();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		clearbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditText searchedit = (EditText) findViewById(R.id.main_searchEdit);
				searchedit.setText("");
			}
		});

		Button favbutton = (Button) findViewById(R.id.main_FavButton);
		favbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(),
						FavoritesActivity.class);
				startActivityForResult(myIntent, 0);
			}
		});
		Button histbutton = (Button) findViewById(R.id.main_HistButton);
		histbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(),
						HistoryActivity.class);
				startActivityForResult(myIntent, 0);
			}
		});

		// On click listener for list
		namesListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// a category: list it
				if (dictids.get(position) > 100000000) {
					// The current parent is pushed before parent_id changes, so Back can return to
					// it. Subtracting the offset gives the category's _id: 100000007 becomes 7.
					parentids.add(parent_id);
					parent_id = dictids.get(position) - 100000000;
					// emptying the search lists the category
					EditText searchedit = (EditText) findViewById(R.id.main_searchEdit);
					searchedit.setText("");
					return;
				}

				Bundle b = new Bundle();
				// Any other entry is an article, and its id is used as is to fetch the row.
				dict_id = dictids.get(position);

				MyApplication appState = ((MyApplication) getApplicationContext());
				Cursor cur = appState.getDB().fetchReferenceDescrsByQuery(
						dict_id);

				if (cur.moveToFirst()) {
					int wordColumn = cur.getColumnIndex("word");
					int casewordColumn = cur.getColumnIndex("caseword");
					int directionColumn = cur.getColumnIndex("direction");

					// crypt
					if (appState.getDB().isEncrypted) {
						// With isEncrypted set, the text is in descrblob and goes through
						// Decrypter, which wraps any cipher failure in a RuntimeException.
						// Otherwise the descr column is used directly.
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

					int parentidColumn = cur.getColumnIndex("parentid");
					// The article's parentid is kept in the application object rather than passed
					// in the bundle.
					appState.setParentID(cur.getInt(parentidColumn));
				}
				cur.close();

				// A history entry is written for each article opened, before the next screen
				// starts, with the values just read.
				appState.getDB().SetHistoryItemByQuery(word, caseword,
						direction, dict_id, appState.getIsReference());

				b.putString("descrhtml", descrhtml);
				b.putString("word", word);
				b.putString("caseword", caseword);
				b.putInt("direction", direction);
				b.putInt("dictid", dict_id);
				b.putBoolean("camefromwidget", false);
				// The position and the whole dictids list go to the application object. That list
				// still mixes category entries (above 100000000) with article ids.
				appState.setListPosition(position);
				appState.setDictIDs(dictids);

				Intent myIntent = new Intent(getBaseContext(),
						WordActivity.class);
				myIntent.putExtras(b);
				startActivityForResult(myIntent, 0);
			}
		});
	}

	// lists the category, or what the search finds across the whole book:
	// categories first, as _id + 100000000 in dictids, then articles
	public void fillList() {
		MyApplication appState = ((MyApplication) getApplicationContext());
		DataBaseHelper db = appState.getDB();
		EditText searchedit = (EditText) findViewById(R.id.main_searchEdit);
		// Trimmed and lower-cased in the default locale, so "  Борщ " searches as "борщ". Text
		// that is empty after trimming means browsing parent_id.
		String searchtext = searchedit.getText().toString().trim()
				.toLowerCase(Locale.getDefault());

		Cursor cur, cur2;
		if (searchtext.equals("")) {
			cur = db.fetchReferenceStructQuery(parent_id);
			cur2 = db.fetchReferenceArticlesQuery(parent_id);
		} else if (appState.getHasExtendedRefSearch()) {
			cur = db.fetchReferenceStructBySrchQuery(searchtext);
			cur2 = db.fetchReferenceArticlesBySrchQuery(searchtext);
		} else {
			cur = db.fetchReferenceStructureByName(searchtext);
			cur2 = db.fetchReferenceArticlesByName(searchtext);
		}

		// Both lists are cleared and refilled in the same order so positions keep matching.
		names.clear();
		dictids.clear();
		if (cur.moveToFirst()) {
			int casenameColumn = cur.getColumnIndex("casename");
			int idColumn = cur.getColumnIndex("_id");
			do {
				names.add(cur.getString(casenameColumn));
				// The tap listener treats any id above 100000000 as a category. So category 3 is
				// stored as 100000003, and an article _id that large would be taken for a
				// category.
				dictids.add(cur.getInt(idColumn) + 100000000);
			} while (cur.moveToNext());
		}
		cur.close();
		if (cur2.moveToFirst()) {
			int casewordColumn = cur2.getColumnIndex("caseword");
			int idColumn = cur2.getColumnIndex("_id");
			do {
				names.add(cur2.getString(casewordColumn));
				dictids.add(cur2.getInt(idColumn));
			} while (cur2.moveToNext());
		}
		cur2.close();
		// Called once, after both cursors have been read and closed.
		namesAA.notifyDataSetChanged();

		// The header shows the category's path from getPathString, or the shortname string when it
		// is empty. After Мясные супы, then Борщи, it reads "Мясные супы  |  Борщи".
		String path = db.getPathString(parent_id);
		if (path.equals(""))
			path = getString(R.string.shortname);
		TextView toptextview = (TextView) findViewById(R.id.main_topTextView);
		toptextview.setText(path);
	}

	// Back in a category goes to the one listed before it
	@Override
	public void onBackPressed() {
		// Entries are popped from the end, so Back retraces categories in reverse. fillList still
		// applies whatever search text is in the box.
		if (parentids.size() > 0) {
			parent_id = parentids.remove(parentids.size() - 1);
			fillList();
		} else
			super.onBackPressed();
	}

	// //////////////////////////////////////////////////////////////////////
	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.context_menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MyApplication appState = ((MyApplication) getApplicationContext());
		// a reference book has no directions
		menu.findItem(R.id.main_submenu_leftdirection).setVisible(false);
		menu.findItem(R.id.main_submenu_rightdirection).setVisible(false);
		menu.findItem(R.id.main_submenu_bothdirections).setVisible(false);
		// Update is shown only when getDBUpdateRequired is exactly TRUE; null counts as false.
		menu.findItem(R.id.main_submenu_updatedb).setVisible(
				Boolean.TRUE.equals(appState.getDBUpdateRequired()));
		// The offer of the full edition is shown only when the isfree string is "true".
		menu.findItem(R.id.main_submenu_removeads).setVisible(
				getString(R.string.isfree).equals("true"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;
		// Each handled item breaks to the final return true. Anything else goes to the superclass.
		switch (item.getItemId()) {
		case R.id.main_submenu_settings:
			myIntent = new Intent(getBaseContext(), Preferences.class);
			startActivityForResult(myIntent, 0);
			break;

		case R.id.main_submenu_viewinfo:
			myIntent = new Intent(getBaseContext(), InfoActivity.class);
			startActivityForResult(myIntent, 0);
			break;

		case R.id.main_submenu_fav:
			myIntent = new Intent(getBaseContext(), FavoritesActivity.class);
			startActivityForResult(myIntent, 0);
			break;

		case R.id.main_submenu_hist:
			myIntent = new Intent(getBaseContext(), HistoryActivity.class);
			startActivityForResult(myIntent, 0);
			break;

		case R.id.main_submenu_removeads:
			// Opens the store page for the package named by the linktofull string.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id="
							+ getString(R.string.linktofull)));
			startActivity(browserIntent);
			break;

		case R.id.main_submenu_updatedb:

			// Dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setTitle("")
					.setMessage(getString(R.string.updatedbconfirm))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// remove the installed database: the install screen downloads it again
									MyApplication appState = ((MyApplication) getApplicationContext());
									// The database is closed before its file is deleted. This
									// activity then finishes, so only the install screen is left.
									appState.getDB().close();
									String dbpath = PreferenceManager
											.getDefaultSharedPreferences(
													getBaseContext())
											.getString("dbpath", "");
									new File(dbpath + "/dict.db").delete();
									Intent myIntent = new Intent(
											getBaseContext(),
											DBCopyActivity.class);
									startActivity(myIntent);
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel just dismisses the dialog and leaves the database in
									// place.
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			// Dialog

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		MyApplication appState = ((MyApplication) getApplicationContext());
		appState.onResume();
		// no database: the install screen was opened instead
		if (!appState.getDB().isOpened()) {
			finish();
			return;
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The preference is stored as a string and parsed with Float.valueOf, so it must hold a
		// number such as "20". The default applies when the key is absent.
		fontSize = Float.valueOf(sharedPreferences.getString("fontsize", "20"));

		Boolean fullScreen = sharedPreferences.getBoolean("showFullScreen",
				false);
		// The flag is set or cleared on every resume, so a changed setting takes effect on return
		// to this screen.
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The background, header background and text colour are resource ids supplied by the
		// application object.
		getWindow().setBackgroundDrawableResource(appState.getBackground());
		LinearLayout toplayout = (LinearLayout) findViewById(R.id.main_topLinearLayout);
		toplayout.setBackgroundResource(appState.getTopBackground());
		TextView toptextview = (TextView) findViewById(R.id.main_topTextView);
		toptextview.setTextColor(getResources().getColor(
				appState.getTextColor()));
		toptextview.setTextSize(fontSize);

		// Runs after fontSize is read, so the rebuilt rows use the current size.
		fillList();
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication appState = ((MyApplication) getApplicationContext());
		// The database is closed on every pause. On the next resume, the isOpened check decides
		// whether this screen carries on.
		appState.getDB().close();
	}

	// Custom Adapter
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> names) {
			super(context, textViewResourceId, names);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);

			TextView label = (TextView) row.findViewById(R.id.row_rowlabel);
			// Reads the outer names list directly, which is the same list the adapter holds.
			label.setText(names.get(position));
			label.setTextSize(fontSize);
			Integer padding = (int) (fontSize / 2);
			label.setPadding(padding, padding, padding, padding);

			MyApplication appState = ((MyApplication) getApplicationContext());
			label.setTextColor(getResources().getColor(appState.getTextColor()));

			return row;
		}
	}

}
