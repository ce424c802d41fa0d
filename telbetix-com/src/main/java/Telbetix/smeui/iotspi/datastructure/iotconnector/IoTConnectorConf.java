/*
 * Collects what a connector is given: section properties as string pairs in a Hashtable, and
 * subsections in a list that keeps the order they were added.
 */
package Telbetix.smeui.iotspi.datastructure.iotconnector;

import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Configurazione passata al connettore: proprieta' della sezione e sottosezioni
 */
public class IoTConnectorConf 
{
	private Hashtable<String, String>	iDataTable	= new Hashtable<String, String>();
	private ArrayList<SubInterface>		iSubList	= new ArrayList<SubInterface>();
	
	public void addData(String aKey, String aValue) 
	{
		// Hashtable rejects null, so a null key or value throws NullPointerException; a repeated
		// key replaces the earlier value.
		iDataTable.put(aKey, aValue);
	}
	
	public String getData(String aKey) 
	{
		// Null when the key was never added.
		return iDataTable.get(aKey);
	}
	
	public void addSub(SubInterface aSub) 
	{
		iSubList.add(aSub);
	}
	
	public ArrayList<SubInterface> getSubList() 
	{
		// Returns the list itself, not a copy, so the caller's changes show up here.
		return iSubList;
	}
}
