/*
 * Checks for a usable recipe database and, if none is found, downloads it as a zip and unpacks it
 * into a storage folder the user picks. onResume first validates the main and favourites databases
 * at the path saved in default shared preferences, or at a default path on external storage. If
 * they are valid it saves that path and opens MainActivity. Otherwise dbCreatePrepare measures
 * free space on the card and in phone memory and enables the matching radio buttons. The install
 * button then starts CopyDatabaseTask, which calls DownloadFromUrl and unzip on a background
 * thread, copies fav.db from assets when CopyFavDB says so, saves the path and opens MainActivity.
 * The UI thread and the task share the size fields, the byte counter cb and the isDownloading and
 * CopyFavDB flags.
 */
package com.milenex.ref.cookrecsouprus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only one CopyDatabaseTask is referenced at a time, through cdt. Both download and unzip poll
 * cdt.isCancelled(), so cdt must be set before the task's background work starts.
 */
public class DBCopyActivity extends Activity    
{   
	/**
	 * Card storage resolves to external storage root + SD_PATH_PREFIX + package name. Phone memory
	 * resolves to PHONE_MEM_PATH_PREFIX + package name + PHONE_MEM_PATH_POSTFIX. Both databases
	 * sit directly inside the chosen folder.
	 */
	private static String
	DB_NAME="dict.db",
	FAV_DB_NAME="fav.db",
	SD_PATH_PREFIX="/Android/data/",
	PHONE_MEM_PATH_PREFIX="/data/data/",
	PHONE_MEM_PATH_POSTFIX="/databases";
	
	/**
	 * Holds the most recently started task. onPause, onStop and the cancel branch of the install
	 * button cancel it through this field.
	 */
	CopyDatabaseTask cdt;
	
    /**
     * Set by assumeCardCopy from the external storage state. A card path is offered only when both
     * flags are true.
     */
    boolean 
	mExternalStorageAvailable = false,
	mExternalStorageWriteable = false;
    
    /**
     * All values are in bytes. dbsize, zipDbSize and imagesFolderSize come from string resources
     * in dbCreatePrepare; the two free-space values come from StatFs. DownloadFromUrl treats
     * zipDbSize as the exact length of a complete archive.
     */
    Long 
    cardFreeSpace=0L,
    memFreeSpace=0L,
    dbsize=0L,
    zipDbSize=0L,
    imagesFolderSize=0L;
    
    /**
     * An empty string means no usable location. dbpath_mem and dbpath_card stay empty when their
     * storage fails the free-space check, and the click handler and onPostExecute use that to
     * decide which radio buttons to enable.
     */
    String
    dbpath="",
    dbpath_mem="",
    dbpath_card="";
        
    /**
     * downloaded is the length already on disk before a resumed download. cb is the running byte
     * count that publishProgress shows, starting at downloaded for the download and at 0 for the
     * unzip.
     */
    Long 
    cb = 0L, 
    downloaded = 0L;
    
    /**
     * Collects the reasons each check failed. onResume clears it and dbCreatePrepare shows it in
     * the status text.
     */
    String problemMessage="";
    
    /**
     * Written by both the UI thread and the task thread, hence volatile. isDownloading makes the
     * install button act as cancel and stops onResume from rescanning. CopyFavDB, set by
     * checkFavDataBase, tells the task whether to copy fav.db from assets after unzipping.
     */
    volatile Boolean 
    isDownloading=false,
    CopyFavDB=true;
    
    /**
     * Cancels any running task and clears isDownloading, so the next onResume re-runs the database
     * checks instead of keeping the cancel state.
     */
    @Override
	protected void onPause() {
		super.onPause();
		if(cdt!=null){
			cdt.cancel(true);
			isDownloading=false;
		}
	}
    
    /**
     * Repeats the onPause cancellation in case the activity stops without a running task having
     * been cancelled already.
     */
    @Override
	protected void onStop() {
		super.onStop();
		if(cdt!=null){
			cdt.cancel(true);
			isDownloading=false;
		}
	}
	
