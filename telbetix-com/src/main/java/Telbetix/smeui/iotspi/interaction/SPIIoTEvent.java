/*
 * Value object for one IoT event: the id of the subscription it came from, a timestamp in
 * milliseconds, a quality value, and a string key/value table filled through setData. The shorter
 * constructors chain to the full one, defaulting the timestamp to the current time and the quality
 * to 1.
 */
package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import java.util.HashMap;

public class SPIIoTEvent implements SPIIoTEventInterface
{
	String				iSourceSubId				= null;
	Long				iTimestamp					= null;
	Integer				iQuality					= 1;
	HashMap<String,String>	iDataTable			= new HashMap<>();
	
	
	public SPIIoTEvent(String aSourceSubId)
	{
		this(aSourceSubId, new Long(System.currentTimeMillis()));
	}

	
	public SPIIoTEvent(String aSourceSubId, Long aTimeStamp)
	{
		this(aSourceSubId, aTimeStamp, Integer.valueOf(1));
	}
	
	
	public SPIIoTEvent(String aSourceSubId, Long aTimeStamp, Integer aQuality)
	{
		iSourceSubId = aSourceSubId;
		iTimestamp = aTimeStamp;
		iQuality = aQuality;
	}
	
	
	public String getSourceSubId() 
	{
		return iSourceSubId;
	}
	

	public String setData(String aKey, String aValue) 
	{
		// Returns the value previously stored under the key, or null if there was none; a repeated
		// key overwrites the old value.
		return iDataTable.put (aKey, aValue);
	}

	
	public HashMap<String, String> getDataTable() 
	{
		// The live map is returned, so changes made through it are seen by the event.
		return iDataTable;
	}
	
	
	public Long getTimestamp()
	{
		return iTimestamp;
	}
	
	
	public Integer getQuality()
	{
		return iQuality;
	}
}
