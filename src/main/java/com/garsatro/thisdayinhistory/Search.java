/*
 * Collects a search word and a category, then opens the tabbed results screen in search mode. The
 * Search button checks that the text is at least three characters long before it builds the
 * extras. It sends historyID 0 with the spinner position as categoryID, and the text as
 * searchText. The options menu hands share, rate, more-apps and feedback to the shared Main
 * instance and opens an about dialog.
 */
package com.garsatro.thisdayinhistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Search extends Activity 
{
    public Main mn;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        
        AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// The menu handlers below call through mn, so it is fetched once when the screen is
		// created.
		mn=Main.getInstance();
		
		Spinner s = (Spinner) findViewById(R.id.spinner);
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    s.setAdapter(adapter);
		
		Button searchButton = (Button) findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{		
				EditText eth = (EditText) findViewById(R.id.editTextHistory);
				String editTextHistory = eth.getText().toString();
				
				Spinner spi = (Spinner) findViewById(R.id.spinner);
				// Tab indexes its searchArray with this position when historyID is 0, so the
				// spinner's item order has to match that array.
				int categoryID = spi.getSelectedItemPosition();
				
				
				// The empty case is tested first so it gets its own message; any other text of one
				// or two characters, such as "ab" (length 2), falls to the length check.
				if(editTextHistory.equals("")){
					Toast msg = Toast.makeText(getBaseContext(), "Please type some text.",Toast. LENGTH_LONG);
					msg.show();
				}else if(editTextHistory.length()<3){
					Toast msg = Toast.makeText(getBaseContext(), "Please type word with minimum tree characters.",Toast. LENGTH_LONG);
					msg.show();
				}else{
			        Intent myIntent = new Intent(v.getContext(), Tab.class);    	 	    
			        Bundle b = new Bundle();    	 	    
			        // A historyID of 0 marks a search. Tab then takes its title from the category
			        // and hides the tab headers.
			        b.putInt("historyID", 0 );
			        b.putInt("categoryID", categoryID );
			        b.putString("searchText", editTextHistory );
			        myIntent.putExtras(b); 	 	 
			        startActivityForResult(myIntent, 0);
				}
							  
			}
		});
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.layout.main_menu, menu);
	    // The first item of the shared menu is relabelled Home on this screen.
	    menu.getItem(0).setIcon(R.drawable.ic_menu_home);
	    menu.getItem(0).setTitle("Home");
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	      
	        // Finishing the activity returns to whatever screen started this one.
	        case R.id.ic_menu_search:
	        	this.finish();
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
	        case R.id.ic_menu_feedback:
	        	mn.feedback();
	            break;
	        case R.id.ic_menu_about:
	        	MyDialog myDialog = new MyDialog(this,"about","","","");
				myDialog.show();
	            break; 
	        
	    }
	    // Every item is reported as handled, including ids not matched above.
	    return true;
	}
   
}
