/*
 * Holds one request to a connector: the id of the target subsection, which is null until set, and
 * string data by key.
 */
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.Hashtable;
import java.util.Set;

/**
 * Richiesta inviata al connettore per una sottosezione
 */
public class IoTConnectorInput 
{
	private String						iSubId		= null;
	private Hashtable<String, String>	iDataTable	= new Hashtable<String, String>();
	
	public String getSubId() 
	{
		return iSubId;
	}
	
	public void setSubId(String aSubId) 
	{
		iSubId = aSubId;
	}
	
	public void addData(String aKey, String aValue) 
	{
		// A null key or value throws NullPointerException, and a repeated key overwrites the
		// earlier value.
		iDataTable.put(aKey, aValue);
	}
	
	public String getData(String aKey) 
	{
		return iDataTable.get(aKey);
	}
	
	public Set<String> getKeys() 
	{
		// A live view: removing a key here removes it from this input's data.
		return iDataTable.keySet();
	}
	
	public Hashtable<String, String> getPropertyTable() 
	{
		// The table itself, shared with this object, so edits through it change the request.
		return iDataTable;
	}
}
