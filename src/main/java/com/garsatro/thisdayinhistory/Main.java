/*
 * Start screen that shows a grid of nine category images and provides the app-wide actions.
 * Tapping an image opens a Tab with a history ID computed from the image's position. History
 * screens reach this activity through the static instance to read the version and to reuse
 * sharing, rating and the more-apps link. A background thread counts launches in shared
 * preferences and posts a rating prompt to the UI thread every third start until the user rates or
 * opts out.
 */
package com.garsatro.thisdayinhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class Main extends Activity {
	
	GridView grid_main;
	/**
	 * The order sets each image's grid position and so the history ID it opens.
	 */
	Integer[] imageID = {
			R.drawable.world_history,
			R.drawable.sports_history,
			R.drawable.disney_history,
			R.drawable.usa_history,
			R.drawable.uk_history,
			R.drawable.germany_history,
			R.drawable.france_history,
			R.drawable.italy_history,
			R.drawable.spain_history
     };
	
	/**
	 * Set in onCreate to the most recently created instance and read by History through
	 * getInstance; it is null until this activity has been created.
	 */
	public static Main instance;
	private int startAppCounter;
    private Handler mHandler;
    public String appname = "This Day In History";
    public String appid = "thisdayinhistory";
    /**
     * Sent to the server with every History request and placed in the share and feedback subjects.
     */
    private String appversion = "1.32";
    private String TAG = "HistoryApp";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // Assigned before any Tab can be started from the grid, so History screens launched from
	    // here find it set.
	    Main.instance = this;   
        grid_main = (GridView) findViewById(R.id.GridView01);
        grid_main.setAdapter(new ImageAdapter(this));
        grid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {			
				Intent myIntent = new Intent(v.getContext(),Tab.class);
				Bundle b = new Bundle();
				// Positions are spaced three apart: position 0 gives 1, position 1 gives 4,
				// position 8 gives 25.
				b.putInt("historyID", position * 3 + 1);
				myIntent.putExtras(b);
				startActivityForResult(myIntent,position);
			}
		});
        
        // The handler must exist before the thread starts, because the thread posts the rating
        // prompt through it to reach the UI thread.
        mHandler = new Handler();
        checkRate.start();
    }
    public static Main getInstance(){
    	  return Main.instance;
    }
    public String getAppVersion(){
    	return appversion;
    } 
    public class ImageAdapter extends BaseAdapter {

		Context mContext;
    	public ImageAdapter(Context c){
    		mContext = c;
    	}
        public int getCount() {
            return imageID.length;
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // Reuses a recycled cell when one is passed in and inflates only when none is
            // available.
            if (convertView == null) {
	            v = getLayoutInflater().inflate(R.layout.icon, null);	        
            } else {
                v = convertView;
            }
            ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
            iv.setImageResource(imageID[position]);
            return v;
        }	        
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.main_menu, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId()){
    		case R.id.ic_menu_search:
    			Intent intent = new Intent(this, Search.class);
    			int requestCode = 1;
    			startActivityForResult(intent,requestCode);
		        break;
		    case R.id.ic_menu_share:
		        shareApp();
		        break;
		    case R.id.ic_menu_rate:
		    	showRateDialog(1,this);
		        break;
		    case R.id.ic_menu_more:
		    	moreApp();
		        break;
		    case R.id.ic_menu_feedback:
	    		feedback();
	    	break;
		    case R.id.ic_menu_about:
		    	MyDialog myDialog = new MyDialog(this,"about","","",""); 
		    	myDialog.show();
			break;
    	}
	      return true;
    }
    
    /**
     * Reads and updates the launch counters off the UI thread; every exception is swallowed, so a
     * preference failure only skips the prompt.
     */
    private Thread checkRate = new Thread(){
        public void run() {
            try {
           	
                SharedPreferences settings =  	PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            	startAppCounter = settings.getInt("numStartsApp", 0);
            	Boolean showRateDialogOnStart = settings.getBoolean("showRateDialogOnStart", true);
            	if(showRateDialogOnStart) {
            		SharedPreferences.Editor ed = settings.edit();  
            		// The counter advances only while the prompt is enabled, so it stops once the
            		// user rates or opts out.
            		ed.putInt("numStartsApp", ++startAppCounter);
            		ed.commit();
            	}
            	// For example, a stored count of 5 becomes 6, which is divisible by 3, so the
            	// prompt is posted; a stored 6 becomes 7 and nothing is shown.
            	if(showRateDialogOnStart && startAppCounter % 3 == 0) mHandler.post(showRateOnStart);
            	 
            	Log.i(TAG, "showRateDialogOnStart: "+showRateDialogOnStart+", startAppCounter: "+startAppCounter);
            }
            catch (Exception e) {
            	
            }
        }
    };
    private Runnable showRateOnStart = new Runnable() {
    	   public void run() {
    		   showRateDialog(2,Main.this);
    	   }
    	};
    /**
     * Type 2 is the automatic start-up prompt and adds a Don't Remind Me button; type 1, used from
     * the menus, offers only Rate Now and Not Now. The dialog is not cancelable, so only a button
     * closes it.
     */
    public void showRateDialog(int type,Context context){
	     	AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
	     	alt_bld.setMessage("If you love this application please rate on google play store!");
	     	alt_bld.setCancelable(false);
		     	alt_bld.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
		     	    @SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int id) {
		     	    	// Clearing the flag before the store page opens stops both the launch
		     	    	// counting and the start-up prompt.
		     	    	SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		             	SharedPreferences.Editor editor = settings.edit();
		     	        editor.putBoolean("showRateDialogOnStart", false);
		     	        editor.commit();
		     	        dialog.cancel();  
		     	        
		     	        Intent i = new Intent(Intent.ACTION_VIEW);
		     	        i.setData(Uri.parse("market://details?id=com.garsatro."+appid));
		     	        startActivity(i);
		     	    }
	     	    });
	     	alt_bld.setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
	     	    public void onClick(DialogInterface dialog, int id) {
	     	        dialog.cancel();
	     	    }
	     	});  
	     	if(type == 2){
	     		alt_bld.setNegativeButton("Don't Remind Me", new DialogInterface.OnClickListener() {
	     	    	@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int id) {
	     	    		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	     	    		SharedPreferences.Editor editor = settings.edit();
	     	        	editor.putBoolean("showRateDialogOnStart", false);
	     	        	editor.commit();
	     	        	dialog.cancel();
	     	    	}
	     		});
	     	}
     		
	     	AlertDialog alert = alt_bld.create();	     
	     	alert.setTitle("Rate " + appname+ " app"); 
	     	alert.show();    
    	
    }
    
    /**
     * Shares a recommendation with a link to the app's page through a chooser; the subject reuses
     * the feedback wording with name and version.
     */
    public void shareApp(){
    	String shareText = "Hey, I just found a great android application "+appname+" it's worth your while! Just visit: http://history-app.example/"+ appid;
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback "+appname+" v"+appversion);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, "Select an action for sharing"));
    }
  
    
    public void moreApp(){
    	Intent im = new Intent(Intent.ACTION_VIEW);
    	im.setData(Uri.parse("http://history-app.example/moreapps-"+ appid));
    	startActivity(im);
    }
    
    /**
     * Prepares an email to the support address with name and version in the subject. If a
     * resolving activity's package ends in .gm or its name contains gmail, the last such match is
     * targeted directly; otherwise the system picks the handler.
     */
    public void feedback()
    {
		 Intent intent = new Intent(Intent.ACTION_SEND);
		 intent.setType("text/plain");
		 String subject = "Feedback "+appname+" v"+appversion;
		 intent.putExtra(Intent.EXTRA_EMAIL,new String[] {"info@history-app.example"});
		 intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		 final PackageManager pm = getPackageManager();
		 final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		 
		 ResolveInfo best = null;
		 for (final ResolveInfo info : matches)
		     if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
		 if (best != null) intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		 
		
		 startActivity(intent);
    }
}