    /**
     * Only builds the layout and the install handler here. The checks and space figures are filled
     * in by onResume, which always runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  	        
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.dbcopy);
        
        Button 
        installbutton=(Button)findViewById(R.id.dbc_buttonInstall);
        TextView 
        statusText=(TextView)findViewById(R.id.dbc_status);
		statusText.setText("");

		ProgressBar 
		progressBar=(ProgressBar)findViewById(R.id.dbc_progressBar);
		// The progress bar stays hidden until a task actually starts.
		progressBar.setVisibility(View.GONE);
        
		// The same button both starts and cancels, depending on isDownloading. The views are
		// looked up again inside the handler rather than captured from onCreate.
		installbutton.setOnClickListener(new Button.OnClickListener()  
        {
			public void onClick(View v)                 
			{
				RadioButton 
				rb_card=(RadioButton)findViewById(R.id.dbc_cardRadioButton), 
				rb_mem=(RadioButton)findViewById(R.id.dbc_memRadioButton);
				
				Button installbutton=(Button)findViewById(R.id.dbc_buttonInstall);
				
				ProgressBar 
				progressBar=(ProgressBar)findViewById(R.id.dbc_progressBar);
				
				TextView 
				statusText=(TextView)findViewById(R.id.dbc_status),
				statusVolText=(TextView)findViewById(R.id.dbc_status_vol);
				
				// Cancel branch. The button is disabled while waiting so repeated taps cannot fire
				// during the wait. The loop ends early once the task's error paths, onPostExecute
				// or onPause/onStop set isDownloading to false.
				if(isDownloading)
				{
					installbutton.setEnabled(false);
					
					if(cdt!=null) cdt.cancel(true);
		            
					// wait up to 60 seconds for the task to stop
					for(int i=0;i<600 && isDownloading;i++) 
            		{
            			try { Thread.sleep(100); } catch (InterruptedException e) 
            			{ 
            				e.printStackTrace(); 
            			}
            		}
					
					// The UI is reset to the install state even if the wait timed out with the
					// task still running.
					installbutton.setText(R.string.install);
					statusText.setText(R.string.cancelled);
		            statusVolText.setText("");
		           
		            installbutton.setEnabled(true);
				}
				
				else
				{
					statusText.setText(getString(R.string.downloading));
			        installbutton.setText(R.string.cancel);
					
					// The card option is tried first when both are checked. A checked button whose
					// path is empty starts nothing.
					if(rb_card.isChecked() && !dbpath_card.equals(""))
					{
						rb_card.setEnabled(false);
						rb_mem.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						
						cdt=new CopyDatabaseTask();
						cdt.execute(dbpath_card);
					}
					
					else if(rb_mem.isChecked() && !dbpath_mem.equals(""))
					{
						rb_card.setEnabled(false);
						rb_mem.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						
						cdt=new CopyDatabaseTask();
						cdt.execute(dbpath_mem);
					}					
					// Set after execute(), so for a short moment the background thread may already
					// be running while this flag is still false.
					isDownloading=true;				
				}           
			}
        });
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    /**
     * Reads the saved database location from default shared preferences. "dbpath" is the folder
     * and "basewascreated" marks a completed install; both are written here and by the task after
     * a successful unzip.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
       
    	// While a download is running, only the button label is restored, so a running task's UI
    	// is not reset.
    	if(!isDownloading)
    	{
    		problemMessage="";
    		SharedPreferences 
        	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		dbpath = sharedPreferences.getString("dbpath", "");
    	    Boolean basewascreated = sharedPreferences.getBoolean("basewascreated", false);
    	    
    	    Button installbutton=(Button)findViewById(R.id.dbc_buttonInstall);
    	    installbutton.setText(getString(R.string.install));
    	    
    	    ProgressBar progressBar=(ProgressBar)findViewById(R.id.dbc_progressBar);
    	    progressBar.setVisibility(View.GONE);
    	    
    	    TextView statusText=(TextView)findViewById(R.id.dbc_status);
    	    if(!checkInternetConnection(getBaseContext())) statusText.setText(getString(R.string.no_internet_connection));
    	    else statusText.setText("");
    	    
    	    // Saved-install path: the stored folder must still hold a valid dict.db. A missing
    	    // fav.db is copied from assets, and any exception during that copy falls back to the
    	    // download screen.
    	    if(basewascreated.equals(true))
    	    {   	
    	    	if(!dbpath.equals(""))
    	    	{
    	    		boolean dbExist=checkDataBase(dbpath);
    	    		boolean dbFavExist=checkFavDataBase(dbpath);
    	    		if(dbExist) 
    	    		{
    	    			try
    	    			{
    	    				if(!dbFavExist)
    	    				{
    	    					copyFavDataBase(dbpath);
    	    				}
    	    				Intent myIntent = new Intent(getBaseContext(), MainActivity.class); 
                            startActivity(myIntent);
                            finish();
    	    			}
    	    			catch(Exception e){dbCreatePrepare(); }
    	    		}
    	    		else dbCreatePrepare();
    	    	}
    	    	else dbCreatePrepare();    	    	
    	    }	    
    	    
    	    else
    	    {
    	    	// No saved install: probe the default external storage folder. This covers a
    	    	// database that is present there without preferences having been saved.
    	    	String s = Environment.getExternalStorageDirectory().getPath();
    	    	s+=SD_PATH_PREFIX+this.getPackageName();            
    	    	dbpath=s;
    	    	 boolean dbExist=checkDataBase(s);
    	    	 boolean dbFavExist=checkFavDataBase(s);
    	    	
    	    	 if(dbExist) 
    	    	 {
    	    		 try
    	    		 {
    	    			 if(!dbFavExist)
  	    				{
  	    					copyFavDataBase(s);
  	    				}
    	    			 // Persisting the path here means later launches take the saved-install
    	    			 // branch above.
    	    			 SharedPreferences.Editor editor = sharedPreferences.edit();
                         editor.putString("dbpath", s);
                         editor.putBoolean("basewascreated", true);
                         editor.commit();
                         Intent myIntent = new Intent(getBaseContext(), MainActivity.class); 
                         startActivity(myIntent);
                         finish();     		         		         		      		 
    	    		 }
    	    		 catch(Exception e)
    	    		 {
    	    			 dbCreatePrepare();
    	    		 }  	    		
    	    	}    	    	
    	    	else
    	    	{
    	    		dbCreatePrepare();
    	    	}       
    	    }    	    
    	    
    	}
    	else
    	{
    		// Keeps the button reading cancel so the click handler's cancel branch matches the
    		// label.
    		Button installbutton=(Button)findViewById(R.id.dbc_buttonInstall);
    		installbutton.setText(getString(R.string.cancel));
    	}  	
    }
    
    /**
     * Prepares the download screen. It re-reads the expected sizes from resources, picks candidate
     * folders on phone memory and the card, fills the space labels and enables install only if at
     * least one folder qualifies.
     */
    private void dbCreatePrepare()
    {
    	 RadioButton rb_card=(RadioButton)findViewById(R.id.dbc_cardRadioButton);
         RadioButton rb_mem=(RadioButton)findViewById(R.id.dbc_memRadioButton);
   	    
   	    RadioGroup rb_grp=(RadioGroup)findViewById(R.id.dbc_RadioGroup);
   	    rb_grp.clearCheck();
       
       TextView 
       zipsize=(TextView)findViewById(R.id.dbc_zipsizetext),
       unzippedsize=(TextView)findViewById(R.id.dbc_unzipsizetext),
       totalreq=(TextView)findViewById(R.id.dbc_totalreqtext),
       phonefree=(TextView)findViewById(R.id.dbc_phonefreetext), 
       sdfree=(TextView)findViewById(R.id.dbc_sdfreetext),
       statusTextView=(TextView)findViewById(R.id.dbc_status);
       
   	    // These resources must parse as integers; a NumberFormatException here is not caught and
   	    // ends onCreate/onResume flow with a crash.
   	    dbsize=(long)Integer.parseInt(getString(R.string.dictdbsize));
   	    zipDbSize=(long)Integer.parseInt(getString(R.string.dictdbzipsize));
   	    imagesFolderSize=(long)Integer.parseInt(getString(R.string.imagessize));
   	    
   	    String phonemem;
   	    // The size fields must be set before this call, because assumeMemoryCopy and
   	    // assumeCardCopy compare them against free space.
   	    dbpath_mem=assumeMemoryCopy();
   		if(dbpath_mem.equals(""))
   		{
   			rb_mem.setEnabled(false);
	   	    rb_mem.setChecked(false);
	   	    phonemem=getString(R.string.phonememnotavailable);
   		}
   		else
   		{
   			rb_mem.setEnabled(true);
	   	    rb_mem.setChecked(true);
   			phonemem=getString(R.string.phonememavailable);
   			// Free bytes shown in megabytes with two decimals, e.g. 52428800 bytes / 1024 / 1024
   			// gives "50.00".
   			phonemem+=" "+String.format("%.02f",memFreeSpace/1024f/1024)+getString(R.string.mbfree);
   		}
		
		String sdmem;
   	    dbpath_card=assumeCardCopy();
   		if(dbpath_card.equals(""))
   		{
   			rb_card.setEnabled(false);
	   	    rb_card.setChecked(false);
	   	    sdmem=getString(R.string.cardmemnotavailable);
   		}
   		else
   		{
   			rb_card.setEnabled(true);
	   	    rb_card.setChecked(true);
   			sdmem=getString(R.string.cardmemavailable);
   			sdmem+=" "+String.format("%.02f",cardFreeSpace/1024f/1024)+getString(R.string.mbfree);
   		}   	    
   		
   	    // The unpacked figure adds a fixed 1048576 bytes (1 MB) to database plus images. The total
   	    // also adds the zip, since the archive and its contents are on disk together until unzip
   	    // deletes the archive.
   	    String 
   	    downloadVolumeStr=getString(R.string.downloadvolume)+": "+String.format("%.02f",zipDbSize/1024f/1024)+getString(R.string.mb),
   	    unzippedVolumeStr=getString(R.string.unzippedvolume)+": "+String.format("%.02f",(dbsize+imagesFolderSize+1048576)/1024f/1024)+getString(R.string.mb),
   	    reqSpaceStr=getString(R.string.spacereq)+": "+String.format("%.02f",(dbsize+imagesFolderSize+zipDbSize+1048576)/1024f/1024)+getString(R.string.mb);
   	      	    
   	    zipsize.setText(downloadVolumeStr);  
   	    unzippedsize.setText(unzippedVolumeStr);
   	    totalreq.setText(reqSpaceStr);
   	    phonefree.setText(phonemem);
   	    sdfree.setText(sdmem);
        
   	    Button installbutton=(Button)findViewById(R.id.dbc_buttonInstall);
   	    // With neither location available the user has nothing to choose, so install is disabled.
   	    if(dbpath_card.equals("") && dbpath_mem.equals("")) installbutton.setEnabled(false);
   	    else installbutton.setEnabled(true);
   	 // Shows the reasons gathered by checkDataBase and checkFavDataBase during this onResume.
   	 statusTextView.setText(problemMessage);    
    }
    
