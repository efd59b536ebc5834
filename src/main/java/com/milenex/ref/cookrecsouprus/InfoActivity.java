package com.milenex.ref.cookrecsouprus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InfoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Fling limits, in pixels and pixels per second, checked by MyGestureDetector.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	@Override
	public void onResume() {
		super.onResume();		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		MyApplication appState = ((MyApplication)getApplicationContext());
		// Reopens the shared database helper if it was closed while the screen was away.
		if (!appState.getDB().isOpened()) appState.getDB().openDataBase();
		
		// The theme id comes from the listTheme preference, default 2. Below, themes 1, 2 and 7
		// get the white logo, 3 to 6 and 8 the black one, and any other id keeps the image from
		// the layout.
		String theme =sharedPreferences.getString("listTheme", "2");
		int themeid = Integer.valueOf(theme);

		Boolean fullScreen = sharedPreferences.getBoolean("showFullScreen", false);
		LinearLayout toplayout = (LinearLayout) findViewById(R.id.info_topLinearLayout);
		// Full screen hides the top bar and sets the window flag. The else branch undoes both,
		// since an earlier resume may have set them.
		if (fullScreen){
			toplayout.setVisibility(View.GONE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			toplayout.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	    getWindow().setBackgroundDrawableResource(appState.getBackground());
	    toplayout.setBackgroundResource(appState.getTopBackground());
	    
	    TextView appnametv = (TextView) findViewById(R.id.info_Appname);
	    appnametv.setTextColor(getResources().getColor(appState.getTextColor()));

	    TextView htmltv = (TextView) findViewById(R.id.info_textViewHtml);
	    htmltv.setTextColor(getResources().getColor(appState.getTextColor()));

	    ImageView isiv = (ImageView) findViewById(R.id.info_ispeechimg);
	    Button linktofullButton = (Button) findViewById(R.id.info_GetFullButton);
	    // MULTIPLY tints the button's existing background drawable with the theme color instead of
	    // replacing it.
	    linktofullButton.getBackground().setColorFilter(getResources().getColor(appState.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		
		
		switch (themeid){
    	case 1:
    		isiv.setImageResource(R.drawable.ispeechwhite);
    		break;
    	case 2:
    		isiv.setImageResource(R.drawable.ispeechwhite);
    		break;
    	case 3:
    		isiv.setImageResource(R.drawable.ispeechblack);
    		break;
    	case 4:
    		isiv.setImageResource(R.drawable.ispeechblack);
    		break;
    	case 5:
    		isiv.setImageResource(R.drawable.ispeechblack);
    		break;
    	case 6:
    		isiv.setImageResource(R.drawable.ispeechblack);
    		break;
    	case 7:
    		isiv.setImageResource(R.drawable.ispeechwhite);
    		break;
    	case 8:
    		isiv.setImageResource(R.drawable.ispeechblack);
    		break;

    	}
	}

	@Override
  	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.info);

    	TextView htmltv = (TextView) findViewById(R.id.info_textViewHtml);
		String versionName = "";
                
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Integer versionNum = pinfo.versionCode;
            versionName = pinfo.versionName; //Программная версия, типа "1.2.34"
            String versionNumS = versionNum.toString(); //Добавляем к версии "кодовый номер", арабско-читаемый, типа 53 или 2231...
            versionName = versionName.concat(".").concat(versionNumS);             
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }

    	// The text is built as HTML so the br tags become line breaks when Html.fromHtml renders
    	// it.
    	String s = getString(R.string.description)+"<br /><br />"+"Database version: "+getString(R.string.version)+"<br />"+"Program version: "+versionName+"<br />"+
                getString(R.string.copyright);
    	htmltv.setText(Html.fromHtml(s));
    	
    	Button linktofullButton = (Button) findViewById(R.id.info_GetFullButton);
    	// The button appears only when the isfree string is not "false" and the linktofull package
    	// id is not empty.
    	if (getString(R.string.isfree).equals("false") || getString(R.string.linktofull).equals("")){
    		linktofullButton.setVisibility(View.GONE);
    	}
    	else {
    		linktofullButton.setVisibility(View.VISIBLE);
    	}

		gestureDetector = new GestureDetector(getBaseContext(),new MyGestureDetector());

		// Feeds raw touches on the main layout to the gesture detector so that flings can be
		// recognised.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

    	LinearLayout mainlo = (LinearLayout) findViewById(R.id.info_motherLayout);
    	mainlo.setOnClickListener(this);
    	mainlo.setOnTouchListener(gestureListener);
    	
  	    ImageView isiv = (ImageView) findViewById(R.id.info_ispeechimg);
  	    isiv.setOnTouchListener(new View.OnTouchListener() {
	    	// Runs on a touch event on the image and opens the browser page; returning false
	    	// leaves the event unconsumed.
	    	public boolean onTouch(View v, MotionEvent event) { 
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ispeech.com"));
	            startActivity(browserIntent);
	    		return false;
	    	}  
	      });

  	    linktofullButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getString(R.string.linktofull)));
	            startActivity(browserIntent);
			}
  	    	
  	    });
  	}
  	
	public void onClick(View view) {
	}
	
	/**
	 * Only a mostly horizontal fling counts, since more than 250 px of vertical drift is ignored.
	 * A fling from x 100 to x 300 with 40 px of drift and 900 px/s exceeds 120 px and 200 px/s, so
	 * the screen finishes. The mirrored right-to-left fling does nothing, and the method always
	 * returns false.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					finish();
				}
			} catch (Exception e) {
			}
			return false;
		}
	}	
	
	
}
