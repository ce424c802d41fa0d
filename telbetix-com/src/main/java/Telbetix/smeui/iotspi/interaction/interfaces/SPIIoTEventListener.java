package Telbetix.smeui.iotspi.interaction.interfaces;

/**
 * Riceve gli eventi di un connettore IoT
 */
public interface SPIIoTEventListener 
{
	public String fieldEventPerformed(SPIIoTEventInterface aEvent);
}
