/*
 * History screen whose offset, added to the Tab's history ID, is 2.
 */
package com.garsatro.thisdayinhistory;

public class Deaths extends History 
{	
	
	public int getTabID() {
        return 2;
	}

}
