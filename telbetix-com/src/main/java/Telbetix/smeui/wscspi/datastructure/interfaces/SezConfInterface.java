/*
 * Declares read access to a string configuration: its list of keys and the value for a key.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;

public interface SezConfInterface 
{
	public ArrayList<String> getKeys();
	
	public String getValue(String aKey);
}
