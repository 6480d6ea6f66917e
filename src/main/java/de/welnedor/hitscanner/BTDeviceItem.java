package de.welnedor.hitscanner;

/**
 * A found Bluetooth device as the wizard's spinner shows it.
 */
public class BTDeviceItem {

	private String name;
	private String macAddress;

	public BTDeviceItem(String name, String macAddress) {
		this.name = name;
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	@Override
	public String toString() {
		return name + " (" + macAddress + ")";
	}
}
