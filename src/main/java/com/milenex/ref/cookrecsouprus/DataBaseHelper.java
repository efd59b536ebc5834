/*
 * Serves a read-only dictionary database and a separate read-write database of favorites and
 * history. Both are opened directly from files in a folder whose path is read from the default
 * shared preferences under "dbpath". Every query method first runs the same guard: if the dbOpened
 * flag is false it calls openDataBase, and it returns null, false or nothing when that fails, so
 * callers need not open the files first. Lookups return Cursors that the caller must close, while
 * the favorites and history writers close their own cursors. Reference articles hang from a
 * structure tree of categories, and getPathString walks that tree to build the category path
 * stored with favorites and history items.
 */
package com.milenex.ref.cookrecsouprus;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

public class DataBaseHelper extends SQLiteOpenHelper{
 
	/**
	 * File names joined to the preference folder in openDataBase, so a dbpath of /x/y gives
	 * /x/y/dict.db and /x/y/fav.db.
	 */
	private static String DB_NAME = "dict.db";
	private static String FAV_DB_NAME = "fav.db";
	/**
	 * Read-only handle to the dictionary file, which holds the dictionary, structure and
	 * word-index tables queried below.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * Read-write handle holding the favorites and history tables; every write in this class goes
	 * through it.
	 */
	private SQLiteDatabase myFavDataBase;
    
	/**
	 * Set once both files are open and cleared by close. The guard in each method trusts this flag
	 * as it stands, while isOpened re-derives it from the live handles.
	 */
	private boolean dbOpened = false;
    /**
     * Decided by isDBEncrypted when the files open; it makes the description lookups select the
     * descrblob column instead of descr.
     */
    boolean isEncrypted = false;
	
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     * @param context
     */
    Context _context;
    public DataBaseHelper(Context context) {
 
    	// The base helper gets DB_NAME with version 1, but its own getReadableDatabase and
    	// getWritableDatabase are never called in this class. The two handles are opened by path
    	// instead, which is why onCreate and onUpgrade have nothing to do.
    	super(context, DB_NAME, null, 1);
    	_context = context;
    	
    }	
 

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	@Override
	public synchronized void close() {
 
    	    // Closes both handles and clears dbOpened, so the next query that passes through the
    	    // guard reopens them.
    	    try{
    	    if(myDataBase != null){
    		    myDataBase.close();
    	    }
    	    if(myFavDataBase != null){
    		    myFavDataBase.close();
    	    }
    	    
    	    dbOpened=false;
    	    super.close();
    	    }
    	    catch (Exception e){
    	    	
    	    }
	}
	
