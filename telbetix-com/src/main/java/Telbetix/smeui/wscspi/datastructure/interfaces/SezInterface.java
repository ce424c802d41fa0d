/*
 * Contract for a session object: identity and type fields, a table of subscriptions keyed by
 * string, initialisation from an id and an XML string against a framework interface, a
 * configuration accessor, a logging hook, and HTTP settings (URL, mode and authentication).
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import java.util.HashMap;

public interface SezInterface 
{
	public String getId();
	
	public HashMap<String, SubInterface> getSubTable();
	
	public String getName();
	
	public boolean init(SPIWsCFrameworkInterface aFrmworkIf,String aId, String xmlString);
	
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
	
	
	public String getUrl();
	
	public String getHttpMode();
	
	public String getHttpAuthMode();
	
	public String getHttpAuthUser();
	
	public String getHttpAuthPassword();
}
