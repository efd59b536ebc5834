/*
 * Holds the process-wide state of a word and article database app: the one DataBaseHelper that
 * callers reach through getDB, and shared navigation values such as the parent id, the dictionary
 * id list, the list position and a pending word to locate. onResume reopens the database when it
 * is closed, and starts DBCopyActivity if opening fails. Article HTML passes through
 * prepareArticle, which adds a themed style head, image paths and colored font tags. When context
 * search is on, prepareArticle also adds clickable word spans through BuildJavascriptsForWords.
 * The listTheme preference (default "2") picks the colors and drawables that every theme getter
 * returns, and an unknown theme number gives 0. Word lookup runs in two steps: setWordToLocate
 * returns a direct hit or saves the trimmed query, and a later getWordToLocate consumes that query
 * and returns its longest prefix that still matches database words.
 */
package com.milenex.ref.cookrecsouprus;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Android creates one Application instance per process, so these package-private fields hold state
 * that outlives any single screen.
 */
public class MyApplication extends Application {
	/**
	 * onResume may replace this helper with a new one, so callers should fetch it through getDB
	 * each time rather than keep an old reference.
	 */
	DataBaseHelper db;
	/**
	 * The pending lookup word, where "" means none; setWordToLocate fills it on a miss and
	 * getWordToLocate empties it.
	 */
	String wordToLocate = "";
	/**
	 * Reset to 0 in onCreate and again on every onResume call.
	 */
	Integer parent_id = 0;
	/**
	 * When true, prepareArticle never builds clickable word spans and getVoiceType always returns
	 * "none".
	 */
	Boolean isreference;
	/**
	 * Stays null until setDBUpdateRequired is first called, so unboxing getDBUpdateRequired before
	 * then throws.
	 */
	Boolean updaterequired;
	
	// dictionary ids
	ArrayList<Integer> dictids;
	/**
	 * Cache for getHasExtendedRefSearch: -1 means not yet checked, 1 means the tables exist, 0
	 * means they do not.
	 */
	Integer hasextrefsrch = -1;
	/**
	 * Starts at -1 until setListPosition stores a position.
	 */
	Integer listposition = -1;
	
	@Override
    public void onCreate() {
        super.onCreate();
        // The helper is only constructed here; opening it is left to onResume.
        db = new DataBaseHelper(this);
        wordToLocate = "";
        parent_id = 0;
        
        // Only the exact string "true" enables reference mode; any other value, including "True",
        // leaves it false.
        String isreferenceString = getString(R.string.isreference);        
 		if (isreferenceString.equals("true")) {
 			isreference = true;
 		} else {
 			isreference = false;
 		}
    }
	
	/**
	 * Android calls onTerminate only in emulated process environments, so on a device this close
	 * does not normally run.
	 */
	public void onTerminate() {
		super.onTerminate();
		if (db.isOpened()) {
			db.close();
		}
	}
	
