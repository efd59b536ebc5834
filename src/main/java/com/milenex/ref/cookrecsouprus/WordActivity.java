/*
 * Shows one dictionary or reference article: the heading word in a TextView whose size shrinks
 * with its length, and the article HTML in a WebView, with buttons to speak the word, toggle it in
 * favorites and jump to a word picked inside the article. Article data arrives through the
 * launching Intent and is rendered again in every onResume through the application object's
 * prepareArticle. Horizontal swipes (setNextWord, setPrevWord) or the locate button replace the
 * article in place. The shared MyApplication instance holds the database, the list of ids and the
 * position used for swiping, and the reference-mode parent id; onPause closes its database and
 * onResume reopens it. Free builds also load a banner ad and fall back to an offer banner when no
 * ad arrives.
 */
package com.milenex.ref.cookrecsouprus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

/**
 * Acts as its own ad listener. The View.OnClickListener it also implements has an empty onClick,
 * so views given this as click listener react only through their touch listeners, and the buttons
 * that need clicks get their own listeners later in onCreate.
 */
public class WordActivity extends Activity implements AdListener, OnClickListener {
	static final int OFFER_FULL_VERSION_TRANSLATIONS_COUNT = 100;
	
	/**
	 * Turns raw touches into fling callbacks on MyGestureDetector. It is fed by gestureListener,
	 * which is attached to the main layout, the buttons and the WebView, so a swipe over any of
	 * them changes the article.
	 */
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Article text before prepareArticle; kept so onResume can rebuild readyhtml after settings
	 * change or after a swipe or locate.
	 */
	String descrhtml;
	/**
	 * Display form of the heading. It also drives the header font size and is saved with history
	 * and favorites entries.
	 */
	String caseword;
	/**
	 * Word sent to the speech engine and stored with history and favorites entries.
	 */
	String word;
	String readyhtml;
	/**
	 * Direction read with each article; it selects the voice type, and a type of "none" hides the
	 * speech button.
	 */
	Integer direction;
	Context _context;
	/**
	 * Id of the shown article; the favorites toggle does nothing while it is 0.
	 */
	Integer dict_id;
	/**
	 * Parent section of a reference article, handed to MyApplication so onResume can show its
	 * path.
	 */
	Integer parent_id;
	/**
	 * True when launched from the widget; then onCreate writes the history entry itself and flings
	 * are ignored.
	 */
	Boolean cameFromWidget;
	private AdView adView;
	/**
	 * Text that the article's JavaScript passes to JsInterface.findword; the locate button looks
	 * it up.
	 */
	String wordtolocate;	
	
	
	/**
	 * Index in the application's id list of the shown article. It starts from the application's
	 * stored list position and moves with each swipe; -1 makes both swipe methods return without
	 * doing anything.
	 */
	Integer prevposition = -1;
	Long OfferFullBannerOpenTime = 0L;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	   
	    // Must run before setContentView, because Android refuses window feature requests once
	    // content has been set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.word);
		_context = getApplicationContext();

		
		//Скрыли строку со словом и кнопками под ней.
		FrameLayout wordfind = (FrameLayout) findViewById(R.id.word_wordtopbar);
		wordfind.setVisibility(View.GONE);
		
		// Runs before the extras are read; only the free build creates and requests an ad view
		// here.
		PayedAndFreeWorkout();//Определение платная или нет версия.
		
		//Позиция в листвью для инф. центра. Referense логика.
        final MyApplication appState = ((MyApplication) getApplicationContext());
      
		// The string extras are read with get(...).toString(), so the caller must supply
		// descrhtml, caseword and word; the int and boolean extras default to 0 and false when
		// absent.
		Bundle extras = getIntent().getExtras();
		descrhtml = extras.get("descrhtml").toString();
		caseword = extras.get("caseword").toString();
		word = extras.get("word").toString();		
		direction = extras.getInt("direction");
		dict_id = extras.getInt("dictid");
		parent_id = extras.getInt("parentid");
		cameFromWidget = extras.getBoolean("camefromwidget");
		// Starting point for swipe navigation, taken from the list screen's stored position.
		prevposition = appState.getListPosition();
		if (cameFromWidget) { //Открытие из виджета
			// Widget launches write their history entry here; in reference mode the parent id is
			// also set so onResume can build the section path.
			appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
			if (appState.getIsReference()) { //Если из справочника, ставим parent id.
				appState.setParentID(parent_id);
			}
		}
		
		
		// Voice type depends on the direction, so different directions can speak with different
		// voices or not at all.
		String voiceType = appState.getVoiceType(direction);
		

