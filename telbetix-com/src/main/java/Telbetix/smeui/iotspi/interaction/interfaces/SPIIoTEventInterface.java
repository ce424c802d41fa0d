/*
 * Declares the event a connector hands to SPIIoTEventListener: the source sub id, a string data
 * table, a timestamp and a quality.
 */
package Telbetix.smeui.iotspi.interaction.interfaces;

import java.util.HashMap;

/**
 * Evento generato da un connettore IoT
 */
public interface SPIIoTEventInterface 
{
	public String getSourceSubId();
	
	public String setData(String aKey, String aValue);
	
	public HashMap<String, String> getDataTable();
	
	public Long getTimestamp();
	
	public Integer getQuality();
}
