/*
 * A subsection's configuration: a table of rows, each a string map, plus values read and set by
 * key.
 */
package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

public interface SubConfInterface 
{
	public ArrayList<Hashtable<String, String>> getConfTable();
	
	/**
	 * The boolean reports whether the value was set.
	 */
	public boolean setValue(String aKey, String aValue);
	
	public String getValue(String aKey);
}
