/*
 * History screen with offset 0, so it requests the Tab's history ID unchanged.
 */
package com.garsatro.thisdayinhistory;

public class Events extends History 
{	
	
	public int getTabID() {
        return 0;
	}

}