    /**
     * Returns the card folder path, creating it, when external storage is mounted writable and has
     * enough room. Otherwise it returns an empty string. It also records cardFreeSpace for the
     * label.
     */
    private String assumeCardCopy()
    {    	 
    	String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {	       
	        mExternalStorageWriteable = true;
	        mExternalStorageAvailable = true;
	    } 
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {	       
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } 
	    else 
	    {        
	        mExternalStorageWriteable = false;
	        mExternalStorageAvailable = false;
	    }
	    
	    String s="";
    	// Read-only media is treated as unavailable, because the download and unzip must write
    	// there.
    	if(mExternalStorageAvailable && mExternalStorageWriteable)
    	{
	        s = Environment.getExternalStorageDirectory().getPath();
	        StatFs stat = new StatFs(s);
	        int res = 0;
	        
	        // Block size times free blocks. The cast to long before multiplying keeps large cards
	        // from overflowing int.
	        cardFreeSpace=stat.getBlockSize()*(long) stat.getFreeBlocks();
	        // Needs room for database, zip and images plus 8192 bytes. With dbsize 10000000,
	        // zipDbSize 4000000, imagesFolderSize 2000000 the card needs 16008192 free bytes.
	        res = ((dbsize+zipDbSize+imagesFolderSize+8192L)>cardFreeSpace)?-1:0;
	        
	        if (res == 0)
	        {    
	        	// mkdirs result is not checked; a folder that cannot be created still yields a
	        	// non-empty path.
	        	s+= SD_PATH_PREFIX+this.getPackageName();
	            File storeDirectory = new File(s);
		        storeDirectory.mkdirs();
	        }
	        else s="";	        
    	}
    	else s="";
    	return s;
    }
    
