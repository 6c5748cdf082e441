/*
 * Shows one history list, or one set of search results, as three tabs: Events, Births and Deaths.
 * Each tab runs its own activity and gets the same historyID, categoryID and searchText extras
 * this activity received. A historyID above 0 picks the title from historyArray; 0 means search
 * mode, which takes the title from searchArray and hides the tab headers. The speech icon toggles
 * text-to-speech of readText, which setReadText fills. Each say() starts a worker thread that
 * waits until isReading is cleared, then posts to the UI-thread handler, which resets the icon.
 */
package com.garsatro.thisdayinhistory;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Tab extends TabActivity implements TabHost.OnTabChangeListener,TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener, Runnable  {
	private static final String TAG = "garsatroAPP";
	private TextToSpeech tts;
	private TabHost tabHost;
	public int day = 0;
    public int month = 0;
    public int year = 0;
    private Calendar calendar;
    private String readText;
    /**
     * Each entry covers three consecutive historyIDs. IDs 1–3 give World, 4–6 Sports, and so on up
     * to 25–27 for Spain.
     */
    private String[] historyArray = new String[]{
            "World",
            "Sports",
            "Disney",
            "USA",
    		"UK",
    		"Germany",
    		"France",
    		"Italy",
    		"Spain"};
    /**
     * Indexed directly by categoryID, but only when historyID is 0.
     */
    private String[] searchArray = new String[]{
            "All History",
            "World History",
            "Sports History",
            "Disney History",
    		"Births",
    		"Deaths"};
    private Integer historyID;
    private Integer categoryID;
    private String searchText;
    private ImageView soundIcon;
    /**
     * Set in say() and cleared by onUtteranceCompleted(), a stop or onDestroy(); run() waits on it
     * before resetting the speech icon.
     */
    private volatile Boolean isReading=false;
  //handler for the background tts
    private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so this runs there; the
        // worker thread in run() cannot touch the ImageView itself.
        public void handleMessage(Message msg) {
        	soundIcon.setImageResource(R.drawable.speech_off);
        	soundIcon.invalidate();
        }
    };
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);
        
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        
        // Missing int extras read as 0, which would put the screen in search mode.
        Bundle b = getIntent().getExtras(); 
        historyID = b.getInt("historyID");
        categoryID = b.getInt("categoryID");
        searchText = b.getString("searchText");
        soundIcon =(ImageView) findViewById(R.id.speechIcon);
        // Passing this as the init listener means onInit is called back later, once the engine is
        // ready.
        tts = new TextToSpeech(this, this);
        
        soundIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readText();
				
			}
		});
        
        if(historyID==0){
        	setTitle(searchArray[categoryID]);
        }else{
        	// For example, historyID 7 gives (7-1)/3 = 2, so the title is "Disney History".
        	setTitle(historyArray[(historyID-1)/3] + " History");
        }
        
        
        
        //set date
        calendar = Calendar.getInstance();
        
        // The date fields start at 0, so they are filled from today's date. Calendar.MONTH is
        // zero-based, so January is 0.
        if(year==0){
     		year = calendar.get(Calendar.YEAR);
        }
        
        if(month==0){
        	month = calendar.get(Calendar.MONTH);
        }
        
        if(day==0){
        	day = calendar.get(Calendar.DAY_OF_MONTH);
        }
  
        
      //init tabs
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        // Each tab is given its own content intent below.
        TabHost.TabSpec eventsTabSpec = tabHost.newTabSpec("tid1");
        TabHost.TabSpec birthsTabSpec = tabHost.newTabSpec("tid1");
        TabHost.TabSpec deathsTabSpec = tabHost.newTabSpec("tid1");
              
        eventsTabSpec.setIndicator("Events", getResources().getDrawable(R.drawable.ic_tab_events));
        birthsTabSpec.setIndicator("Births",getResources().getDrawable(R.drawable.ic_tab_births));
        deathsTabSpec.setIndicator("Deaths",getResources().getDrawable(R.drawable.ic_tab_deaths));
      
      //create intents
        
        Intent eventsIntent = new Intent(this, Events.class);
        Intent birthsIntent = new Intent(this, Births.class);
        Intent deathsIntent = new Intent(this, Deaths.class);
        
        //Now set the extras for each intent
        
        Bundle b2 = new Bundle();    	 	    
        // One bundle is shared by all three intents, so every tab sees the same selection.
        b2.putInt("historyID", historyID);
        b2.putInt("categoryID", categoryID );
        b2.putString("searchText", searchText );  
        
        eventsIntent.putExtras(b2);
        birthsIntent.putExtras(b2);
        deathsIntent.putExtras(b2);  
        
        eventsTabSpec.setContent(eventsIntent) ;
        birthsTabSpec.setContent(birthsIntent);
        deathsTabSpec.setContent(deathsIntent);
  
        tabHost.addTab(eventsTabSpec);
        tabHost.addTab(birthsTabSpec);
        tabHost.addTab(deathsTabSpec);
        
       
        // Recolours the title text inside each tab's indicator view.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
	        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
	        tv.setTextColor(Color.parseColor("#57f4c6"));
	        tv.setHighlightColor(Color.parseColor("#656565"));
        }
        tabHost.getTabWidget().setCurrentTab(0);
        
        if(historyID==0){
        	// Only the headers are hidden, so the user cannot switch tabs; the first tab stays the
        	// one shown.
        	hideAllTabs();
        }
    }
    
    public void hideAllTabs(){
    	
    	// Indices 0 to 2 match the three tabs added in onCreate.
    	tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
    	tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
    	tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

    }
    
    
    
    public Integer gethistoryID() {
        return historyID;
    }

    public void sethistoryID(Integer historyID) {
        this.historyID = historyID;
    }
    
	@Override
	public void onTabChanged(String arg0) {
		
	}
	
	/**
	 * Newlines are doubled first, then the text is cut to 3990 characters, so the added newlines
	 * count toward that limit. If the doubled text is shorter than 3990, substring throws; the
	 * exception is caught here and the whole doubled text is kept. For example, 100 characters are
	 * kept whole, while 5000 become the first 3990.
	 */
	public void setReadText(String readtext){	
    	try {    		
    		readtext = readtext.replace("\n", "\n\n");
    		readtext=readtext.substring(0, 3990);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	readText=readtext;
    }
    
    //text to speech functions
    public void readText() {
    	try {
    		// Acts as a toggle. Clearing isReading also ends the loop in run(), which then posts
    		// the icon reset.
    		if (tts.isSpeaking() || isReading) {
    			try {
    				ImageView soundIcon =(ImageView) findViewById(R.id.speechIcon);
    				soundIcon.setImageResource(R.drawable.speech_off);
    				tts.stop();
    				isReading = false;
    			} catch (Exception e) {
    				Log.e("TAG", "tts error " + e);
    			}
    		}else{
    			// Changes the default locale for the whole process, not just this activity.
    			Locale.setDefault(Locale.US); 
                Locale readlang = Locale.getDefault();
                tts.setLanguage(readlang);
                ImageView soundIcon =(ImageView) findViewById(R.id.speechIcon);
                soundIcon.setImageResource(R.drawable.speech_on);
                // Only the missing-data result stops speech here; any other result goes on to
                // say().
                if (tts.isLanguageAvailable(readlang) == TextToSpeech.LANG_MISSING_DATA) {
        			Toast.makeText(this, getResources().getString(R.string.tts_error), Toast.LENGTH_LONG).show();
        			Toast.makeText(this, getResources().getString(R.string.tts_error), Toast.LENGTH_LONG).show();
        			soundIcon.setImageResource(R.drawable.speech_off);
        			soundIcon.invalidate();
                }else{
                	say(readText);
                }
                
    		}
    	}catch (Resources.NotFoundException e) {
    		Log.e("TAG", "tts error " + e);
    	}
    	
    	
    }
    public void say(String text2say) {
        try {

      	  // If readText was never set, this throws a NullPointerException, which the catch below
      	  // turns into the error toasts.
      	  if (text2say.isEmpty() ) {
      		  text2say="No results";  
                }
      	  HashMap<String, String> speechParams = new HashMap<String, String>();
      	  // The engine calls onUtteranceCompleted only for utterances that carry an utterance ID.
      	  speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "finish");
      	
          tts.speak(text2say, TextToSpeech.QUEUE_FLUSH, speechParams);
          
          // Set before the thread starts, so run() does not see false and exit at once.
          isReading = true;

    	  //reset the speech icon once the tts has finished
          Thread thread = new Thread(this);
          // Each call to say starts a new waiting thread.
          thread.start();

          
    	  
      }
      catch (Exception e) {
  			Log.e("TAG", "tts error " + e);
  			Toast.makeText(this, getResources().getString(R.string.tts_error), Toast.LENGTH_LONG).show();
  			Toast.makeText(this, getResources().getString(R.string.tts_error), Toast.LENGTH_LONG).show();
  		}
    }

   

  	@Override
  	public void run() {
  		// Loops until onUtteranceCompleted, a stop or onDestroy clears isReading.
  		while (this.isReading) {
  			//wait until the tts is finished
  			}
  		// The empty message only signals the handler; its content is not read.
  		handler.sendEmptyMessage(0);
  		
  	}

    
    //tts listener (to remove the speaker from the tab)
	@Override
	public void onInit(int status) {
		
		if (status == TextToSpeech.SUCCESS) { 
		    
		    // Registered only after a successful init; without it nothing clears isReading when
		    // speech ends.
		    tts.setOnUtteranceCompletedListener(this);
		    
		}
		
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		Log.i(TAG, utteranceId);
		// Called on an engine thread; isReading is volatile, so the spinning loop in run() sees
		// this write.
		this.isReading=false;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	  
		// Releases the speech engine when the activity is destroyed. No completion follows, so
		// the flag is cleared here and run() ends.
		tts.shutdown();
		isReading = false;
	}
  
}
