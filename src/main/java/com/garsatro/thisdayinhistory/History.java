/*
 * Downloads historical entries for one category, date and sort order and lists them in a grid,
 * running inside a Tab activity whose day, month, year, history ID and read text it shares.
 * onCreate derives the history ID, sets the header and starts a DownloadFileAsync. Each fetch
 * builds a query URL, parses the XML items into the title and yeardate arrays and into allText,
 * and then installs a ListAdapter over those arrays. The sort icons and the date picker change
 * orderByID or the Tab date and start a new fetch. grabData retries a failed fetch once. Tapping
 * an item stores its text and opens a context menu to share it, copy it or search for it on the
 * web.
 */
package com.garsatro.thisdayinhistory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class History extends Activity
{
	private GridView grid_history;
	private TextView textViewDate;
	private int historyID;
	/**
	 * orderByID is 1 or 2 and is sent as the o parameter; ecount counts consecutive failed
	 * fetches; listItemCount is the parsed item count that ListAdapter reports.
	 */
	private int orderByID = 1,ecount = 0,listItemCount = 0;
	/**
	 * allText holds every "year - title" line of the last fetch, one per line, and feeds Copy and
	 * the Tab's read text; clickedItemText is the last tapped entry.
	 */
	private String searchText,clickedItemText,allText;
	/**
	 * Parallel arrays filled by doInBackground: index i of title and yeardate describes the same
	 * item.
	 */
	private String title[];
	private String yeardate[];
	private static final String TAG = "HistoryApp";
	/**
	 * Indexed by the zero-based month kept in the Tab, so month 0 shows January.
	 */
	public static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

	private int categoryID;
	private Tab tab;	
	static final int DATE_DIALOG_ID = 0;
	private ImageView oldestIcon,newestIcon ;

	public abstract int getTabID();
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        // Must be set before any fetch, because doInBackground reads the app version through it
        // and the menus delegate to it; it is null if Main was never created.
        mn = Main.getInstance();
        
        Bundle b = getIntent().getExtras(); 
		searchText = b.getString("searchText");
		// The extras must exist; the search text and category are forwarded unchanged in every
		// request.
		categoryID = b.getInt("categoryID");
		
		// The cast fails unless this activity is embedded in a Tab, which owns the day, month and
		// year shared with the date picker.
		tab = (Tab)this.getParent();
		historyID = tab.gethistoryID() + getTabID();

        grid_history = (GridView) findViewById(R.id.GridView02);
        textViewDate = (TextView) findViewById(R.id.TextViewDate);
        
        
        // A history ID of 0 is search mode: the header shows the query and no date picker.
        // Otherwise the header shows the Tab date framed by arrows, which the empty-result toast
        // later strips off again.
        if(historyID == 0){
    		String text = "<font color=#ffffff>Search result for: </font><font color=#57f4c6>"+searchText+"</font>";
    		textViewDate.setText(Html.fromHtml(text));
    		textViewDate.setTextSize(14);
    	}else{
    		textViewDate.setText("<   " + MONTHS[tab.month] + " " + tab.day + "   >");
    		textViewDate.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				showDialog(DATE_DIALOG_ID);				
    			}
    		});
    	}
        
        // Each fetch needs a new task because an AsyncTask instance can execute only once; the
        // first fetch uses order 1.
        new DownloadFileAsync().execute();
        
        oldestIcon = (ImageView)findViewById(R.id.OldestIcon);
        oldestIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Refetches only when the order actually changes, so tapping the already selected
				// icon does nothing.
				if(orderByID == 1){
					orderByID = 2;
					oldestIcon.setBackgroundResource(R.layout.image_bg);
					newestIcon.setBackgroundColor(Color.TRANSPARENT);
					new DownloadFileAsync().execute();
				}
			}
		});
        
        newestIcon = (ImageView)findViewById(R.id.NewestIcon);
        newestIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(orderByID == 2){
					orderByID = 1;					
					newestIcon.setBackgroundResource(R.layout.image_bg);
					oldestIcon.setBackgroundColor(Color.TRANSPARENT);
					new DownloadFileAsync().execute();
				}
			}
		});
	}

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, or null for null input.
	 * BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints as 31
	 * characters and the loop pads it back to 32.
	 */
	public static String md5(String s) throws NoSuchAlgorithmException {
	    if (s != null) {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        BigInteger number = new BigInteger(1,digest.digest());
	        String md5 = number.toString(16);
	        while (md5.length() < 32)
	            md5 = "0" + md5;
	        return md5;
	    }   
	    return s;
	}
	
	/**
	 * Runs only after a failed fetch has raised ecount: the first failure starts one retry, and
	 * the second shows a toast and resets the counter, so the next user action again gets one
	 * retry.
	 */
	public void grabData(){
			Log.i(TAG, "xml parser error ecount="+ecount);
			if(ecount == 2) {
				ecount = 0;
				Toast msg = Toast.makeText(this, "Connection to the server is not possible. Please try again later.",Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER,msg.getXOffset() / 2, msg.getYOffset() / 2);  
				msg.show();
			}else{
				new DownloadFileAsync().execute();
			}
	}
	
    /**
     * One request: onPreExecute runs on the UI thread, doInBackground on a worker thread that
     * writes the shared arrays and allText, and onPostExecute back on the UI thread.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        
    	/**
    	 * Each task has its own dialog and error, so a retry starts with error null.
    	 */
    	private final ProgressDialog pdialog  = new ProgressDialog(History.this);		
    	private String error = null;

        /**
         * Dismisses the dialog if it is still showing when the delayed message arrives; exceptions
         * from dismissing are only printed.
         */
        private Handler closeHandler = new Handler(){
        	@Override
            public void handleMessage(Message msg) {
        		try{
    	            if (pdialog.isShowing()) {
    	                pdialog.dismiss();
    	            }
        		} catch (Exception e){ 
        			e.printStackTrace();
        		}
        	}
        };

    	/**
         * Shows a progress dialog while the data is
         * being loaded in the background 
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            pdialog.setMessage("Please wait..");
            pdialog.show();
            // Cleared before the worker starts appending, so each fetch's text replaces the
            // previous one.
            allText = "";
            // Close the dialog after 25 seconds if the server doesn't respond
            closeHandler.sendEmptyMessageDelayed(0, 25000); 
        }

        @Override
        protected String doInBackground(String... urls) {
        	try{
        		// For example, historyID 4 with orderByID 1 hashes the string "41".
        		String key = md5(""+historyID+orderByID);
                String checkurl = "http://history-app.example/history_xml.php?o="+orderByID+"&h="+historyID+"&day="+tab.day+"&month="+tab.month+"&year="+tab.year+"&search="+URLEncoder.encode(""+searchText, "UTF-8")+"&cat="+categoryID+"&version="+mn.getAppVersion()+"&key="+key;
                // Turns any remaining literal spaces into %20; URLEncoder has already encoded
                // spaces in the search text as plus signs.
                checkurl = checkurl.replaceAll(" ", "%20");
                Log.i(TAG, "url="+checkurl);

                URL url = new URL(checkurl);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Do not expand entities of the downloaded document
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Any network, parse or structure error jumps to the catch below, which records it
                // instead of touching the UI.
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("item");

            	// The arrays and the count are replaced before the loop, so they take the size of
            	// the new node list even if a later item fails.
            	title = new String[nodeList.getLength()];
            	yeardate = new String[nodeList.getLength()];
            	listItemCount = nodeList.getLength();
            	
                for(int i=0 ; i<nodeList.getLength() ; i++){
                    Node node = nodeList.item(i);
                    Element itemElement = (Element) node;
                    // Each item needs year and title elements with a text child; if one is
                    // missing, the resulting exception marks the whole fetch as failed.
                    Element yearElement = (Element) itemElement.getElementsByTagName("year").item(0);
                    NodeList yearList = yearElement.getChildNodes();
                    yeardate[i] = yearList.item(0).getNodeValue();

                    NodeList titleList = itemElement.getElementsByTagName("title");
                    Element titleElement = (Element) titleList.item(0);
                    titleList = titleElement.getChildNodes();
                    title[i] = titleList.item(0).getNodeValue();
                    // For example, year 1969 with title X appends "1969 - X" and a newline.
                    allText += yearList.item(0).getNodeValue()+" - "+titleList.item(0).getNodeValue()+"\n";                                                             
                }       
       
        	}
        	catch(Exception e) {
        		Log.i("TAG","xml parser error "+e);
        		error = e.toString();
        	}
            // The return value is unused; success or failure is signalled through the error field.
            return null;
        }    
        protected void onProgressUpdate(String... progress) {
          Log.d("ANDRO_ASYNC","onProgressUpdate");

        }    
        @Override
        protected void onPostExecute(String unused) {
        	//Kill the progress dialog box
        	try{
        		if (pdialog.isShowing()) pdialog.dismiss();
        	}catch(Exception e){
        		Log.e(TAG, "Error pdialog.dismiss() " + e);
        	}
        	// A failed fetch keeps the previous adapter and passes control to grabData for a retry
        	// or the give-up toast.
        	if(error != null ) {
        		ecount++;
        		grabData();
            }else {
            	ecount = 0;
	        	
	    		// Every successful fetch installs a new adapter, which reads listItemCount and the
	    		// arrays directly instead of copying them.
	    		grid_history.setAdapter(new ListAdapter(History.this));	
	    		
	    		grid_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> av, View arg1, int pos, long arg3) {
	    				// Built from the arrays current at tap time, which match the listing last
	    				// installed.
	    				clickedItemText = String.valueOf(yeardate[pos])+" - "+title[pos];
	    				openMyContextMenu();
	    			}
	    		});
	    		
	    		// An empty search result closes the screen; an empty date listing stays open so
	    		// the user can pick another date.
	    		if(listItemCount == 0 && historyID == 0){
	    			Toast msg = Toast.makeText(getBaseContext(),
	    					"Sorry your search returned no results, please try again."
	    					,Toast.LENGTH_LONG);
	    			msg.show();
	    			finish();
	    		}else {
	    			tab.setReadText(allText); 
	    		}

	    		// In search mode this check falls to the else branch, so the read text is set a
	    		// second time.
	    		if(title.length == 0 && historyID != 0){  	    		
	    			String date = ((String)textViewDate.getText()).replace("<   ", "").replace("   >", "");
	    			Toast msg = Toast.makeText(getBaseContext(),
	    					"No results for "+date+", please try change date."
	    					,Toast.LENGTH_LONG);
	    			msg.setGravity(Gravity.CENTER,msg.getXOffset() / 2, msg.getYOffset() / 2);
	    			msg.show();
	    		}else {
	    			tab.setReadText(allText); 
	    		}
	        
	                
            }
        }
    }
    public class ListAdapter extends BaseAdapter {    	

		Context mContext;
    	public ListAdapter(Context c){
    		mContext = c;
    	}
        public int getCount() {
    		// After a successful fetch this count and the array lengths come from the same node
    		// list.
    		return listItemCount;
        }
        public Object getItem(int position) {
        	return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {        	
        	// Inflates a new row on every call and does not use convertView.
        	View v = getLayoutInflater().inflate(R.layout.list, null);   
            TextView tv = (TextView) v.findViewById(R.id.TextViewTitle);	            
            String text = "<font color=#ffffff><b>"+yeardate[position]+"</b></font> - <font color=#57f4c6>"+title[position]+"</font>";
        	tv.setText(Html.fromHtml(text));

            return v;	            
        }	        
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.history_menu, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Home finishes this screen; Search opens the search screen and closes this one; Copy
    	// copies every listed entry; share, rate and more-apps delegate to Main.
    	switch(item.getItemId()){
    	case R.id.ic_menu_home:
	    	finish();
	        break;
	    case R.id.ic_menu_search:
	    	startActivity(new Intent(this, Search.class));
		    finish();
	        break;
	    case R.id.ic_menu_copy:
	    	CopyText(allText);
	        break;
	    case R.id.ic_menu_share:
	        mn.shareApp();
	        break;
	    case R.id.ic_menu_rate:
	    	 mn.showRateDialog(1,this);
	        break;
	    case R.id.ic_menu_more:
	    	mn.moreApp();
	        break;
    	}
	      return true;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	  menu.setHeaderTitle("Options");
    	  // All four items share the view's ID, so onContextItemSelected tells them apart by
    	  // title; Cancel or any other title returns false.
    	  menu.add(0, v.getId(), 0, "Share");  
    	  menu.add(0, v.getId(), 0, "Copy");
    	  menu.add(0, v.getId(), 0, "Search On Google");
    	  menu.add(0, v.getId(), 0, "Cancel");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	if(item.getTitle()=="Share"){
    		shareText();
    	}else if(item.getTitle()=="Copy"){
    		CopyText(clickedItemText);
    	}else if(item.getTitle()=="Search On Google"){
    		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.google.com/search?q="+Uri.encode(clickedItemText)));
            startActivity(i);
    	}else{
    		return false;
    	}
     return true;
    }
    /**
     * The grid is registered only while the menu opens, so a plain item tap opens it and a long
     * press on the grid does not.
     */
    public void openMyContextMenu(){
    	   registerForContextMenu(grid_history);
    	   openContextMenu(grid_history);
    	   unregisterForContextMenu(grid_history);
    }
    
    @SuppressLint("NewApi")
	public void CopyText(String copyText){
    	 
    	 // Below Honeycomb only the older text clipboard exists; newer releases get a ClipData
    	 // labelled with the app name.
    	 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        	clipboard.setText(copyText);
    	}
    	else {
        	android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
        	ClipData clip = ClipData.newPlainText("This Day In History",copyText);
        	clipboard.setPrimaryClip(clip);
    	}
    	 Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
     }
    public Main mn;
    public void shareText(){
    	// Appends to the last tapped entry a link to the app's page, built from Main's appid.
    	String shareText = clickedItemText +" http://history-app.example/"+ mn.appid;
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mn.appname);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, "Select an action for sharing"));
    }
    
  //datepicker--------------------------------------------------------------
    
	private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
		
		// monthOfYear is zero-based, which matches MONTHS and the value the dialog was seeded
		// with.
		public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
			// The date is written to the Tab, so the fetch started below and any other screen
			// reading the Tab use it.
			tab.day = dayOfMonth;
			tab.month = monthOfYear;
			tab.year = year;
			
			textViewDate.setText("<   " + MONTHS[tab.month] + " " + tab.day + "   >");
			new DownloadFileAsync().execute();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    
	    // Seeds the picker with the Tab date; showDialog keeps the dialog it creates for each ID,
	    // so these values are read only the first time.
	    int cyear  = tab.year;
		int cmonth = tab.month;
		int cday   = tab.day;
		
	    switch(id) {
	    case DATE_DIALOG_ID:
	        dialog = new DatePickerDialog(this,mDateSetListener,cyear, cmonth, cday);
			break;
        default:
            dialog = null;
            break;
	    }
	    
	    return dialog;
	}
    
}
