/*
 * Gives a subsection's messages as rows, each a string-to-string table.
 */
package Telbetix.smeui.iotspi.datastructure.interfaces;

import java.util.ArrayList;
import java.util.Hashtable;

public interface SubMessageInterface 
{
	public ArrayList<Hashtable<String, String>> getConfTable();
}
