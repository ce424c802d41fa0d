/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

/**
 * An entry read from a {@link DataQueue}.
 */
public class DataQueueEntry {

	private final byte[] data;

	DataQueueEntry(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

}
