/*
 * Describes a section: its id, name, subsections in a map keyed by string, plugin class, type, the
 * getTOgg, getPgm and getOgg values, and its configuration. Beyond getters it asks implementers to
 * log messages and check the server session.
 */
package Telbetix.smeui.iotspi.datastructure.interfaces;

import Telbetix.smeui.iotspi.interfaces.SPIIoTFrameworkInterface;

import java.util.HashMap;

public interface SezInterface 
{
	public String getId();
	
	public HashMap<String, SubInterface> getSubTable();
	
	public String getName();
	
	/**
	 * Sets up the section from the framework, id and name; the boolean tells whether it succeeded.
	 */
	public boolean init(SPIIoTFrameworkInterface aFramework, String aId, String aName);
	
	public String getPluginClass();
	
	public int getType();
	
	public String getTOgg();
	
	public String getPgm();
	
	public String getOgg();
	
	public SezConfInterface getConf();
	
	
	// ************************* **************************
	// LOG Methods
	// ************************* **************************
	public void log(String aMessage);
	
	public boolean checkServerSession();
}