		Button speechbutton = (Button) findViewById(R.id.word_SpeechButton);
		if (voiceType.equals("none")) { speechbutton.setVisibility(View.GONE); }
		else { speechbutton.setVisibility(View.VISIBLE); }
    	TextView wordtv = (TextView) findViewById(R.id.word_wordtextView);
    	if (caseword.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
    		   String cutted_caseword = caseword.substring(0, 400);
    		   cutted_caseword = cutted_caseword.concat("...");    	   
        	   wordtv.setText(cutted_caseword);
    	} 
    	else wordtv.setText(caseword);

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Font size is stored as a string preference and parsed here; a non-numeric value would
		// throw NumberFormatException.
		Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
		Float headerFontSize;
        // Header size is fontSize*100/length, then capped at fontSize+2 and floored at 12. With
        // fontSize 20: a 5-character word gives 400, capped to 22; 100 characters give 20; 250
        // characters give 8, raised to 12.
        if (caseword.length() > 0) { headerFontSize = (1/Float.valueOf(caseword.length()))*100*fontSize; }
        else { headerFontSize = fontSize; }
        if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
        if (headerFontSize < 12) {headerFontSize = 12f; }
		wordtv.setTextSize(headerFontSize); //Установка размера шрифта для слова.
		
		Button addtofavbutton = (Button) findViewById(R.id.word_AddFavButton);
       	// Star icon shows whether dict_id is already a favorite.
       	Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
       	if (isinfav.equals(true)) {
       	   addtofavbutton.setBackgroundResource(R.drawable.favorites); 
       	}
       	else addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
			
    	// Exposed to page scripts under the name android, so article HTML can call
    	// android.findword(...) to open the locate bar.
    	final JsInterface jsInterface = new JsInterface();
  	    WebView webtv = (WebView) findViewById(R.id.word_webViewHtml);
  	    webtv.getSettings().setJavaScriptEnabled(true);  	    
  	    webtv.addJavascriptInterface(jsInterface, "android");
		  	    
