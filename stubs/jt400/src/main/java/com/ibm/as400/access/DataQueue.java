/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls, on the queues of the host simulated in
 * com.telbetix.iot.standin.as400.As400Host. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

import com.telbetix.iot.standin.as400.As400Host;

import java.io.IOException;

/**
 * A data queue on the system, named by its path.
 */
public class DataQueue {

	private final AS400 system;
	private final String path;

	public DataQueue(AS400 system, String path) {
		this.system = system;
		this.path = path;
	}

	public String getName() {
		return QSYSObjectPathName.objectOf(path);
	}

	public void write(byte[] data) throws IOException, InterruptedException {
		system.connectService(AS400.DATAQUEUE);
		As400Host.writeDataQueue(QSYSObjectPathName.libraryOf(path), getName(), data);
	}

	/**
	 * Reads and removes the next entry.
	 *
	 * @param wait seconds to wait for an entry, -1 forever, 0 not at all
	 * @return the entry, null if none came within the wait
	 */
	public DataQueueEntry read(int wait) throws IOException, InterruptedException {
		system.connectService(AS400.DATAQUEUE);
		byte[] data = As400Host.readDataQueue(QSYSObjectPathName.libraryOf(path), getName(), wait);
		return null == data ? null : new DataQueueEntry(data);
	}

}
