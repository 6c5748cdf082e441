/*
 * History screen whose offset, added to the Tab's history ID, is 1.
 */
package com.garsatro.thisdayinhistory;

public class Births extends History 
{	
	
	public int getTabID() {
        return 1;
	}
	
}
