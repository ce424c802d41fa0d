/*
 * Declares a string configuration whose values can be set and read by key, with default values,
 * pointer flags, variable names and a table of ordered rows.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface SubConfInterface 
{
	public boolean setValue(String aKey, String aValue);
	
	public String getValue(String aKey);
	
	public boolean isPointerValue(String aConfKey);
	
	public String[] getVarNames();
	
	public String getDefaultValue(String aConfKey);
	
	public ArrayList<LinkedHashMap<String, String>> getConfTable();
}