    /**
     * Same check as assumeCardCopy but against the device data partition, with a 100000-byte
     * margin instead of 8192. The returned path is under /data/data/<package>/databases rather
     * than the measured root.
     */
    private String assumeMemoryCopy()
    {   
    	String s = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(s);
        int res = 0;
        
        memFreeSpace=stat.getBlockSize()*(long) stat.getFreeBlocks();
        // The same sum as the card check with a larger margin. Using the earlier example, phone
        // memory needs 16100000 free bytes.
        res = ((dbsize+zipDbSize+imagesFolderSize+100000L)>memFreeSpace)?-1:0;
        
        if (res == 0)
        {    
        	// The folder is built from fixed prefixes and the package name, not from
        	// getDataDirectory().
        	s=PHONE_MEM_PATH_PREFIX+this.getPackageName()+PHONE_MEM_PATH_POSTFIX;
            File storeDirectory = new File(s);
	        storeDirectory.mkdirs();
        }
        else s="";	        
    	return s;
    }
    
    /**
     * Accepts dict.db in the given folder only if it exists, is non-empty, has one of the known
     * sizes and opens as SQLite. Each failure appends a reason to problemMessage. It also tells
     * MyApplication whether the size differs from the current one.
     */
    private boolean checkDataBase(String pathtocheck)
    {
    	MyApplication appState = ((MyApplication)this.getApplicationContext());
    	String outFileName=pathtocheck+"/"+DB_NAME;
    	File file=new File(outFileName);
    	// File.length() returns 0 for a missing file, so existence is tested first to give the
    	// more specific message.
    	Long volume=file.length();
    	boolean result=true;

    	if(!file.exists()) 
    	{
    		problemMessage+="Database file not found. Download required. ";
    		result= false;
    	}
    	else if (volume.equals(0L))
    	{
    		problemMessage+="Database has 0 bytes size. ";
    		result= false;
    	}
    	
    	else
    	{
    		// Older accepted sizes. Each stays -1 when its resource is absent or not a number, and
    		// -1 never equals a file length, so an unset slot never matches.
    		long 
    		db1=-1,
    		db2=-1,
    		db3=-1,
    		db4=-1,
    		db5=-1,
    		db6=-1, 
    		db7=-1, 
    		db8=-1, 
    		db9=-1;
    		
    		// Also refreshes the shared dbsize field. If parsing fails dbsize becomes -1, which
    		// causes every file to be flagged as needing an update.
    		try {dbsize=(long)Integer.parseInt(getString(R.string.dictdbsize));} catch (Exception e) { dbsize=(long)-1; }
    		try {db1=Integer.parseInt(getString(R.string.dictdbsize1));} catch (Exception e) { }
    		try {db2=Integer.parseInt(getString(R.string.dictdbsize2));} catch (Exception e) { }
    		try {db3=Integer.parseInt(getString(R.string.dictdbsize3));} catch (Exception e) { }
    		try {db4=Integer.parseInt(getString(R.string.dictdbsize4));} catch (Exception e) { }
    		try {db5=Integer.parseInt(getString(R.string.dictdbsize5));} catch (Exception e) { }
    		try {db6=Integer.parseInt(getString(R.string.dictdbsize6));} catch (Exception e) { }
    		try {db7=Integer.parseInt(getString(R.string.dictdbsize7));} catch (Exception e) { }
    		try {db8=Integer.parseInt(getString(R.string.dictdbsize8));} catch (Exception e) { }
    		try {db9=Integer.parseInt(getString(R.string.dictdbsize9));} catch (Exception e) { }
    		
    		// A file that matches only an older size still passes the checks below, but is flagged
    		// so the rest of the app can offer a re-download.
    		if(!volume.equals(dbsize)) appState.setDBUpdateRequired(true);
    		else appState.setDBUpdateRequired(false);
    		
    		// older database sizes are still accepted
    		if(!volume.equals(dbsize)
    				&& !volume.equals(db1)
    				&& !volume.equals(db2)
    				&& !volume.equals(db3)
    				&& !volume.equals(db4)
    				&& !volume.equals(db5)
    				&& !volume.equals(db6)
    				&& !volume.equals(db7)
    				&& !volume.equals(db8)
    				&& !volume.equals(db9)) 
    		{
    			problemMessage+="Wrong database size. Re-download required. ";
    			result= false;
    		}    		
    		else
    		{
    			// Opening read-only is the final check. An SQLiteException returns false at once,
    			// and a successful open is closed straight away.
    			SQLiteDatabase checkDB = null;
        		try
        		{        			
        			checkDB = SQLiteDatabase.openDatabase(outFileName, null,SQLiteDatabase.OPEN_READONLY);        			
        		}
        		catch(SQLiteException e)
        		{        			
        		    problemMessage+="Error while database file opening. ";
        		    return false;        		    
        		}
        		if(checkDB != null)
        		{
        			checkDB.close();
        		 	result= true;
        		}
        		else
        		{
        			problemMessage+="Error while database file opening (#2). ";
        			result= false;
        		}    			    		
    		}
    	}    
    	return result;
    }
    
