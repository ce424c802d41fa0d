/*
 * A subsection with its id, name, configuration and message definitions.
 */
package Telbetix.smeui.iotspi.datastructure.interfaces;

public interface SubInterface 
{
	public String getId();
	
	public SubConfInterface getConf();
	
	public String getName();
	
	public SubMessageInterface getMessage();
}
