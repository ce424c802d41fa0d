/*
 * Declares lookups on a table of string rows: whether a field name is present, whether it is a
 * pointer value, its row, and the whole table.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface SubMessageInterface 
{
	public boolean hasFieldName(String aName);
	
	public boolean isPointerValue(String aName);
	
	public LinkedHashMap<String, String> getDataRow(String aName);
	
	public ArrayList<LinkedHashMap<String, String>> getConfTable();
}
