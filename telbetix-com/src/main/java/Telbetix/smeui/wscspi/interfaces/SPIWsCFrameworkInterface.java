package Telbetix.smeui.wscspi.interfaces;

/**
 * Framework che ospita i plug-in web service (passato a SezInterface.init)
 */
public interface SPIWsCFrameworkInterface 
{
}