  	    //Настройка свайпов.
    	gestureDetector = new GestureDetector(_context, new MyGestureDetector());
	    // Hands every touch to the gesture detector and returns its result as the consumed flag.
	    gestureListener = new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            return gestureDetector.onTouchEvent(event);
	        }
	    };
	        LinearLayout mainlo = (LinearLayout) findViewById(R.id.word_motherLayout);
	    // A View keeps only one click listener, so the this-listener set on the speech and
	    // favorites buttons here is replaced below; their touch listeners stay, so swipes over
	    // those buttons still turn the page.
	    mainlo.setOnClickListener(this);
	    mainlo.setOnTouchListener(gestureListener);
		addtofavbutton.setOnClickListener(this);
		addtofavbutton.setOnTouchListener(gestureListener);
		speechbutton.setOnClickListener(this);
		speechbutton.setOnTouchListener(gestureListener);
		webtv.setOnClickListener(this);
		webtv.setOnTouchListener(gestureListener);
		
	    Button wordlocatebutton = (Button) findViewById(R.id.word_LocateButton);
		speechbutton.setOnClickListener(new OnClickListener() {
			 
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, since speaking can fail with NoNetworkException.
                // The voice type is read again because direction may have changed through a swipe
                // or locate; a null engine means prepareTTSEngine could not set it up.
                if(checkInternetConnection(_context)){
                    MyApplication appState = ((MyApplication) getApplicationContext());
                    String voiceType = appState.getVoiceType(direction);
                    SpeechSynthesis synthesizer = prepareTTSEngine(voiceType);
                    if (synthesizer != null) {
                        try {
                        	synthesizer.speak(word);
                        } catch (BusyException e) {
                            e.printStackTrace();
                            Toast.makeText(_context, getString(R.string.err_sdkbusy),
                                    Toast.LENGTH_LONG).show();
                        } catch (NoNetworkException e) {
                            Toast.makeText(_context, getString(R.string.no_internet_connection),
                                    Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(_context, getString(R.string.ttsnotinit),
                                Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(_context, getString(R.string.no_internet_connection),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

		// Toggles favorite state for dict_id: removes it when present, otherwise stores the
		// current word fields, and switches the star icon to match.
		addtofavbutton.setOnClickListener(new OnClickListener() {
			 
	        @Override
	        public void onClick(View v) {
                // Id 0 means no article id is known, so no favorites entry is touched.
                if (!dict_id.equals(0)) {
                    MyApplication appState = ((MyApplication) getApplicationContext());
                	Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
                	if (isinfav.equals(true)) {
                		appState.getDB().RemoveWordFromFavorite(dict_id);
                		Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
                		addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
                	}
                	else {
                		appState.getDB().SetFavoriteItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
                		Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
                		addtofavbutton.setBackgroundResource(R.drawable.favorites);
                	}
                }           
	        }
		});

		LinearLayout adText = (LinearLayout) findViewById(R.id.word_bannerOfferFull);
    	adText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
    		        // Opens the full version's store page through the market: scheme, the same
    		        // target as the remove-ads menu entry.
    		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.linktofull)));
    		        startActivity(browserIntent);
            }
         });
    	
    	
    	//Локация словаря.
    	
    	wordlocatebutton.setOnClickListener(new OnClickListener() {
			 
	        @Override
	        public void onClick(View v) {
	        	// Looks up wordtolocate through the application. A found word replaces every
	        	// article field and the screen is rebuilt as in onCreate, then a history entry is
	        	// written and the search bar hidden; when nothing is found the activity finishes.
	        	// prevposition is left unchanged.
	        	MyApplication appState = ((MyApplication) getApplicationContext());
	        	Word wordfound = appState.setWordToLocate(wordtolocate);
	        	if (wordfound != null) {
	               	descrhtml = wordfound.getDescr();
	            	readyhtml = appState.prepareArticle(descrhtml, true);
	        		word = wordfound.getWord();
	        		caseword = wordfound.getCaseWord();
	        		direction = wordfound.getDir();
	        		dict_id = wordfound.getID();
	        		
	        		
        	       WebView webtv = (WebView) findViewById(R.id.word_webViewHtml);         	    	    
                   // Null base URL with about:blank as history URL, matching the other article
                   // loads in this class.
                   webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
                   
                   TextView wordtv = (TextView) findViewById(R.id.word_wordtextView);
                	if (caseword.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
                 		   String cutted_caseword = caseword.substring(0, 400);
                 		   cutted_caseword = cutted_caseword.concat("...");    	   
                     	   wordtv.setText(cutted_caseword);
                 	} 
                 	else wordtv.setText(caseword);
                   
                   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
         		   Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
            	   Float headerFontSize;
	               if (caseword.length() > 0) { headerFontSize = (1/Float.valueOf(caseword.length()))*100*fontSize; }
	               else { headerFontSize = fontSize; }
	               if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
	               if (headerFontSize < 12) {headerFontSize = 12f; }
	               wordtv.setTextSize(headerFontSize);
	               
		       	   	Button addtofavbutton = (Button) findViewById(R.id.word_AddFavButton);
		           	Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
		           	if (isinfav.equals(true)) {
		           	   addtofavbutton.setBackgroundResource(R.drawable.favorites); 
		           	}
		           	else addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
		           	
    		        // Written after the fields change, so the history entry describes the located
    		        // word.
    		        appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
        	        FrameLayout wordfind = (FrameLayout) findViewById(R.id.word_wordtopbar);
	        		wordfind.setVisibility(View.GONE);
	        		if (appState.getVoiceType(direction).equals("none")) {
	        			speechbutton.setVisibility(View.GONE);	
	        		} else {
	        			speechbutton.setVisibility(View.VISIBLE);	
	        		}
	        	}
	        	else finish();        		
	        }
		});	
	}

	@Override
	protected void onDestroy() {
		// Closes the shared database and resets the reference parent id to 0.
		super.onDestroy();
        MyApplication appState = ((MyApplication) getApplicationContext());
		appState.getDB().close();
        appState.setParentID(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	  	// Menu comes from R.layout.context_menu_word; onPrepareOptionsMenu depends on its item
	  	// order.
	  	inflater.inflate(R.layout.context_menu_word, menu);
	  	return true;
	}	
	
	@Override
    public void onPause()
      {
          super.onPause();
          MyApplication appState = ((MyApplication) getApplicationContext());
          // The database is closed whenever the screen leaves the foreground and reopened in
          // onResume, so database calls belong between those two.
          appState.getDB().close();
      }
	
	public boolean onPrepareOptionsMenu(Menu menu){
	    // Takes the third menu item as the remove-ads entry; reordering context_menu_word changes
	    // which item is hidden.
	    MenuItem removeads = menu.getItem(2);
	    
	    // The isfree string resource marks the build: "false" is the paid build, where the
	    // remove-ads entry is hidden.
	    if (getString(R.string.isfree).equals("false")) {
	    	removeads.setVisible(false);
	    }
	    else { removeads.setVisible(true);	}
	    return true;
	}	

	@SuppressLint("NewApi")
	@Override
	public void onResume()
	{
		super.onResume();
		MyApplication appState = ((MyApplication) getApplicationContext());
		// Reopens the database that onPause closed; everything below reads through it.
		if (!appState.getDB().isOpened()) { appState.getDB().openDataBase(); }
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	Boolean fullScreen = prefs.getBoolean("showFullScreen", false);
    	LinearLayout toplayout = (LinearLayout) findViewById(R.id.word_topLinearLayout);
    	TextView topTextView = (TextView) findViewById(R.id.word_TitleTextView);
    	
    	// In reference mode the top bar shows the section path of the current parent id, sized by
    	// the same length formula as the heading, and its visibility is left as it is. Outside
    	// reference mode the bar is hidden in full screen and shown otherwise.
    	if (fullScreen == true) {
    		if (appState.getIsReference()) {
    			String path = appState.getDB().getPathString(appState.getParentID());
    			// An empty path falls back to the app's short name.
    			if (path.equals("")) { path = getString(R.string.shortname); }
    			if (path.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
              		   String cutted_path = path.substring(0, 400);
              		   cutted_path = cutted_path.concat("...");    	   
              		   topTextView.setText(cutted_path);
              	} 
              	else topTextView.setText(path);    	
    			
    			Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
    			Float headerFontSize;
                if (path.length() > 0) { headerFontSize = (1/Float.valueOf(path.length()))*100*fontSize; }
                else { headerFontSize = fontSize; }
                if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
                if (headerFontSize < 12) {headerFontSize = 12f; }
                topTextView.setTextSize(headerFontSize);
	                
    		} else { toplayout.setVisibility(View.GONE);	}  
    	    // The fullscreen flag is added or cleared on each resume, so a changed preference
    	    // applies on return from settings.
    	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN      );	
    	}
    	else {
    		if (appState.getIsReference()) {
    			String path = appState.getDB().getPathString(appState.getParentID());
    			if (path.equals("")) { path = getString(R.string.shortname); }
    			if (path.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
              		   String cutted_path = path.substring(0, 400);
              		   cutted_path = cutted_path.concat("...");    	   
              		   topTextView.setText(cutted_path);
              	} 
              	else topTextView.setText(path);    	
    			
    			Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
    			Float headerFontSize;
                if (path.length() > 0) { headerFontSize = (1/Float.valueOf(path.length()))*100*fontSize; }
                else { headerFontSize = fontSize; }
                if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
                if (headerFontSize < 12) {headerFontSize = 12f; }
                topTextView.setTextSize(headerFontSize);
	                
           } else toplayout.setVisibility(View.VISIBLE);
           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  		
    	}
        // These locals shadow the fields word and wordtolocate for the rest of onResume, so here
        // the names refer to views, not strings.
        TextView word = (TextView) findViewById(R.id.word_wordtextView);
        TextView wordtolocate = (TextView) findViewById(R.id.word_wordSrch);
        
		// The locate bar uses the plain preference size, not the length-scaled one.
		Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
   	    wordtolocate.setTextSize(fontSize);
   	    
        WebView webtv = (WebView) findViewById(R.id.word_webViewHtml);
        // Zoom is configured only in reference mode. Zoom support is always on there; the
        // preference (default on) switches built-in pinch zoom, and on API 11+ the on-screen zoom
        // buttons are hidden so only pinch remains.
        if (appState.getIsReference()) {
	        Boolean webviewZoom = prefs.getBoolean("webviewZoom", true); //default is enabled.
	        webtv.getSettings().setSupportZoom(true);
	        if (webviewZoom == true) { 	        	
	            webtv.getSettings().setBuiltInZoomControls(true); 
	        }
	        else {
	            webtv.getSettings().setBuiltInZoomControls(false);
	        	
	        }
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
	        	webtv.getSettings().setDisplayZoomControls(false); //setDisplayZoomControls is API 11+
	        }
        }        
    	
		// Backgrounds and text colours come from the application's theme getters and are applied
		// again on every resume.
		getWindow().setBackgroundDrawableResource(appState.getBackground());
		toplayout.setBackgroundResource(appState.getTopBackground());
		
		word.setTextColor(getResources().getColor(appState.getTextColor()));
		wordtolocate.setTextColor(getResources().getColor(appState.getDescrColor()));
				
		if (caseword.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
 		   String cutted_caseword = caseword.substring(0, 400);
 		   cutted_caseword = cutted_caseword.concat("...");    	   
     	   word.setText(cutted_caseword);
 	    } 
 	    else word.setText(caseword);

        Float headerFontSize;
        if (caseword.length() > 0) { headerFontSize = (1/Float.valueOf(caseword.length()))*100*fontSize; }
        else { headerFontSize = fontSize; }
        if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
        if (headerFontSize < 12) {headerFontSize = 12f; }
		word.setTextSize(headerFontSize);
		
		// The article is rebuilt from descrhtml on each resume, so it reflects current settings
		// and any article chosen by swipe or locate.
		readyhtml = appState.prepareArticle(descrhtml, true);  
        webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
        // Transparent so the window background set above shows behind the article.
        webtv.setBackgroundColor(Color.TRANSPARENT);			
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean isSelected;
	  // Settings and info open with request code 0; returning from either runs onResume, which
	  // re-renders with the new settings.
	  switch (item.getItemId()) {
	    case R.id.word_submenu_settings:
	    	 startActivityForResult( 
	                    new Intent(getBaseContext(), Preferences.class), 0);
	      isSelected = true;
	      break;
	    case R.id.word_submenu_viewinfo:
		    startActivityForResult(
	                    new Intent(getBaseContext(), InfoActivity.class), 0);
		    isSelected = true;
	        break;
	    case R.id.word_submenu_removeads:
		        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.linktofull)));
		        startActivity(browserIntent);
		        isSelected = true;	      
		        break;		        
	    default:
	      isSelected = super.onOptionsItemSelected(item);
	      break;
	  }
	  
	    return isSelected;
	}

    /**
     * Returns true only when an active network exists and is both available and connected; with no
     * active network it returns false.
     */
    public static boolean checkInternetConnection(Context context) {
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
     * Builds the speech engine for the given voice type. The playback callbacks do nothing except
     * print a failure's stack trace. An invalid API key shows a toast and yields null, and the
     * speech button's handler then shows its own not-initialised toast as well.
     */
    private SpeechSynthesis prepareTTSEngine(String voiceType) {
        SpeechSynthesis synthesizer = null;
        try {
            synthesizer = SpeechSynthesis.getInstance(this);

            synthesizer.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {

                @Override
                public void onPlayStart() {

                }

                @Override
                public void onPlayCanceled() {

                }

                @Override
                public void onPlayStopped() {

                }

                @Override
                public void onPlayFailed(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onPlaySuccessful() {

                }
            });
            synthesizer.setVoiceType(voiceType);
        } catch (InvalidApiKeyException e) {
            Toast.makeText(_context, "ERROR: Invalid API key",
                    Toast.LENGTH_LONG).show(); 
            synthesizer = null;
            
        }
        return synthesizer;
    }

    @Override
	public void onClick(View view) {
		
	}

    /**
     * Moves to the next article in the application's id list, wrapping from the last index to 0.
     * Ids above 100000000 are stepped over and the walk stops if it comes back to the start.
     * Example: with 5 ids and prevposition 4 the search starts at 0; if the id there is above
     * 100000000 it moves on to 1.
     */
    public void setNextWord() {
	    MyApplication appState = ((MyApplication) getApplicationContext());
		 if (!prevposition.equals(-1)) {     
             Integer nextposition = prevposition + 1;
             if (prevposition.equals(appState.getDictIDCount()-1)) {
         	     nextposition = 0;
             }
   		     // Counts ids below 100000000; with fewer than two the method changes nothing.
   		     int cnt = 0;
   		     for (int ind = 0; ind < appState.getDictIDCount(); ind++) {
   	     	   if(appState.getDictIDAtPos(ind) < 100000000) {
   	     		 cnt++;
   	     	   }
   	     	}
   		if (cnt >= 2) {
   		     // Steps past ids above 100000000; resetting to 0 at the list size keeps the index
   		     // inside the list.
   		     while(appState.getDictIDAtPos(nextposition) > 100000000 && prevposition != nextposition) {
    	  		   nextposition++;
   	  		   if (nextposition.equals(appState.getDictIDCount())) 
   	  			   nextposition = 0;
          	}
   		     if (prevposition != nextposition) {
   	  			  dict_id = appState.getDictIDAtPos(nextposition);
                  prevposition = nextposition;

                  // Reads from the reference table or the dictionary table depending on the mode.
                  Cursor cur = appState.getIsReference() ? appState.getDB().fetchReferenceDescrsByQuery(dict_id) : appState.getDB().fetchDescrsByQuery(dict_id);
                  // With no row, the text fields keep the previous article's values while dict_id
                  // and prevposition have already moved.
                  if (cur.moveToFirst()) { 
           	         int wordColumn = cur.getColumnIndex("word");
           	         int casewordColumn = cur.getColumnIndex("caseword");
           	         int directionColumn = cur.getColumnIndex("direction"); 
           	         
           	         // Encrypted databases keep the article as a blob in descrblob that Decrypter
           	         // turns back into text; plain ones use the descr column.
           	         if (appState.getDB().isEncrypted) {
           	                int descrColumn = cur.getColumnIndex("descrblob");
                            byte [] descrencrypted = cur.getBlob(descrColumn);
                            Decrypter decrypter = new Decrypter();
                            descrhtml = decrypter.decrypt(descrencrypted); 
               	         } else {
               	            int descrColumn = cur.getColumnIndex("descr");
               	            descrhtml = cur.getString(descrColumn);
               	         }		
          	             word = cur.getString(wordColumn);
          	             caseword = cur.getString(casewordColumn);                    
          	             direction = cur.getInt(directionColumn);  
          	             if (appState.getIsReference()) { //Справочник: раздел статьи для строки пути.
          	            	 parent_id = cur.getInt(cur.getColumnIndex("parentid"));
          	            	 appState.setParentID(parent_id);
          	             }
                   }
                   cur.close(); 
                   // Each article reached by swipe gets its own history entry.
                   appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
                   readyhtml = appState.prepareArticle(descrhtml, true);
                   WebView webtv = (WebView) findViewById(R.id.word_webViewHtml); 
                   TextView wordtv = (TextView) findViewById(R.id.word_wordtextView);
             	   if (caseword.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
              		   String cutted_caseword = caseword.substring(0, 400);
              		   cutted_caseword = cutted_caseword.concat("...");               		   
                  	   wordtv.setText(cutted_caseword);
              	   } 
                   else wordtv.setText(caseword);
              	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
              	   Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
		           Float headerFontSize;
                   if (caseword.length() > 0) { headerFontSize = (1/Float.valueOf(caseword.length()))*100*fontSize; }
                   else { headerFontSize = fontSize; }
                   if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
                   if (headerFontSize < 12) {headerFontSize = 12f; }
		           wordtv.setTextSize(headerFontSize);
	               
                   webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
                   webtv.setBackgroundColor(Color.TRANSPARENT);
                   Button addfavbutton = (Button) findViewById(R.id.word_AddFavButton);	   
	          	   // The favorites button is made visible here whatever state it had before.
	          	   addfavbutton.setVisibility(View.VISIBLE);
                   Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
                   if (isinfav.equals(true)) {
                   	   addfavbutton.setBackgroundResource(R.drawable.favorites); 
                   }
                   else addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);   
	               
                   // Recomputed because the new article may have another direction and so another
                   // voice type.
                   String voiceType = appState.getVoiceType(direction);
            	   
            	   Button speechbutton = (Button) findViewById(R.id.word_SpeechButton);
        		   if (voiceType.equals("none")) { 
        			   speechbutton.setVisibility(View.GONE); 
        		   }
        		   else {
        		    	speechbutton.setVisibility(View.VISIBLE);
        		   }     		   
   		    }     		    
   		}
       }		
	}
    /**
     * Mirror of setNextWord that moves backwards: from index 0 it wraps to the last index, and the
     * skip loop steps down, wrapping from -1 to the end. Example: with 5 ids and prevposition 0
     * the search starts at 4, then goes to 3 if the id at 4 is above 100000000.
     */
    public void setPrevWord() {
	    MyApplication appState = ((MyApplication) getApplicationContext());
		 if (!prevposition.equals(-1)) {     
             Integer nextposition = prevposition - 1;
             if (prevposition.equals(0)) {
         	     nextposition = appState.getDictIDCount()-1;
             }
   		     int cnt = 0;
   		     for (int ind = 0; ind < appState.getDictIDCount(); ind++) {
   	     	   if(appState.getDictIDAtPos(ind) < 100000000) {
   	     		 cnt++;
   	     	   }
   	     	}
   		if (cnt >= 2) {
   		     // Same stop rule as setNextWord: the scan ends on an id not above 100000000 or after
   		     // coming back to the start.
   		     while(appState.getDictIDAtPos(nextposition) > 100000000 && prevposition != nextposition) {
    	  		   nextposition--;
   	  		   if (nextposition.equals(-1)) nextposition = appState.getDictIDCount()-1;
          	}
   		     if (prevposition != nextposition) {
   	  			  dict_id = appState.getDictIDAtPos(nextposition);
                  prevposition = nextposition;

                  Cursor cur = appState.getIsReference() ? appState.getDB().fetchReferenceDescrsByQuery(dict_id) : appState.getDB().fetchDescrsByQuery(dict_id);
                  if (cur.moveToFirst()) { 
           	         int wordColumn = cur.getColumnIndex("word");
           	         int casewordColumn = cur.getColumnIndex("caseword");
           	         int directionColumn = cur.getColumnIndex("direction"); 
           	         
           	         if (appState.getDB().isEncrypted) {
           	                int descrColumn = cur.getColumnIndex("descrblob");
                            byte [] descrencrypted = cur.getBlob(descrColumn);
                            Decrypter decrypter = new Decrypter();
                            descrhtml = decrypter.decrypt(descrencrypted); 
               	         } else {
               	            int descrColumn = cur.getColumnIndex("descr");
               	            descrhtml = cur.getString(descrColumn);
               	         }		
          	             word = cur.getString(wordColumn);
          	             caseword = cur.getString(casewordColumn);                    
          	             direction = cur.getInt(directionColumn);  
          	             if (appState.getIsReference()) { //Справочник: раздел статьи для строки пути.
          	            	 parent_id = cur.getInt(cur.getColumnIndex("parentid"));
          	            	 appState.setParentID(parent_id);
          	             }
                   }
                   cur.close(); 
                   appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id, appState.getIsReference());
                   readyhtml = appState.prepareArticle(descrhtml, true);
                   WebView webtv = (WebView) findViewById(R.id.word_webViewHtml); 
                   TextView wordtv = (TextView) findViewById(R.id.word_wordtextView);
             	   if (caseword.length() > 400) { //Если длина > 400. Текст обрезаем на 403(+3 "...").
              		   String cutted_caseword = caseword.substring(0, 400);
              		   cutted_caseword = cutted_caseword.concat("...");               		   
                  	   wordtv.setText(cutted_caseword);
              	   } 
                   else wordtv.setText(caseword);
                   
           		   // Takes this activity as the preference context where setNextWord uses
           		   // _context; both reach the same default preferences.
           		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
           		   Float fontSize = Float.valueOf(prefs.getString("fontsize","20"));
		           Float headerFontSize;
                   if (caseword.length() > 0) { headerFontSize = (1/Float.valueOf(caseword.length()))*100*fontSize; }
                   else { headerFontSize = fontSize; }
                   if (headerFontSize > fontSize+2) { headerFontSize = fontSize+2; }
                   if (headerFontSize < 12) {headerFontSize = 12f; }
		           wordtv.setTextSize(headerFontSize);
                   webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
                   webtv.setBackgroundColor(Color.TRANSPARENT);
                   Button addfavbutton = (Button) findViewById(R.id.word_AddFavButton);	   
	          	   addfavbutton.setVisibility(View.VISIBLE);
                   Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
                   if (isinfav.equals(true)) {
                   	   addfavbutton.setBackgroundResource(R.drawable.favorites); 
                   }
                   else addfavbutton.setBackgroundResource(R.drawable.favoritesgrey);   
	               
                   String voiceType = appState.getVoiceType(direction);
            	   
            	   Button speechbutton = (Button) findViewById(R.id.word_SpeechButton);
        		   if (voiceType.equals("none")) { 
        			   speechbutton.setVisibility(View.GONE); 
        			   }
        		   else {
        		    	speechbutton.setVisibility(View.VISIBLE);
        		   }   		   
   		    }     		    
   		}
       }
		
	}
	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
		// No ad: hide the ad area and show the offer banner only when the full-version link
		// resource is non-empty.
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.word_AdLinearLayout);
		adlayout.setVisibility(View.GONE);
		LinearLayout adText = (LinearLayout) findViewById(R.id.word_bannerOfferFull);
    	if (!getString(R.string.linktofull).equals("")) { adText.setVisibility(View.VISIBLE); }
    	else { adText.setVisibility(View.GONE); }		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		 // An ad arrived: show it and hide the offer banner that stood in while it loaded.
		 LinearLayout adlayout = (LinearLayout) findViewById(R.id.word_AdLinearLayout);
	     adlayout.setVisibility(View.VISIBLE); 	
	     LinearLayout adText = (LinearLayout) findViewById(R.id.word_bannerOfferFull);
	     adText.setVisibility(View.GONE);
	}

	/**
	 * The paid build (isfree "false") hides both the ad area and the offer banner. The free build
	 * picks a banner size, attaches a new AdView with this activity as listener and requests an
	 * ad. The ad area starts hidden and the offer banner visible until onReceiveAd or
	 * onFailedToReceiveAd switches them.
	 */
	public void PayedAndFreeWorkout() {
		LinearLayout adText = (LinearLayout) findViewById(R.id.word_bannerOfferFull);		
		if (getString(R.string.isfree).equals("false")) {
	    		adText.setVisibility(View.GONE);
	    		LinearLayout adlayout = (LinearLayout) findViewById(R.id.word_AdLinearLayout);
	    		adlayout.setVisibility(View.GONE);		    
		    } //Если платный, ничего не показываем.
	    else {
	    	AdSize banner_size = AdSize.BANNER;
	    	// Large screens get IAB_BANNER and extra-large ones IAB_LEADERBOARD; every other size
	    	// keeps BANNER.
	    	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
	    		banner_size = AdSize.IAB_BANNER;
	    	}
	    	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    		banner_size = AdSize.IAB_LEADERBOARD;
	    	}
		    String MY_AD_UNIT_ID = getString(R.string.admob_publisher_id);
		    
		    adView = new AdView(this, banner_size, MY_AD_UNIT_ID);
		    adView.setAdListener(this);
		    LinearLayout adlayout = (LinearLayout) findViewById(R.id.word_AdLinearLayout);
		    adlayout.setVisibility(View.GONE);
		    adText.setVisibility(View.VISIBLE);
		    adlayout.addView(adView);
		    
		    AdRequest adRequest = new AdRequest();
		    adView.loadAd(adRequest);
	    }  //Если бесплатный, работаем по стандарту.
	}

	/**
	 * Turns horizontal flings into article changes through setNextWord and setPrevWord.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
	    
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 	      
	  		// Flings are ignored for widget launches.
	  		if (cameFromWidget == false) {
			    try {
			    	// A fling with more than 250 px vertical drift is not a page turn. Otherwise a
			    	// leftward move over 120 px faster than 200 px/s goes to the next article and
			    	// a rightward one to the previous; for example, x from 400 to 250 at -600 px/s
			    	// travels 150 px and calls setNextWord. Any exception is swallowed, and the
			    	// method always returns false.
			    	if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			             return false;
			         // right to left swipe
			         if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {			             
		    	    	setNextWord();
			         }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			            setPrevWord();
			         }			             
			     } catch (Exception e) {
			     }
	  		}
	    	return false;
	    }		

	   }	
	
	 /**
	  * Given in pixels and pixels per second, the units that MotionEvent coordinates and onFling
	  * velocities use.
	  */
	 private static final int SWIPE_MIN_DISTANCE = 120;
	 private static final int SWIPE_MAX_OFF_PATH = 250;
	 private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Bridge object for page scripts; calls reach it on a background thread, so it stores the text
	 * and posts the view changes through runOnUiThread.
	 */
	private class JsInterface {
		public void findword(String msg) {
			// Kept in the field so the locate button can look it up later.
			wordtolocate = msg;
			runOnUiThread(new Runnable() {
				public void run() {
					TextView wordtextview = (TextView) findViewById(R.id.word_wordSrch);
					wordtextview.setText(wordtolocate);
                    
					// Slides the locate bar in; onCreate and a successful locate hide it again.
					FrameLayout wordfind = (FrameLayout) findViewById(R.id.word_wordtopbar);
            		Animation slideDown = AnimationUtils.loadAnimation(_context,
            				   R.anim.slide_down_in);	
            		wordfind.startAnimation(slideDown);
            		wordfind.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
}
