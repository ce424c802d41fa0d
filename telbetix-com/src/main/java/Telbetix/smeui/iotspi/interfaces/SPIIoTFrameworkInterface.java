package Telbetix.smeui.iotspi.interfaces;

/**
 * Framework che ospita i connettori IoT (passato a SezInterface.init)
 */
public interface SPIIoTFrameworkInterface 
{
}
