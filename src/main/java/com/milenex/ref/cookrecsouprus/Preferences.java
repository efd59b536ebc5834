/*
 * Shows a settings screen whose preference set depends on an application-wide reference flag, and
 * reapplies the full-screen choice and background each time the screen resumes.
 */
package com.milenex.ref.cookrecsouprus;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class Preferences extends PreferenceActivity {

    Integer themeid = 2;

    @Override
    public void onResume(){
        super.onResume();
        // A missing "showFullScreen" key reads as false, so the window stays windowed until the
        // user enables it.
        Boolean fullScreen = PreferenceManager.getDefaultSharedPreferences(this)
        .getBoolean("showFullScreen", false);

        if (fullScreen==true) { 
    	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else { 
    	  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.mainbg_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the application object to be a MyApplication; any other type throws
        // ClassCastException.
        MyApplication appState = ((MyApplication)this.getApplicationContext());
        Boolean isReference = appState.getIsReference();
        
        if (isReference==true) {
          addPreferencesFromResource(R.xml.reference_preferences);
        } else {
          addPreferencesFromResource(R.xml.preferences);
        }
    }

}