	/**
	 * Opens the favorites file read-write first and the dictionary read-only second. It returns
	 * true only when both opened and the encryption check ran.
	 */
	public boolean openDataBase() throws SQLException{
        boolean isOpened = false;
	    try{
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
	
    		String dbpath = pref.getString("dbpath", "");
    	    myFavDataBase = SQLiteDatabase.openDatabase(dbpath+"/"+FAV_DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	    myDataBase = SQLiteDatabase.openDatabase(dbpath+"/"+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    	    // dbOpened must be set before isDBEncrypted runs, because that method starts with the
    	    // same guard and would otherwise call openDataBase again and reopen both files.
    	    dbOpened=true;
    	    isEncrypted = isDBEncrypted();
    	    isOpened=true;
	    }
	    catch (Exception e)
	    {
	    	// the favorites database may have opened before the dictionary failed
	    	if (myFavDataBase != null) myFavDataBase.close();
	    }
	    	return isOpened;
	}
	
	/**
	 * Lists up to 100 dictionary entries whose word starts with the lowercased input, sorted by
	 * word. Direction 0 means any direction; other values filter on the direction column, passed
	 * as text.
	 */
	public Cursor fetchWordsByQuery(String inputText, Integer direction) {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;
		
		// upper bound for prefix range search
		char highestchar = '\uffff';
		
		inputText = inputText.toLowerCase(Locale.getDefault());
		
    	if (direction.equals(0)) {
    		// The two bounds form a prefix match. For input "sh", "shchi" passes because it is >=
    		// "sh" and below "sh" followed by U+FFFF, while "si" fails the upper bound.
    		theCursor = myDataBase.rawQuery("SELECT dictionary._id, dictionary.word, dictionary.caseword, dictionary.direction FROM dictionary WHERE (dictionary.word >= ?) AND (dictionary.word < ?) ORDER BY dictionary.word LIMIT 100", new String[] {inputText,inputText+highestchar});
    	}
    	else {
    		theCursor = myDataBase.rawQuery("SELECT dictionary._id, dictionary.word, dictionary.caseword, dictionary.direction FROM dictionary WHERE (dictionary.word >= ?) AND (dictionary.word < ?) AND (dictionary.direction = ?) ORDER BY dictionary.word LIMIT 100", new String[] {inputText,inputText+highestchar, direction.toString()});    		
    	}
    	
    	return theCursor;                      
    }
    
	/**
	 * Fetches the one entry whose word equals the text exactly. The text is not lowercased here,
	 * so it must already match the stored form, such as a word taken from a fetchWordsByQuery
	 * cursor. The description column is descrblob or descr depending on isEncrypted, and the
	 * cursor keeps that column name.
	 */
	public Cursor fetchDescrsByQueryNonCase(String incursorText) {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;

    	if (isEncrypted){
    		theCursor = myDataBase.rawQuery("SELECT _id, word, caseword, descrblob, direction FROM dictionary WHERE word = ? LIMIT 1", new String[] {incursorText});      
    	}
    	else {
    		theCursor = myDataBase.rawQuery("SELECT _id, word, caseword, descr, direction FROM dictionary WHERE word = ? LIMIT 1", new String[] {incursorText});      
    	}
    	return theCursor;   		
	}
	
	/**
	 * Same lookup as fetchDescrsByQueryNonCase, but by _id instead of word.
	 */
	public Cursor fetchDescrsByQuery(Integer Id) {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;

    	if (isEncrypted){
    		theCursor = myDataBase.rawQuery("SELECT _id, word, caseword, descrblob, direction FROM dictionary WHERE _id = ? LIMIT 1", new String[] {Id.toString()});      
    	}
    	else {
    		theCursor = myDataBase.rawQuery("SELECT _id, word, caseword, descr, direction FROM dictionary WHERE _id = ? LIMIT 1", new String[] {Id.toString()});      
    	}
    	
    	return theCursor;   		
	}
	
	
	/**
	 * Like fetchDescrsByQuery, but also returns parentid, which links a reference article to its
	 * structure category.
	 */
	public Cursor fetchReferenceDescrsByQuery(Integer Id) {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;

    	if (isEncrypted){
    		theCursor = myDataBase.rawQuery("SELECT _id, word, caseword, descrblob, direction, parentid FROM dictionary WHERE _id = ? LIMIT 1", new String[] {Id.toString()});      
    	}
    	else {
    		theCursor = myDataBase.rawQuery("SELECT _id, word, caseword, descr, direction, parentid FROM dictionary WHERE _id = ? LIMIT 1", new String[] {Id.toString()});      
    	}
    	
    	return theCursor;   		
	}
	
	/**
	 * Adds the entry to favorites. When its dict_id is already there, it only refreshes updatetime
	 * on the first matching row, so one dict_id stays one favorite.
	 */
	public void SetFavoriteItemByQuery(String inputText, String caseword, Integer direction, Integer dict_id, Boolean isreference) {
		if (!dbOpened && !openDataBase()) return;
		
		Cursor cur = myFavDataBase.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", new String[] {dict_id.toString()});
		Long currdt = System.currentTimeMillis();
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex("_id");
			Integer id = cur.getInt(idColumn);

			myFavDataBase.execSQL("UPDATE favorites SET updatetime=? WHERE _id=?", new Object[] {currdt,id});				
		}
		else
		{
				// For reference articles the parent's category path is prefixed before insertion.
				// A path "Soups  |  Cold" with caseword "Item" stores "Soups  |  Cold  |  Item",
				// while an empty path leaves caseword unchanged.
				if (isreference){
					Cursor cur2 = myDataBase.rawQuery("SELECT parentid FROM dictionary WHERE _id = ? LIMIT 1", new String[] {dict_id.toString()});
					if (cur2.moveToFirst()){
						int parentidColumn = cur2.getColumnIndex("parentid");
						Integer parentid = cur2.getInt(parentidColumn);
						
						String path = getPathString (parentid);
						if (!path.equals("")) path = path.concat("  |  ");
			    		caseword = path.concat(caseword);
					}
					cur2.close();
				}
				
				
			myFavDataBase.execSQL("INSERT INTO favorites (word, caseword, direction, dict_id, updatetime) VALUES (?, ?, ?, ?, ?)", new Object[] 
    						{inputText, caseword, direction, dict_id, currdt});					
		}
		cur.close();
	}	
	
	/**
	 * Deletes every history row carrying this dict_id.
	 */
	public void RemoveWordFromHistory(Integer dict_id) {
		if (!dbOpened && !openDataBase()) return;
		
		myFavDataBase.execSQL("DELETE FROM history WHERE dict_id = ?", new Object[] {dict_id.toString()});
	}
	
	/**
	 * True when at least one favorites row has this dict_id; also false when the files cannot be
	 * opened.
	 */
	public Boolean IsInFavorites(Integer dict_id) {
		Boolean isInFav = false;
		if (!dbOpened && !openDataBase()) return false;
		
		Cursor cur = myFavDataBase.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", new String[] {dict_id.toString()});
		if (cur.moveToFirst()) isInFav = true;
		cur.close();
		
		return isInFav;
	}
	
	public void RemoveWordFromFavorite(Integer dict_id) {
		if (!dbOpened && !openDataBase()) return;
		
		myFavDataBase.execSQL("DELETE FROM favorites WHERE dict_id = ?", new String[] {dict_id.toString()});
	}
	
	
	/**
	 * Mirrors SetFavoriteItemByQuery for the history table. An existing entry has updatetime
	 * refreshed on every row with that dict_id, which moves it to the top of FetchHistory.
	 */
	public void SetHistoryItemByQuery(String inputText, String caseword, Integer direction, Integer dict_id, Boolean isreference) {
		if (!dbOpened && !openDataBase()) return;
		
			Cursor cur = myFavDataBase.rawQuery("SELECT _id FROM history WHERE dict_id = ? ORDER BY caseword LIMIT 1", new String[] {dict_id.toString()});
			Long currdt = System.currentTimeMillis();
			if (cur.moveToFirst()) {
				myFavDataBase.execSQL("UPDATE history SET updatetime = ? WHERE dict_id = ?", new Object[] {currdt,dict_id});
			}
			else
			{
				if (isreference){
					Cursor cur2 = myDataBase.rawQuery("SELECT parentid FROM dictionary WHERE _id = ? LIMIT 1", new String[] {dict_id.toString()});
					if (cur2.moveToFirst()){
						int parentidColumn = cur2.getColumnIndex("parentid");
						Integer parentid = cur2.getInt(parentidColumn);
						
						String path = getPathString (parentid);
						if (!path.equals("")) path = path.concat("  |  ");
			    		caseword = path.concat(caseword);
					}
					cur2.close();
				}
				
				myFavDataBase.execSQL("INSERT INTO history (word, caseword, direction, dict_id, updatetime) VALUES (?, ?, ?, ?, ?)", new Object[] 
	    				{inputText, caseword, direction, dict_id, currdt});				
			}
			cur.close();
	}
	
	/**
	 * Most recently touched history rows come first, capped at 300.
	 */
	public Cursor FetchHistory() {
		
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;
		
		theCursor = myFavDataBase.rawQuery("SELECT * FROM history ORDER BY updatetime DESC LIMIT 300", null);
	    
		return theCursor;                      
	    }
	
	/**
	 * Favorites in alphabetical order of word, capped at 300; unlike history, recency does not
	 * affect the order.
	 */
	public Cursor FetchFavorites() {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;
		
		theCursor = myFavDataBase.rawQuery("SELECT * FROM favorites ORDER BY word ASC LIMIT 300", null);
	    
		return theCursor;                      
	    }
	
	public void ClearHistory() {
		if (!dbOpened && !openDataBase()) return;
		
		// VACUUM after the delete rebuilds the file so the freed pages are released and the file
		// shrinks.
		myFavDataBase.execSQL("DELETE FROM history", new Object[] {});
		myFavDataBase.execSQL("VACUUM", new Object[] {});		
	}

	public void ClearFavorites() {
		if (!dbOpened && !openDataBase()) return;
		
		myFavDataBase.execSQL("DELETE FROM favorites", new Object[] {});
		myFavDataBase.execSQL("VACUUM", new Object[] {});		
	}
	
	/**
	 * Recomputes dbOpened from the actual handles: it is true only when both exist and report
	 * open.
	 */
	public boolean isOpened() {
		
		if (myDataBase != null && myFavDataBase != null){
			if (myDataBase.isOpen() && myFavDataBase.isOpen()) dbOpened = true;
			else dbOpened = false;
		}
		else dbOpened = false;
		
		return dbOpened;		
	}
	
	/**
	 * Lists the child categories of a structure node, ordered by ordernum and then name. A
	 * parent_id of 0 does not list rows with parentid 0; it first finds the root row whose
	 * parentid is 0 and lists that root's children.
	 */
	public Cursor fetchReferenceStructQuery (Integer parent_id) {
		Cursor theCursor = null;
		
		if (!dbOpened && !openDataBase()) return null;
		
		if (parent_id.equals(0)) {
			// If several rows have parentid 0, only the first one returned is used as the root.
			Cursor cur = myDataBase.rawQuery("SELECT _id FROM structure WHERE parentid=0", null);
			cur.moveToFirst();
			
			int idColumn = cur.getColumnIndex("_id");
			Integer id = cur.getInt(idColumn);
			cur.close();
			theCursor = myDataBase.rawQuery("SELECT * FROM structure WHERE parentid=? ORDER BY ordernum, name ASC LIMIT 300", new String[] {id.toString()});			
		}
		else {
			theCursor = myDataBase.rawQuery("SELECT * FROM structure WHERE parentid=? ORDER BY ordernum, name ASC LIMIT 300", new String[] {parent_id.toString()});
		}
		
		return theCursor;
	}
	
	
	/**
	 * Uses the same root rule as fetchReferenceStructQuery, but lists the dictionary articles
	 * filed directly under the category.
	 */
	public Cursor fetchReferenceArticlesQuery (Integer parent_id) {
		Cursor theCursor = null;
		
		if (!dbOpened && !openDataBase()) return null;
		
		if (parent_id.equals(0)) {
			Cursor cur = myDataBase.rawQuery("SELECT _id FROM structure WHERE parentid=0", null);
			cur.moveToFirst();
			
			int idColumn = cur.getColumnIndex("_id");
			Integer id = cur.getInt(idColumn);
			cur.close();
			theCursor = myDataBase.rawQuery("SELECT * FROM dictionary WHERE parentid = ? ORDER BY ordernum, word ASC LIMIT 300", new String[] {id.toString()});
		}
		else {
			theCursor = myDataBase.rawQuery("SELECT * FROM dictionary WHERE parentid = ? ORDER BY ordernum, word ASC LIMIT 300", new String[] {parent_id.toString()});
		}
		return theCursor;
	}
	

	/**
	 * Prefix search on category names, as in fetchWordsByQuery, limited to rows whose searchable
	 * column is '1'.
	 */
	public Cursor fetchReferenceStructureByName(String inputText) {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;
		
		char highestchar = '\uffff';
		
		inputText = inputText.toLowerCase(Locale.getDefault());
		
    	theCursor = myDataBase.rawQuery("SELECT * FROM structure WHERE (structure.name >= ?) AND (structure.name < ?) AND (structure.searchable='1') ORDER BY ordernum, name ASC LIMIT 100", new String[] {inputText,inputText+highestchar});
    	
    	return theCursor;                      
	}
	
	/**
	 * Same prefix search over article words, limited to searchable articles and ordered by
	 * ordernum first, so the order is not purely alphabetical.
	 */
	public Cursor fetchReferenceArticlesByName(String inputText) {
		Cursor theCursor = null;
		if (!dbOpened && !openDataBase()) return null;
		
		char highestchar = '\uffff';
		
		inputText = inputText.toLowerCase(Locale.getDefault());
		
    	theCursor = myDataBase.rawQuery("SELECT * FROM dictionary WHERE (dictionary.word >= ?) AND (dictionary.word < ?) AND (dictionary.searchable='1') ORDER BY ordernum, word ASC LIMIT 100", new String[] {inputText,inputText+highestchar});
    	
    	return theCursor;                      
	}
	
	/**
	 * Builds the category path above a node by following parentid links upward and prepending each
	 * casename, with "  |  " between names. The node whose own parentid is 0 is never named.
	 * Example: start 12 (Cold, parent 5) gives "Cold"; row 5 (Soups, parent 1) gives "Soups  |
	 * Cold"; row 1 has parent 0, so nothing is added and the loop stops.
	 */
	public String getPathString (Integer parentid) {
		if (!dbOpened && !openDataBase()) return null;
		
		String path = "";
		Integer level = 0;
		while (true){
			// The cap of 7 levels bounds the walk. A missing row leaves parentid unchanged, so it
			// ends after seven queries instead of repeating forever.
			if ((parentid == 0) || (level >= 7)) break;
			
    		Cursor pcur = myDataBase.rawQuery("SELECT _id, casename, parentid FROM structure WHERE (_id = ?) LIMIT 1", new String[] {parentid.toString()});
    		if (pcur.moveToFirst()){
    			int pcasenameColumn = pcur.getColumnIndex("casename");
    			int pparentidColumn = pcur.getColumnIndex("parentid");
    			
        		parentid = pcur.getInt(pparentidColumn);
        		if (parentid != 0) {
        			if (!path.equals(""))
        			{
        				path = "  |  ".concat(path);
        			}
        			path = pcur.getString(pcasenameColumn).concat(path);
        		}
    		}
    		pcur.close();
    		level++;
		}			
		return path;
	}


	/**
	 * Each space-separated token is stripped to letters, digits, hyphens and apostrophes, and
	 * every token that survives adds one nested level to the query. A category must therefore
	 * match all tokens by prefix through structwordsindex.
	 */
	public Cursor fetchReferenceStructBySrchQuery(String searchqry) { //Category
		if (!dbOpened && !openDataBase()) return null;
			
		char highestchar = '\uffff';
			
    	StringTokenizer tokens = new StringTokenizer (searchqry, " ");
    	StringBuilder left_qry = new StringBuilder(500);
    	StringBuilder right_qry = new StringBuilder(500);
    	// Two slots per token: the cleaned word and the same word followed by U+FFFF, used as the
    	// lower and upper bounds of the prefix range.
    	String wrd[] = new String[tokens.countTokens()*2];
    	
    	Integer word_qty = 0;
    	while (tokens.hasMoreTokens()) {
    		StringBuilder newwrd = new StringBuilder (100);
    		wrd [word_qty] = tokens.nextToken();
    		for (Integer i = 0; i < wrd [word_qty].length(); i++) {
				char c = wrd [word_qty].charAt(i);
				if (Character.isLetter(c) || Character.isDigit(c) || c == '-' || c == '\'') {
					newwrd.append(c);
				}
			}
    		wrd [word_qty] = newwrd.toString();
			if (wrd [word_qty].equals("")) {
				// A token that cleans to nothing does not advance word_qty, so the next token
				// overwrites its slot and it adds no query level.
				continue;
			}
			newwrd.append(highestchar);
			wrd [word_qty+1] = newwrd.toString();
    		
    	// Each token wraps the previous query, with its opening text on the left and its join on
    	// the right. The innermost level filters by the first token, and parameters appear in text
    	// order, first token's bounds first, matching wrd. Each level keeps at most 50 rows and
    	// looks at most at 20 index words. For "cold soup!", wrd holds cold, cold+U+FFFF, soup,
    	// soup+U+FFFF and word_qty is 4.
    	left_qry.append("SELECT DISTINCT structure.* FROM (");
    	right_qry.append(") AS structure, structwordsindex, (SELECT * FROM structwords WHERE ((structwords.word >= ?) AND (structwords.word < ?)) LIMIT 20) AS structwords WHERE (structure._id = structwordsindex.structid) AND (structwords._id = structwordsindex.wordid) ORDER BY structure.ordernum, structure.name ASC LIMIT 50");
    	word_qty = word_qty+2;
    	}  		
		
    	// With no usable token it returns an always-empty cursor on structure instead of null, so
    	// callers can treat it like any other result.
    	if (word_qty == 0) return myDataBase.rawQuery("SELECT * FROM structure WHERE 0", null); // no word to search
    	String s = left_qry.toString().concat("structure").concat(right_qry.toString());
    	// Arrays.copyOf trims the unused trailing slots left by skipped tokens, because rawQuery
    	// needs exactly one argument per placeholder.
    	Cursor theCursor = myDataBase.rawQuery(s, Arrays.copyOf(wrd, word_qty));

    	return theCursor; 
	}		
	
	/**
	 * Same nested token search as fetchReferenceStructBySrchQuery, run over dictionary articles
	 * through the words and wordsindex tables.
	 */
	public Cursor fetchReferenceArticlesBySrchQuery(String searchqry) { //Article
		if (!dbOpened && !openDataBase()) return null;
			
		char highestchar = '\uffff';
			
    	StringTokenizer tokens = new StringTokenizer (searchqry, " ");
    	StringBuilder left_qry = new StringBuilder(500);
    	StringBuilder right_qry = new StringBuilder(500);
    	String wrd[] = new String[tokens.countTokens()*2];
    	
    	Integer word_qty = 0;
    	while (tokens.hasMoreTokens()) {
    		StringBuilder newwrd = new StringBuilder (100);
    		wrd [word_qty] = tokens.nextToken();
    		for (Integer i = 0; i < wrd [word_qty].length(); i++) {
				char c = wrd [word_qty].charAt(i);
				if (Character.isLetter(c) || Character.isDigit(c) || c == '-' || c == '\'') {
					newwrd.append(c);
				}
			}
    		wrd [word_qty] = newwrd.toString();
			if (wrd [word_qty].equals("")) {
				continue;
			}
			newwrd.append(highestchar);
			wrd [word_qty+1] = newwrd.toString();
    		
    	left_qry.append("SELECT DISTINCT dictionary.* FROM (");
    	right_qry.append(") AS dictionary, wordsindex, (SELECT * FROM words WHERE ((words.word >= ?) AND (words.word < ?)) LIMIT 20) AS words WHERE (words._id = wordsindex.wordid) AND (dictionary._id = wordsindex.articleid) ORDER BY dictionary.ordernum, dictionary.word ASC LIMIT 50");
    	word_qty = word_qty+2;
    	}  		
		
    	if (word_qty == 0) return myDataBase.rawQuery("SELECT * FROM dictionary WHERE 0", null); // no word to search
    	String s = left_qry.toString().concat("dictionary").concat(right_qry.toString());
    	Cursor theCursor = myDataBase.rawQuery(s, Arrays.copyOf(wrd, word_qty));

    	return theCursor; 
	}		
	
	/**
	 * Reports whether the dictionary file has an object named words, the table the article token
	 * search joins. It returns null rather than false when the files cannot be opened.
	 */
	public Boolean hasExtRefSearchTables() { 
		if (!dbOpened && !openDataBase()) return null;
			
		Boolean hastables = false;
			
    	Cursor cursor = myDataBase.rawQuery("SELECT DISTINCT name FROM sqlite_master WHERE name = 'words'", null);
    	
    	if (cursor != null){
           if (cursor.getCount() > 0) {
        	   hastables = true;
           }
           cursor.close();
    	}
    	
    	return hastables; 
	}
	
	/**
	 * The presence of a table named encrypted is the marker that descriptions are stored in
	 * descrblob.
	 */
	public boolean isDBEncrypted()
	{
		if (!dbOpened && !openDataBase()) return false;
		
		boolean isencrypted = false;
		
    	Cursor cursor = myDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'encrypted'", null);
    	
    	if (cursor != null){
           if (cursor.getCount() > 0) {
        	   isencrypted = true;
           }
           cursor.close();
    	}
		
		return isencrypted;
	}
	
 
 }
