/*
 * Keeps the string key/value data a connector returns, filled by addData and read by getData and
 * getKeys.
 */
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Risposta del connettore a una IoTConnectorInput
 */
public class IoTConnectorResponse 
{
	private Hashtable<String, String>	iDataTable	= new Hashtable<String, String>();
	
	public void addData(String aKey, String aValue) 
	{
		// Hashtable throws NullPointerException on a null key or value, and a repeated key
		// replaces the earlier value.
		iDataTable.put(aKey, aValue);
	}
	
	public String getData(String aKey) 
	{
		return iDataTable.get(aKey);
	}
	
	public Enumeration<String> getKeys() 
	{
		return iDataTable.keys();
	}
}
