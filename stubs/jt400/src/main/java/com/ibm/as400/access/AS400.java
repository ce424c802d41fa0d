/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls, working against the host simulated in
 * com.telbetix.iot.standin.as400.As400Host. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

import com.telbetix.iot.standin.as400.As400Host;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A system to sign on to: connections to its services are made when first
 * needed (program call, data queues) and dropped with
 * {@link #disconnectService(int)} / {@link #disconnectAllServices()}.
 */
public class AS400 {

	public static final int COMMAND = 2;
	public static final int DATAQUEUE = 3;

	/** CCSID of the host jobs when the client sets none (Italian EBCDIC) */
	private static final int HOST_CCSID = 280;

	private final String systemName;
	private String userId = "";
	private String password = "";
	private Integer ccsid;
	private boolean threadUsed = true;
	private final Set<Integer> connectedServices = new HashSet<>();

	public AS400(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) throws PropertyVetoException {
		this.userId = null == userId ? "" : userId.toUpperCase();
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCcsid() {
		return null == ccsid ? HOST_CCSID : ccsid;
	}

	public void setCcsid(int ccsid) throws PropertyVetoException {
		this.ccsid = ccsid;
	}

	public void setThreadUsed(boolean threadUsed) throws PropertyVetoException {
		this.threadUsed = threadUsed;
	}

	/**
	 * Signs on to the service unless already connected to it.
	 */
	synchronized void connectService(int service) throws IOException {
		if (!connectedServices.contains(service)) {
			As400Host.signOn(systemName, userId, password);
			connectedServices.add(service);
		}
	}

	public synchronized void disconnectService(int service) {
		connectedServices.remove(service);
	}

	public synchronized void disconnectAllServices() {
		connectedServices.clear();
	}

}