	/**
	 * Closing here makes the next onResume call find the database closed, so it builds and opens a
	 * fresh helper.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		if (db.isOpened()) {
			db.close();
		}
	}
	
    public DataBaseHelper getDB() {
    	return db;
    }
    
    /**
     * Application has no onResume callback of its own, so this runs only when some caller invokes
     * it directly.
     */
    public void onResume() {
    	parent_id = 0;
    	if (!db.isOpened()) {
	        try {
				// A new helper is built because the old one was closed, for example by
				// onLowMemory.
				db = new DataBaseHelper(this);
				db.openDataBase();
			} catch (Exception e) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
				// application context, not from an activity.
				Intent myIntent = new Intent(getBaseContext(), DBCopyActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);   	
			}
			// if database was not copied correctly
	        if (!db.isOpened()) {
	        	// Covers the case where openDataBase returns without throwing but the helper still
	        	// reports itself not opened.
	        	Intent myIntent = new Intent(getBaseContext(), DBCopyActivity.class);
	        	myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
	        }
    	}
    }
    
    @SuppressWarnings("deprecation")
	public String prepareArticle(String article, Boolean javascriptsForWords) {
    	// insert css style depending on themes
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Themes are numbered 1 to 8; Integer.valueOf throws NumberFormatException if the stored
		// value is not a number.
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		String textcolor = "#000000";
		// Both colors stay "#000000" when the theme number falls outside 1 to 8.
		String bgcolor = "#000000";
		Float fontSizeFloat = Float.valueOf(settings.getString("fontsize", "20"));
		// The stored size is reduced by 6 before use as points; the default "20" becomes 14.0,
		// which toString renders as "14.0".
		fontSizeFloat -= 6;
		String fontsize = fontSizeFloat.toString(); 
		// The body text color reuses the descr color string of each theme.
		switch (themeid) {	        	
        	case 1: textcolor = this.getString(R.string.blackdescr); break;
        	case 2: textcolor = this.getString(R.string.bluedescr); break;
        	case 3: textcolor = this.getString(R.string.greendescr); break;
        	case 4: textcolor = this.getString(R.string.greydescr); break;
        	case 5: textcolor = this.getString(R.string.orangedescr); break;
        	case 6: textcolor = this.getString(R.string.pinkdescr); break;
        	case 7: textcolor = this.getString(R.string.purpledescr); break;
        	case 8: textcolor = this.getString(R.string.whitedescr); break;
        	default: break;
        }
		// Same theme switch, this time for the page background that is used only on newer platform
		// levels.
		switch (themeid) {	        	
        	case 1: bgcolor = this.getString(R.string.blackbg); break;
        	case 2: bgcolor = this.getString(R.string.bluebg); break;
        	case 3: bgcolor = this.getString(R.string.greenbg); break;
        	case 4: bgcolor = this.getString(R.string.greybg); break;
        	case 5: bgcolor = this.getString(R.string.orangebg); break;
        	case 6: bgcolor = this.getString(R.string.pinkbg); break;
        	case 7: bgcolor = this.getString(R.string.purplebg); break;
        	case 8: bgcolor = this.getString(R.string.whitebg); break;
        	default: break;
        }
		// embedded font
		String head;
		Boolean useembeddedfont = settings.getBoolean("useEmbeddedFont", false);
		// The locale codes are tested in the order HY, UR, HI, checking both directions, so a pair
		// of HY and UR gets the HY font.
		if (getString(R.string.direction1locale).equals("HY") || getString(R.string.direction2locale).equals("HY")) {
			
			// The @font-face rule points at a .ttf file in the app files directory, so the file
			// must already be there for the embedded font to render.
			if (useembeddedfont)
				head = "<head><style>@font-face {font-family: 'arnamu';src: url('file://" + getApplicationContext().getFilesDir().getAbsolutePath() + "/arnamu.ttf');}body { font-family: 'arnamu'; color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
			else
				head = "<head><style>body { color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
		} else if (getString(R.string.direction1locale).equals("UR") || getString(R.string.direction2locale).equals("UR")) {
			if (useembeddedfont)
				head = "<head><style>@font-face {font-family: 'saleem';src: url('file://" + getApplicationContext().getFilesDir().getAbsolutePath() + "/saleem.ttf');}body { font-family: 'saleem'; color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
			else
				head = "<head><style>body { color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
		} else if (getString(R.string.direction1locale).equals("HI") || getString(R.string.direction2locale).equals("HI")) {			
			if (useembeddedfont)
				head = "<head><style>@font-face {font-family: 'mangal';src: url('file://" + getApplicationContext().getFilesDir().getAbsolutePath() + "/mangal.ttf');}body { font-family: 'mangal'; color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
			else
				head = "<head><style>body { color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
		} else {			
			if (useembeddedfont)
				head = "<head><style>@font-face {font-family: 'DroidSansFallback';src: url('file://" + getApplicationContext().getFilesDir().getAbsolutePath() + "/DroidSansFallback.ttf');}body { font-family: 'DroidSansFallback'; color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
			else
				head = "<head><style>body { color:" + textcolor + "; font-size: " + fontsize + "pt; }</style></head>";
		}
		
		// insert folder path for images
    	String myPath = (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())).getString("dbpath", "");
    	String s = "";
    		
    	// add base url to images
    	s = article.replaceAll("(\\%\\%IMAGESFOLDER\\%\\%\\\\)", "file://" + myPath + "/images/");
    	
    	// Keep {feminine} etc. highlited
    	s = s.replaceAll("(\\{[a-z]+\\})", "<b1>$1</b1>");
    	
    	//highlight numbers beginning of list
    	s = s.replaceAll("([>]|^)([0-9]+[\\.][\\s])", "$1<b1>$2</b1>");
    	// A number followed by ")" and whitespace, at the start or right after a tag, is wrapped
    	// in b2, for example ">2) " becomes "><b2>2) </b2>".
    	s = s.replaceAll("([>]|^)([0-9]+[\\)][\\s])", "$1<b2>$2</b2>");
    	// A single lowercase letter with ")" moves the bracket inside the tag: "<p>a) x" becomes
    	// "<p><b3>a)</b3> x".
    	s = s.replaceAll("([\\s]|[>]|^)([a-z])[\\)] ", "$1<b3>$2)</b3> ");
    	    	    	    	
    	// This switch turns the b1 to b4 wrappers added above into font tags, so it has to run
    	// after them. It also wraps <t> and <tr> content in "[" and "]" and replaces #tavtrn and
    	// #tavsp with bare color values.
    	switch (themeid) {	        	
        	// Cases 1 to 7 have no break, so control runs on through each later case down to 8;
        	// the later chains replace only the markers that are still in the text.
        	case 1:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.blacksynonim) + ">[")
			        	.replaceAll("</t>", "]</font>")
			        	.replaceAll("<tr>", "<font color=" + getText(R.string.blacksynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
			        	.replaceAll("<synonims>", "<font color=" + getText(R.string.blacksynonim) + ">")
			        	.replaceAll("</synonims>", "</font>")
			        	.replaceAll("<num>", "<font color=" + getText(R.string.blacknum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.blackdescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.blacksppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.blackb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.blackb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.blackb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.blackb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.blacksynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.blacksppart))
			        	;
        	case 2:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.bluesynonim) + ">[")
			        	.replaceAll("</t>", "]</font>")
			        	.replaceAll("<tr>", "<font color=" + getText(R.string.bluesynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
			        	.replaceAll("<synonims>", "<font color=" + getText(R.string.bluesynonim) + ">")
			        	.replaceAll("</synonims>", "</font>")
			        	.replaceAll("<num>", "<font color=" + getText(R.string.bluenum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.bluedescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.bluesppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.blueb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.blueb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.blueb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.blueb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.bluesynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.bluesppart))
			        	;
        	case 3:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.greensynonim) + ">[")
        				.replaceAll("</t>", "]</font>")
        				.replaceAll("<tr>", "<font color=" + getText(R.string.greensynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
        				.replaceAll("<synonims>", "<font color=" + getText(R.string.greensynonim) + ">")
        				.replaceAll("</synonims>", "</font>")
        				.replaceAll("<num>", "<font color=" + getText(R.string.greennum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.greendescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.greensppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.greenb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.greenb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.greenb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.greenb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.greensynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.greensppart))
			        	;
        	case 4:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.greysynonim) + ">[")
        				.replaceAll("</t>", "]</font>")
        				.replaceAll("<tr>", "<font color=" + getText(R.string.greysynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
        				.replaceAll("<synonims>", "<font color=" + getText(R.string.greysynonim) + ">")
        				.replaceAll("</synonims>", "</font>")
        				.replaceAll("<num>", "<font color=" + getText(R.string.greynum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.greydescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.greysppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.greyb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.greyb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.greyb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.greyb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.greysynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.greysppart))
			        	;
        	case 5:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.orangesynonim) + ">[")
        				.replaceAll("</t>", "]</font>")
        				.replaceAll("<tr>", "<font color=" + getText(R.string.orangesynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
        				.replaceAll("<synonims>", "<font color=" + getText(R.string.orangesynonim) + ">")
        				.replaceAll("</synonims>", "</font>")
        				.replaceAll("<num>", "<font color=" + getText(R.string.orangenum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.orangedescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.orangesppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.orangeb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.orangeb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.orangeb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.orangeb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.orangesynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.orangesppart))
			        	;
        	case 6:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.pinksynonim) + ">[")
        				.replaceAll("</t>", "]</font>")
        				.replaceAll("<tr>", "<font color=" + getText(R.string.pinksynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
        				.replaceAll("<synonims>", "<font color=" + getText(R.string.pinksynonim) + ">")
        				.replaceAll("</synonims>", "</font>")
        				.replaceAll("<num>", "<font color=" + getText(R.string.pinknum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.pinkdescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.pinksppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.pinkb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.pinkb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.pinkb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.pinkb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.pinksynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.pinksppart))
			        	;
        	case 7:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.purplesynonim) + ">[")
        				.replaceAll("</t>", "]</font>")
        				.replaceAll("<tr>", "<font color=" + getText(R.string.purplesynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
        				.replaceAll("<synonims>", "<font color=" + getText(R.string.purplesynonim) + ">")
        				.replaceAll("</synonims>", "</font>")
        				.replaceAll("<num>", "<font color=" + getText(R.string.purplenum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.purpledescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.purplesppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.purpleb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.purpleb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.purpleb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.purpleb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.purplesynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.purplesppart))
			        	;
        	case 8:  s = s
        				.replaceAll("<t>", "<font color=" + getText(R.string.whitesynonim) + ">[")
        				.replaceAll("</t>", "]</font>")
        				.replaceAll("<tr>", "<font color=" + getText(R.string.whitesynonim) + ">[")
        				.replaceAll("</tr>", "]</font><br />")
        				.replaceAll("<synonims>", "<font color=" + getText(R.string.whitesynonim) + ">")
        				.replaceAll("</synonims>", "</font>")
        				.replaceAll("<num>", "<font color=" + getText(R.string.whitenum) + ">")
			        	.replaceAll("</num>", "</font>")
			        	.replaceAll("<descr>", "<font color=" + getText(R.string.whitedescr) + ">")
			        	.replaceAll("</descr>", "</font>")
			        	.replaceAll("<sppart>", "<font color=" + getText(R.string.whitesppart) + ">")
			        	.replaceAll("</sppart>", "</font>")
			        	.replaceAll("<b1>", "<font color=" + getText(R.string.whiteb1) + ">")
			        	.replaceAll("</b1>", "</font>")
			        	.replaceAll("<b2>", "<font color=" + getText(R.string.whiteb2) + ">")
			        	.replaceAll("</b2>", "</font>")
			        	.replaceAll("<b3>", "<font color=" + getText(R.string.whiteb3) + ">")
			        	.replaceAll("</b3>", "</font>")
			        	.replaceAll("<b4>", "<font color=" + getText(R.string.whiteb4) + ">")
			        	.replaceAll("</b4>", "</font>")
			        	.replaceAll("#tavtrn", (String) getText(R.string.whitesynonim))
			        	.replaceAll("#tavsp", (String) getText(R.string.whitesppart))
			        	;
        				// This is the only break in the switch, reached after case 8 whichever
        				// case matched first.
        				break;
        	default: break;
        }        	
    	
		// make words clickable for the context dictionary search
    	if (settings.getBoolean("contextWordSearch", true) && (javascriptsForWords) && (!isreference)) {
    		// This runs after the theme conversion, so the inserted font tags and the "[...]"
    		// transcriptions are skipped as tag and bracket text and never become clickable.
    		s = BuildJavascriptsForWords(s);
    	}
    	
    	// compose complete html
    	int sdk = Build.VERSION.SDK_INT;
		String res;
		// API 15 and above get the theme background color; older versions get a transparent body
		// instead.
		if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			res = "<html>" + head + "<body bgcolor=\"" + bgcolor + "\">" + s + "</body></html>";
		else
			res = "<html>" + head + "<body bgcolor=\"transparent\" style=\"background-color:transparent;\">" + s + "</body></html>";
    	
		return res;
    }
    
    /**
     * Picks the main background drawable. Its platform threshold is API 14, one level below the
     * check in prepareArticle.
     */
    public int getBackground() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			switch (themeid) {
				case 1: return R.drawable.mainbg_black_ics;
				case 2: return R.drawable.mainbg_blue_ics;
				case 3: return R.drawable.mainbg_green_ics;
				case 4: return R.drawable.mainbg_grey_ics;
				case 5: return R.drawable.mainbg_orange_ics;
				case 6: return R.drawable.mainbg_pink_ics;
				case 7: return R.drawable.mainbg_purple_ics;
				case 8: return R.drawable.mainbg_white_ics;
        	}
		} else {
			switch (themeid) {
	        	case 1: return R.drawable.mainbg_black;
	        	case 2: return R.drawable.mainbg_blue;
	        	case 3: return R.drawable.mainbg_green;
	        	case 4: return R.drawable.mainbg_grey;
	        	case 5: return R.drawable.mainbg_orange;
	        	case 6: return R.drawable.mainbg_pink;
	        	case 7: return R.drawable.mainbg_purple;
	        	case 8: return R.drawable.mainbg_white;
        	}
		}
		// Reached for theme numbers outside 1 to 8; 0 is not a valid resource id, so callers must
		// not pass it to resource lookups as is.
		return 0;
    }
    
    /**
     * Like the other theme getters, this returns a resource id, not a resolved color value, and
     * returns 0 for an unknown theme.
     */
    public int getTextColor() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		switch (themeid) {	        	
        	case 1: return R.color.blackword;
        	case 2: return R.color.blueword;
        	case 3: return R.color.greenword;
        	case 4: return R.color.greyword;
        	case 5: return R.color.orangeword;
        	case 6: return R.color.pinkword;
        	case 7: return R.color.purpleword;
        	case 8: return R.color.whiteword;
        }
		return 0;
    }
    
    public int getTopBackground() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		switch (themeid) {	        	
        	case 1: return R.drawable.topbg_black;
        	case 2: return R.drawable.topbg_blue;
        	case 3: return R.drawable.topbg_green;
        	case 4: return R.drawable.topbg_grey;
        	case 5: return R.drawable.topbg_orange;
        	case 6: return R.drawable.topbg_pink;
        	case 7: return R.drawable.topbg_purple;
        	case 8: return R.drawable.topbg_white;
        }
		return 0;
    }
    
    /**
     * Same mapping as getTopBackground but uses the _180 drawable of each theme.
     */
    public int getTopBackground2() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		switch (themeid) {	        	
        	case 1: return R.drawable.topbg_black_180;
        	case 2: return R.drawable.topbg_blue_180;
        	case 3: return R.drawable.topbg_green_180;
        	case 4: return R.drawable.topbg_grey_180;
        	case 5: return R.drawable.topbg_orange_180;
        	case 6: return R.drawable.topbg_pink_180;
        	case 7: return R.drawable.topbg_purple_180;
        	case 8: return R.drawable.topbg_white_180;
        }
		return 0;
    }
    
    public int getButtonColor() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		switch (themeid) {	        	
        	case 1: return R.color.blackbutton;
        	case 2: return R.color.bluebutton;
        	case 3: return R.color.greenbutton;
        	case 4: return R.color.greybutton;
        	case 5: return R.color.orangebutton;
        	case 6: return R.color.pinkbutton;
        	case 7: return R.color.purplebutton;
        	case 8: return R.color.whitebutton;
        }
		return 0;
    }
    
    /**
     * True while setWordToLocate has saved a query that getWordToLocate has not yet consumed.
     */
    public boolean haveWordToLocate() {
    	return !wordToLocate.equals("");
    }
    
    /**
     * Consumes the pending word and returns its longest prefix that fetchWordsByQuery matches. For
     * example, "houses" with no match but a match for "house" returns "house". It returns "" when
     * nothing is pending, when the trimmed word is empty, when a fetch returns null, or when no
     * prefix of one or more letters matches.
     */
    public String getWordToLocate() {
    	String localwordtolocate = wordToLocate;
    	if (wordToLocate.equals("")) {
    		return "";
    	}
    	// find the longest prefix that matches words in the database
		wordToLocate = "";
		String query = localwordtolocate.trim();
		if (query.length() < 1) return "";
		
		Cursor cur;
		cur = getDB().fetchWordsByQuery(query, 0);
		if (cur == null) return "";
		
		// Each pass drops one trailing character and queries again. When "h" misses, the query
		// becomes "" and the next pass stops on the length check, so the method returns "".
		for (;;) {
			// if found words
			if (cur.moveToFirst() || query.length() <= 0) {
				cur.close();
				break;
			} else {
				// removing 1 letter at end
				cur.close();
				query = query.substring(0, query.length() - 1);
				cur = getDB().fetchWordsByQuery(query, 0);
				// if fetching error
				if (cur == null) return "";
			}
		}
		return query;    	
    }
    
    /**
     * Returns a Word built from the first row that fetchDescrsByQueryNonCase finds for the trimmed
     * input. On a hit the pending word is cleared; on a miss or a null cursor it becomes the
     * trimmed query and null is returned. Blank input clears the pending word and returns null,
     * and a null argument throws on trim.
     */
    public Word setWordToLocate(String word) {
    	Word wrd = null;
    	// filter out
		String query = word.trim();
		if (query.length() < 1) {
			wordToLocate = "";
			return null;
		}
		
		Cursor cur;
		int wordColumn, idColumn, descrColumn, directionColumn;
		int casewordColumn;
		String dbcaseword;
		cur = getDB().fetchDescrsByQueryNonCase(query);
		if (cur != null) {
			if (cur.moveToFirst()) {
				wordColumn = cur.getColumnIndex("word");
				casewordColumn = cur.getColumnIndex("caseword");
				idColumn = cur.getColumnIndex("_id");
				directionColumn = cur.getColumnIndex("direction");
				String descrhtml;
				// Encrypted databases store the article in the descrblob column, which Decrypter
				// turns into HTML; plain ones keep it as text in descr.
				if (getDB().isEncrypted) {
					descrColumn = cur.getColumnIndex("descrblob");
					byte[] descrencrypted = cur.getBlob(descrColumn);
					Decrypter decrypter = new Decrypter();
					descrhtml = decrypter.decrypt(descrencrypted);
				} else {
					descrColumn = cur.getColumnIndex("descr");
					descrhtml = cur.getString(descrColumn);
				}
				
				String wordtext = cur.getString(wordColumn);
				dbcaseword = cur.getString(casewordColumn);
				Integer dict_id = cur.getInt(idColumn);
				Integer dir = cur.getInt(directionColumn);
				wordToLocate = "";
				wrd = new Word(wordtext, dbcaseword, descrhtml, dir, dict_id);
				cur.close();     	  
				return wrd;
			}
			// The saved query lets a later getWordToLocate call narrow it down to a prefix that
			// does exist.
			wordToLocate = query;
			cur.close();
		} else {
			wordToLocate = query;
		}
		
		return wrd; 	
    }   
    
    public int getDescrColor() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = settings.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);
		switch (themeid) {	        	
        	case 1: return R.color.blackdescr;
        	case 2: return R.color.bluedescr;
        	case 3: return R.color.greendescr;
        	case 4: return R.color.greydescr;
        	case 5: return R.color.orangedescr;
        	case 6: return R.color.pinkdescr;
        	case 7: return R.color.purpledescr;
        	case 8: return R.color.whitedescr;
        }
		return 0;
    }
    
    /**
     * Maps the locale code of direction 1, or of the other direction for any other value, to a
     * voice name. It returns "none" in reference mode or for a code not listed.
     */
    public String getVoiceType(int direction) {
    	String langID = "", voice = "none";    	
    	
    	if (!isreference) {
		    if (direction == 1) {
		    	langID = getString(R.string.direction1locale);
		    } else {
		    	langID = getString(R.string.direction2locale);
		    }
		    // The checks are separate ifs, but the codes are all different, so at most one can set
		    // the voice.
		    if (langID.equals("EN"))
		    	voice = "ukenglishfemale";
		    if (langID.equals("ZH"))
		    	voice = "chchinesefemale";
		    if (langID.equals("HK"))
		    	voice = "hkchinesefemale";
		    if (langID.equals("TW"))
		    	voice = "twchinesefemale";
		    if (langID.equals("JP"))
		    	voice = "jpjapanesefemale";
		    if (langID.equals("KO"))
		    	voice = "krkoreanfemale";
		    if (langID.equals("HU"))
		    	voice = "huhungarianfemale";
		    if (langID.equals("PT"))
		    	voice = "eurportuguesefemale";
		    if (langID.equals("CZ"))
		    	voice = "eurczechfemale";
		    if (langID.equals("DA"))
		        voice = "eurdanishfemale";
		    if (langID.equals("FI"))
		        voice = "eurfinnishfemale";
		    if (langID.equals("FR"))
		        voice = "eurfrenchfemale";
		    if (langID.equals("NO"))
		        voice = "eurnorwegianfemale";
		    if (langID.equals("PL"))
		        voice = "eurpolishfemale";
		    if (langID.equals("NL"))
		        voice = "eurdutchfemale";
		    if (langID.equals("IT"))
		        voice = "euritalianfemale";
		    if (langID.equals("EL"))
		        voice = "eurgreekfemale";
		    if (langID.equals("TR"))
		        voice = "eurturkishfemale";
		    if (langID.equals("DE"))
		        voice = "eurgermanfemale";
		    if (langID.equals("RU"))
		        voice = "rurussianfemale";
		    if (langID.equals("AR"))
		        voice = "arabicmale";
		    if (langID.equals("SV"))
		        voice = "swswedishfemale";
    	}
    	
    	return voice;
    }
     
    /**
     * Wraps each word outside tags and "[...]" brackets in a span whose onclick calls
     * android.findword, but only in the first part of the HTML. The part past the cut point is
     * appended unchanged. Characters outside tags are held until their word ends and are then
     * emitted together with the delimiter that ended it.
     */
    public String BuildJavascriptsForWords(String readyhtml) {
    	// wrap words of the first part of the article into clickable spans
    	boolean tagopened = false;
    	boolean transcropened = false; 
    	int beg = -1;
    	// Only about the first 2000 characters are scanned; this bounds the work on long articles.
    	int maxlength = 2000;		 
		StringBuilder builder = new StringBuilder(20000);
		// cut at the end of a word
		if (readyhtml.length() > maxlength) {
			// Steps back from index 2000 to the nearest space so no word is split. For example,
			// with a space at 1997 the scan covers 0 to 1996 and the tail begins with that space.
			// If no space is found, maxlength reaches 0 and the whole string goes to the tail.
			char currSymbol = readyhtml.charAt(maxlength);					
			while (currSymbol != ' ' && maxlength > 0) {
				maxlength--;
				currSymbol = readyhtml.charAt(maxlength);	
			}
		} else {
			maxlength = readyhtml.length();
		}
    	for (int i=0; i < maxlength; i++) {
    		char currSymbol = readyhtml.charAt(i);
    		// if tag or transcription don't process
    		if (currSymbol == '[') transcropened = true;
    		if (currSymbol == '<') tagopened = true;
    		// Operator precedence makes this (!tagopened && !transcropened) || beg >= 0, so a word
    		// in progress is still entered when "<" or "[" arrives and gets closed by it.
    		if (!tagopened && !transcropened || beg >= 0) {
	    		
	    		if (beg == -1) beg = i;
	    		// the last character ends the word, even one that begins there
				if (beg != i && ( 
						currSymbol == ' ' || currSymbol == ';' ||
						currSymbol == '.' || currSymbol == ',' ||
						currSymbol == '[' || currSymbol == '<' ||
						currSymbol == '}' || currSymbol == '{' ||
						currSymbol == '(' || currSymbol == ')' ||
						currSymbol == '|' || currSymbol == '\\' ||
						currSymbol == '/' || currSymbol == '=' ||
						currSymbol == '@' ||
						currSymbol == '$' ||
				        currSymbol == '\n' || currSymbol == '\r') ||
				        i == maxlength-1 
					) {
							StringBuilder wrd = new StringBuilder(50);					
							// Outside tags the ending delimiter is kept in the word text. When "<"
							// or "[" ended the word it is left out, because the branch below
							// appends it as tag text.
							if (!tagopened && !transcropened)
								wrd.append(readyhtml.substring(beg, i+1));
							else
								wrd.append(readyhtml.substring(beg, i));
							// html entities stay as they are
							if (wrd.toString().startsWith("&") && wrd.toString().endsWith(";"))
								builder.append(wrd);
							else {
								StringBuilder newwrd = new StringBuilder(50);
								// Only letters, digits, "-" and "'" go into the lookup key; for
								// example "cat," gives "cat" while the span still shows "cat,".
								for (int j = 0; j <= wrd.length() - 1; j++) {
									char c = wrd.charAt(j);
									if (Character.isLetter(c) || Character.isDigit(c) || c == '-' || c == '\'') {
										newwrd.append(c);
									}
								}
								// Keys of one character, such as the "a" in "a ", stay plain text.
								// Apostrophes are escaped because the key sits inside a
								// single-quoted JavaScript string.
								if (newwrd.length() > 1) {
									builder.append("<span onclick=\"android.findword('");
									builder.append(newwrd.toString().replace("'", "\\'"));
									builder.append("');\">");
									builder.append(wrd);
									builder.append("</span>");
								} else {
									builder.append(wrd);
								}
							}
							beg = -1;
					}			
				
				}
	    		// Characters inside a tag or brackets, including the opening "<" or "[" and the
	    		// closing ">" or "]", are copied through as they are.
	    		if (tagopened || transcropened) {					
					builder.append(currSymbol);					
				}					
			
			
			if (tagopened && currSymbol == '>') tagopened = false;
			if (transcropened && currSymbol == ']') transcropened = false;
    	}
    	// The tail past the cut point is appended unchanged, so it has no clickable spans.
    	if (readyhtml.length() > maxlength) 
    		builder.append(readyhtml.substring(maxlength));
    	return builder.toString();
    }

    public void setDBUpdateRequired(Boolean required) {
    	updaterequired = required;
    }
    
    public Boolean getDBUpdateRequired() {
    	return updaterequired;
    }
    
    public Integer getParentID() {
    	return parent_id;
    }
    
    public void setParentID(Integer id) {
    	parent_id = id;
    }
    
    public Boolean getIsReference() {
    	return isreference;
    }
    
    public void setDictIDs(ArrayList<Integer> ids) {
    	dictids = ids;
    }
    
    /**
     * setDictIDs must be called first, since dictids starts null, and pos must be from 0 to
     * getDictIDCount() - 1 or ArrayList throws.
     */
    public Integer getDictIDAtPos(Integer pos) {
    	return dictids.get(pos);
    }
    
    public Integer getDictIDCount() {
    	return dictids.size();
    }
    
    public void setListPosition(Integer pos) {
    	listposition = pos;
    }
    
    public Integer getListPosition() {
    	return listposition;
    }
    
    /**
     * Only the first call asks the database whether the extended reference search tables exist;
     * later calls answer from hasextrefsrch.
     */
    public Boolean getHasExtendedRefSearch() {
    	Boolean result = false;
    	if (hasextrefsrch.equals(-1)) {
    		if (getDB().hasExtRefSearchTables()) {
    			hasextrefsrch = 1;
    			result = true;
    		} else {
    			hasextrefsrch = 0;
    			result = false;
    		}
    	} else {
    		if (hasextrefsrch.equals(1))
    			result = true;
    	}
    	return result;
    }
}
