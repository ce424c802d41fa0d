/*
 * Declares one accessor that returns a table as a list of ordered string maps.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface SubMetInterface 
{
	public ArrayList<LinkedHashMap<String, String>> getMetTable();
}