    /**
     * Validates fav.db against the copy bundled in assets and sets CopyFavDB to record whether the
     * asset must be copied in. It returns false whenever the file is missing, too short or cannot
     * be opened.
     */
    private boolean checkFavDataBase(String pathtocheck)
    { 	
        String outFileName=pathtocheck+"/"+FAV_DB_NAME;  
    	File file=new File(outFileName);
    	Long volume=file.length();
    	boolean result=true;
    	
    	try 
    	{
			// The reference size is whatever available() reports for the asset stream. It is
			// stored in the shared dbsize field, not a local.
			InputStream myInput = this.getAssets().open(FAV_DB_NAME);
			dbsize=(long)myInput.available();
			myInput.close();
		} 
    	catch (IOException e1) 
    	{
			e1.printStackTrace();
			problemMessage+="Error while opening fav.db in assets. ";
			CopyFavDB=true;
			return false;
		}
    	
    	// Every rejecting branch sets CopyFavDB to true, so a later install copies fresh
    	// favourites. Only a successful read-write open clears it.
    	if(!file.exists()) 
    	{
    		problemMessage+="Favorites file not found. ";
    		result= false;
    		CopyFavDB=true;    		
    	}
    	else if(volume<dbsize)
		{
			problemMessage+="Wrong fav.db file size. ";
			// A file shorter than the asset is deleted so the later copy starts from nothing. A
			// larger file is accepted, since it may hold added favourites.
			file.delete();
			result= false;
			CopyFavDB=true;
		}		
		else
		{			
			SQLiteDatabase checkDB = null;
    		try
    		{ 
    			// Opened read-write, which also confirms the file can be written, since favourites
    			// are modified later.
    			checkDB = SQLiteDatabase.openDatabase(outFileName, null, SQLiteDatabase.OPEN_READWRITE); 
    			CopyFavDB=false; 		
    		}
    		catch(SQLiteException e)
    		{        			
    		    problemMessage+="Error while opening fav.db file. ";
    		    CopyFavDB=true; 
    		}
    		if(checkDB != null)
    		{
    			checkDB.close();
    		 	result= true;
    		}
    		else
    		{
    			problemMessage+="Error while opening fav.db file (2). ";
    			result= false;
    		}   
		}
		return result;
	}

	
    /**
     * Overwrites fav.db in the target folder with the asset. IOException reaches the caller:
     * onResume falls back to the download screen, and the task returns -1.
     */
    private boolean copyFavDataBase(String pathtocopy) throws IOException
    {
        InputStream myInput = this.getAssets().open(FAV_DB_NAME);       
        String outFileName=pathtocopy+"/"+FAV_DB_NAME;        
        File file=new File(outFileName);
    	// Deleted first so the new file never keeps bytes from an older, longer one.
    	file.delete();
        OutputStream myOutput = new FileOutputStream(outFileName);          
        // Copies in 1 KB chunks until read reports the end of the asset.
        byte[] buffer = new byte[1024];
        int length;        
        while ((length = myInput.read(buffer))>0)
        {
            myOutput.write(buffer, 0, length);            
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();     
        return true;
    }
    
    //DOWNLOAD
    public boolean DownloadFromUrl(String fileURL, String outFileName) 
    {  	
       
    	// Downloads the zip to outFileName, resuming an existing partial file with an HTTP Range
    	// header. It returns true only when the transfer runs to the end without cancellation. A
    	// Content-Length that does not match the bytes still missing, or any IOException, returns
    	// false, and the task then tries the next host.
    	try 
       {
            URL url = new URL(fileURL);
            HttpURLConnection cn = (HttpURLConnection) url.openConnection();  
            cn.setConnectTimeout(5000); 
            // Reset each call, because the same method is tried once per host.
            downloaded=0L;
            
            // resume a partially downloaded file
            File file = new File(outFileName);  
            if(file.exists())
            {
            	downloaded=file.length();      
            	// A file already at full zip size counts as complete, so no request is read.
            	if(downloaded.equals(zipDbSize))  return true;
            	cn.setRequestProperty("Range", "bytes=" + file.length() + "-");
            }
            else
            {
            	// With no partial file this asks for the whole archive, bytes=0-.
            	cn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            
            cn.setDoInput(true);
            cn.setDoOutput(true); 
            cn.connect();
            
            int length=cn.getContentLength();
            
            // The server must send exactly the missing bytes. E.g. zipDbSize 1000 with 400 on disk
            // requires a Content-Length of 600; any other length returns false without writing.
            if(length==(zipDbSize-downloaded)) 
            {
            OutputStream myOutput; 
            int respcode=cn.getResponseCode();
            // A 206 reply continues the existing file, so the output is opened for append. Any
            // other status rewrites the file from the start.
            if ( respcode == HttpURLConnection.HTTP_PARTIAL ) 
            {     	
	           if(downloaded.equals(0)) myOutput = new FileOutputStream( outFileName, false );
	           else myOutput = new FileOutputStream( outFileName, true );
	        }else myOutput = new FileOutputStream( outFileName, false ); 
            
            InputStream bis = new BufferedInputStream(cn.getInputStream());
            BufferedOutputStream bufOutput=new BufferedOutputStream(myOutput);
                      
            // The counter starts at the bytes already on disk, so the progress bar continues from
            // where the earlier attempt stopped.
            cb=downloaded;      
            Integer percent=0; 
            
           if(!cdt.isCancelled())
	       {
		       byte data[] = new byte[256];  
		       int current;
		       while ((current = bis.read(data)) > 0 && !cdt.isCancelled()) 
		       {    	
		    	   bufOutput.write(data, 0, current); 
		    	   cb=cb+current;    	   
		    	   // Equivalent to 100 * cb / zipDbSize. E.g. zipDbSize 2000000 and cb 500000 give
		    	   // 100 / 4 = 25 percent.
		    	   Double r=((double)100)/((double)zipDbSize/cb);       
		    	   percent = (int) Math.round(r);
		    	   
		    	   if(cdt.isCancelled())
       			    {
		    		   	bufOutput.flush();
		    		   	bufOutput.close();
	  	                myOutput.flush();        		                
	  	           	    myOutput.close(); 
	  	           	    bis.close();
       			    	return false;
       			    }
		    	   
		    	   // Calls the task's own publishProgress overload directly from this background
		    	   // thread.
		    	   cdt.publishProgress(percent);      	   
		       }
	       }
	      
	       // The loop also exits on cancellation, so this check stops a cancelled transfer from
	       // being reported as complete. The partial file stays on disk for a later resume.
	       if(cdt.isCancelled())
	       {
	    	   bufOutput.flush();
    		   bufOutput.close();
	           myOutput.flush();        		                
      	       myOutput.close(); 
      	       bis.close();
	    	   return false;
	       }       
	       
	       bufOutput.flush();
 		   bufOutput.close();
           myOutput.flush();        		                
      	   myOutput.close(); 
      	   bis.close();        
      	   // The result is checked again because cancellation may arrive between the last read and
      	   // here.
      	   return !cdt.isCancelled();
            }
        } 
       catch (IOException e)  {}
       	return false;
    }
    
    /**
     * True only when there is an active network that reports itself both available and connected.
     * onResume uses it just to show a warning; it does not block the install.
     */
    public static boolean checkInternetConnection(Context context) 
    {  ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // getActiveNetworkInfo() is null with no network, so it is tested before the other calls.
        if (conMgr.getActiveNetworkInfo() != null 
            && conMgr.getActiveNetworkInfo().isAvailable() 
            && conMgr.getActiveNetworkInfo().isConnected()) 
        {
            return true;
        } else {
            return false;
        } 
    }
    
    //UNZIP
    public boolean unzip(String zipFile, String path) 
    {    					
        // Unpacks zipFile into path, creating folders as needed. It returns true only if the
        // archive held a root-level entry named dict.db and the run was not cancelled partway. Any
        // exception deletes the archive and returns false, so the next attempt downloads from
        // scratch.
        try 
        {			        	           	     
            
            FileInputStream fin = new FileInputStream(zipFile);
            BufferedInputStream bfin=new BufferedInputStream(fin);
            
            ZipInputStream zin = new ZipInputStream(bfin);
            // The return value depends on this flag, so an archive without dict.db fails even if
            // every entry unpacked.
            Boolean dictdbfound=false;
            
            // Reset from the download total so the byte label and percent count only unpacked
            // bytes.
            cb=0L; 
	        Integer percent=0;		        
	        
	        byte[] buffer = new byte[8192];	        
	        
	           if(!cdt.isCancelled())
	           {
	            ZipEntry ze = null;	        
	            // The canonical target folder with a trailing separator. The separator means a
	            // sibling such as "data2" does not pass the prefix test meant for "data".
	            String folder = new File(path).getCanonicalPath() + File.separator;
	            while ((ze = zin.getNextEntry()) != null && !cdt.isCancelled()) 
		        {	
	            	// Matches only an entry at the archive root, because the name must be exactly
	            	// dict.db.
	            	if(ze.getName().equals(DB_NAME)) dictdbfound = true;
	            	// an entry may not climb out of the target folder
	            	if(!new File(path, ze.getName()).getCanonicalPath().startsWith(folder))
	            		throw new IOException("Zip entry outside the target folder: " + ze.getName());
	            	
		        	if(!ze.isDirectory())
		        	{				        		
		        		// make sure the parent directory of the entry exists
		        		String pt = path + "/" + ze.getName();
				        // Cuts the path at its last '/' to get the parent folder. E.g. path "/x"
				        // and entry "img/a.jpg" give "/x/img/a.jpg", which becomes "/x/img".
				        Integer i = pt.length() - 1;
				        while (pt.charAt(i)!= '/') { i--; }
				            pt=pt.substring(0, i);
				        File storeDirectory = new File(pt);
				        if (!storeDirectory.exists())
				        	{
				        	   storeDirectory.mkdirs();
				        	}
				          	
		        		// Existing files are overwritten. This is how a new dict.db replaces the
		        		// one the task deleted before unzipping.
		        		FileOutputStream fout = new FileOutputStream(path + "/" + ze.getName());        		
		        		BufferedOutputStream bufOutput=new BufferedOutputStream(fout);
		        			        		
		        		int length;        		
		        		while ((length = zin.read(buffer))>0 && !cdt.isCancelled()) 
		        		{        			
		        			bufOutput.write(buffer, 0, length);        			
		        			        			
		        			cb=cb+length;
		        			// Percent of database plus images unpacked, 100 * cb / (dbsize +
		        			// imagesFolderSize). E.g. 3000000 of 12000000 bytes gives 25.
		        			Double r=(double) 100/((double)(dbsize+imagesFolderSize) / cb); 
		        			percent = (int) Math.round(r);
		        			
		        			if(cdt.isCancelled())
		        			{
		        				bufOutput.flush();
		        		   	 	bufOutput.close();
		                	    fout.flush();        		                
				        	    fout.close();  	        		        	    
		        				// Returns with the archive kept, so a later install can reuse it
		        				// instead of downloading again.
		        				return false;
		        			}
		        			
		        			cdt.publishProgress(percent);                
		        		}   
		        		// The inner loop also exits on cancellation; without this check a
		        		// truncated file would be closed and unpacking would go on.
		        		if(cdt.isCancelled())
		        		{
		        			bufOutput.flush();
		        			bufOutput.close();
		        			fout.flush();
		        			fout.close();
		        			return false;
		        		}
		        		bufOutput.flush();
		        		bufOutput.close();           		                
			        	fout.flush();        		                
			        	fout.close();			        	
		        	}
		        	else
		        	{
		        		// Directory entries only create the folder; their contents come as
		        		// separate entries.
		        		String p = path + "/" + ze.getName();		        			
				       	File storeDirectory = new File(p);
				  
			           	if (!storeDirectory.exists())
			           	{
			           		storeDirectory.mkdirs();	
			           	}
		        		
		        	}
	                    
		            zin.closeEntry();         
	        }	        
	        zin.close();
	        bfin.close();
	        fin.close();
	        
	        // The archive is removed only after a full, uncancelled pass, so DownloadFromUrl finds
	        // no leftover file next time.
	        if(!cdt.isCancelled()) new File(zipFile).delete();        
	        return dictdbfound;
	       }
	       else return false;
        } 
        
        catch(Exception e) { 
        	// A damaged or rejected archive is deleted so it is not resumed later.
        	new File(zipFile).delete();
        	return false; 
        }
        
    }
    
    /**
     * Runs download, unzip and the favourites copy off the UI thread. The integer result is 0 on
     * success, -1 when copying fav.db fails, -2 when every host failed and -3 when unzipping
     * fails. onPostExecute turns it into navigation or an error state.
     */
    private class CopyDatabaseTask extends AsyncTask< String, Void, Integer>
    {
    	ProgressBar progressBar;        
    	TextView statusText,statusVolText;
    	Button installbutton;
       
    	@Override
        protected Integer doInBackground(final String... dbpath)
        {        	
        	progressBar=(ProgressBar)findViewById(R.id.dbc_progressBar);
        	statusVolText=(TextView)findViewById(R.id.dbc_status_vol);
            statusText=(TextView)findViewById(R.id.dbc_status);
            installbutton=(Button)findViewById(R.id.dbc_buttonInstall);
        	
            Boolean unzipResult=false;           
                   
            // The archive is saved as dict.db.zip next to the database, so download, resume and
            // unzip all use the same file.
            String outFileName=dbpath[0]+"/"+DB_NAME;
            
            // Three alternative hosts. Only the host part of the configured URL is swapped for one
            // of these; the path after it stays.
            final String
            host1="http://mirror1.example/",
            host2="http://mirror2.example/",
            host3="http://mirror3.example/";
            
            boolean            	
            res=false,
            failed_1=false,
            failed_2=false,
            failed_3=false;
            
            // The base download URL comes from resources. Its scheme and host are replaced before
            // each attempt.
            String urlStart=getString(R.string.dictweblocation);
            
            Random r = new Random();
            
            String currHost;
            int currHostIndex;
            
            // pick a random host among those that have not failed yet
            while(!(failed_1 && failed_2 && failed_3) && res==false && !cdt.isCancelled())
            {
            	// Each branch chooses at random among the hosts not yet marked failed. Since a
            	// failed host is never picked again, the loop makes at most three attempts before
            	// giving up.
            	if(failed_1)
            	{
            		if(failed_2)
            		{
            			currHost=host3;
            			currHostIndex=3;
            		}
            		
            		else if(failed_3)
            		{
            			currHost=host2;
            			currHostIndex=2;
            		}
            		else
            		{
            			int randomNumber = r.nextInt(2);
            			if(randomNumber==0)
            			{
            				currHost=host2;
            				currHostIndex=2;
            			}
            			else 
            			{
            				currHost=host3;
            				currHostIndex=3;
            			}
            		}
            	}
            	
            	else if(failed_2)
            	{
            		if(failed_3)
            		{
            			currHost=host1;
            			currHostIndex=1;
            		}
            		else
            		{
            			int randomNumber = r.nextInt(2);
            			if(randomNumber==0)
            			{
            				currHost=host1;
            				currHostIndex=1;
            			}
            			else 
            			{
            				currHost=host3;
            				currHostIndex=3;
            			}
            		}
            	}
            	
            	else if(failed_3)
            	{
            		int randomNumber = r.nextInt(2);
            		if(randomNumber==0) 
            		{
            			currHost=host1;
            			currHostIndex=1;
            		}
            		else
            		{
            			currHost=host2;
            			currHostIndex=2;
            		}
            	}
            	
            	else
            	{
            		// On the first pass all three hosts are equally likely.
            		int randomNumber = r.nextInt(3);
            		if(randomNumber==0) 
            		{
            			currHost=host1;
            			currHostIndex=1;
            		}
            		else if(randomNumber==1)
            		{
            			currHost=host2;
            			currHostIndex=2;
            		}
            		else
            		{
            			currHost=host3;
            			currHostIndex=3;
            		}
            	}
            	
            	String       	
            	url=urlStart.replaceAll("http://([a-z0-9\\-\\.]*?)/", currHost);  
            	
            	res=DownloadFromUrl(url,outFileName+".zip");
            	            	
            	// Only failures are recorded. A cancelled attempt also returns false and marks its
            	// host, but the loop condition ends on cancellation anyway.
            	if(!res) 
            	{
            		if(currHostIndex==1) failed_1=true;
            		if(currHostIndex==2) failed_2=true;
            		if(currHostIndex==3) failed_3=true;
            	}
            	
            }
            
            runOnUiThread(new Runnable() {
                   public void run() 
                   {
                	   statusVolText.setText("");         
                     
                   }
            });
            
            // Placeholder; each branch below assigns a final code or returns before it is used.
            Integer result=-10;
            
            if(!res) 
            {
            	result=-2;
            	isDownloading=false;
            }
            
            else 
            {
            	runOnUiThread(new Runnable() {
                    public void run() 
                    {                       
                       statusText.setText(getString(R.string.unzipping));  
                    }
                });
               
            	// Removes the old database before unpacking, so a failed unzip leaves
            	// checkDataBase finding no file instead of a stale one.
            	new File(outFileName).delete();            	
            	// dbpath[0] is the folder chosen by the radio buttons, the same one the archive
            	// was saved in.
            	unzipResult=unzip(outFileName+".zip",dbpath[0]);
            	
            	 runOnUiThread(new Runnable() {
                     public void run() 
                     {
                    	 statusVolText.setText("");
                     }
                 });
            	
            	if(!unzipResult)
            	{
            		result=-3;
            		isDownloading=false;
            	}
            	
            	else
            	{
            		 try
            		 {     
            			 // CopyFavDB was last set by checkFavDataBase in onResume. An existing,
            			 // openable fav.db is kept, so stored favourites survive a database
            			 // reinstall.
            			 if(CopyFavDB)
            			 {
            				 copyFavDataBase(dbpath[0]);
            			 }
            		 }
            		 catch(IOException e)
            		 {
            			 e.printStackTrace();
            			 isDownloading=false;
            			 return -1;
            		 }
            		 
            		 // Saving the folder and the created flag lets the next onResume find the
            		 // install without probing storage.
            		 SharedPreferences.Editor 
            		 editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                     editor.putString("dbpath", dbpath[0]);
                     editor.putBoolean("basewascreated", true);
                     editor.commit();
                     result=0;
                     isDownloading=false;
                     
            	}           	
            }
			return result;
        }
		    
        @Override
        protected void onPostExecute(final Integer res) 
        {
        	// Runs on the UI thread after doInBackground returns. It is not called when the task
        	// was cancelled, which is why onPause, onStop and the click handler reset the state
        	// themselves.
        	if(res.equals(0))
        	{
        		runOnUiThread(new Runnable() {
                    public void run() 
                    {
                        statusVolText.setText("");
                     	statusText.setText("");           
                     	progressBar.setVisibility(View.GONE);
                     	installbutton.setText(R.string.install);
                    }
                });
        		
        		// A fresh install has the current size, so the update flag set by checkDataBase is
        		// cleared.
        		isDownloading=false;
        		MyApplication appState = ((MyApplication)getApplicationContext());
        		appState.setDBUpdateRequired(false);
        		
        		Intent myIntent = new Intent(getBaseContext(), MainActivity.class); 
		         startActivity(myIntent);
		         finish();   		      
        	}	
        	
        	else
        	{
        		 // On any failure code the radio buttons are re-enabled only for locations that
        		 // had a usable path, matching dbCreatePrepare.
        		 runOnUiThread(new Runnable() {
                     public void run() 
                     {                    	 
                       progressBar.setVisibility(View.GONE);
                       statusText.setText(getString(R.string.copydberror));
                       statusVolText.setText("");
                       installbutton.setText(R.string.install);
                       
                       RadioButton rb_card=(RadioButton)findViewById(R.id.dbc_cardRadioButton);
                       RadioButton rb_mem=(RadioButton)findViewById(R.id.dbc_memRadioButton);
                       
                       if(dbpath_card.equals("")) rb_card.setEnabled(false);
                       else rb_card.setEnabled(true);
                       
                       if(dbpath_mem.equals("")) rb_mem.setEnabled(false);
                       else rb_mem.setEnabled(true);
                       
                       if(dbpath_card.equals("") && dbpath_mem.equals("")) installbutton.setEnabled(false);
                       else installbutton.setEnabled(true);
                     }
             });  
                 
                isDownloading=false;
        	}
        	
        }
        
        /**
         * Cancellation needs no work here. The loops stop through isCancelled(), and the activity
         * callbacks clear isDownloading.
         */
        @Override
        protected void onCancelled()
        {
            return;
        }
		       
        /**
         * Overloads rather than overrides AsyncTask's publishProgress, whose argument type here is
         * Void. It runs on the calling thread, the background thread in DownloadFromUrl and unzip.
         * It sets the bar directly and posts the byte label to the UI thread.
         */
        protected final void publishProgress(final Integer... progress)
        {
        	 progressBar.setProgress(progress[0]);    	 
           
             runOnUiThread(new Runnable() {
                 public void run() {       
                	 
                	 // cb is read when the posted runnable runs, so the label may show a count
                	 // newer than this call's percent. Grouping makes 1234567 appear as
                	 // "1,234,567" in an English locale.
                	 NumberFormat nf = NumberFormat.getInstance();
                	 nf.setGroupingUsed(true);
                	 final String output = nf.format(cb);                	 
                	 statusVolText.setText(output+" "+getString(R.string.bytes));
                 }
             });
             
        }
    }
	
}
