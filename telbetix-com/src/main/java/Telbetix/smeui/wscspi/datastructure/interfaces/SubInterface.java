package Telbetix.smeui.wscspi.datastructure.interfaces;

/**
 * Sottosezione di un web service (A38)
 */
public interface SubInterface 
{
}
