/*
 * Stand-in for the IBM i (AS400) host: the system the jt400 stand-in classes
 * (com.ibm.as400.access) talk to, simulated in this JVM. Its state is static, so
 * a connection pool and several services in one JVM see the same host.
 */
package com.telbetix.iot.standin.as400;

import com.ibm.as400.access.AS400Text;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The simulated host: sign on, program JAJAC0 (sessions), the data queues of
 * each session (ECTS&lt;id&gt; in, ESTC&lt;id&gt; out) and the A37 events
 * received.
 * <p>
 * JAJAC0 takes nine text parameters (application, data structure, mode,
 * macro, key, user, FUN, answer, services): mode <tt>CON</tt> opens a session
 * and gives its id back in the services parameter at 30-36, mode
 * <tt>DIS</tt> ends the session whose id stands at 35-41 of the FUN parameter.
 */
public final class As400Host {

	static final String PROGRAM = "JAJAC0";
	static final String QUEUE_LIBRARY = "SMEUPUIDQ";
	static final String IN_QUEUE_PREFIX = "ECTS";
	static final String OUT_QUEUE_PREFIX = "ESTC";

	private static final int MODE_PARAMETER = 2;
	private static final int FUN_PARAMETER = 6;
	private static final int SERVICES_PARAMETER = 8;

	private static final Map<String, HostSession> SESSIONS = new ConcurrentHashMap<>();
	private static final AtomicInteger LAST_SESSION = new AtomicInteger();
	private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

	private As400Host() {
	}

	/**
	 * Signs a user on: the host answers only on this machine, and wants a
	 * user and a password.
	 */
	public static void signOn(String systemName, String user, String password) throws IOException {
		InetAddress address = InetAddress.getByName(systemName);
		if (!address.isLoopbackAddress() && !address.isAnyLocalAddress()
				&& null == NetworkInterface.getByInetAddress(address)) {
			throw new ConnectException("Connection refused: the AS400 stand-in answers only on this machine, not on "
					+ systemName);
		}
		if (null == user || user.trim().isEmpty() || null == password || password.isEmpty()) {
			throw new IOException("Password or user ID is not set (user \"" + user + "\")");
		}
	}

	/**
	 * Runs a program of the host.
	 *
	 * @return the output data of each parameter, null if the program ended in error
	 */
	public static byte[][] callProgram(String program, String user, int ccsid, byte[][] inputs, int[] outputLengths)
			throws IOException {
		if (!PROGRAM.equalsIgnoreCase(program)) {
			throw new IOException("Object " + program + " type *PGM not found");
		}
		if (inputs.length <= SERVICES_PARAMETER) {
			return null;
		}
		String[] parameters = new String[inputs.length];
		byte[][] outputs = new byte[inputs.length][];
		for (int i = 0; i < inputs.length; i++) {
			AS400Text text = new AS400Text(outputLengths[i], ccsid);
			parameters[i] = text.toObject(inputs[i]).toString();
			outputs[i] = text.toBytes(parameters[i]);
		}
		String mode = parameters[MODE_PARAMETER].trim();
		if ("CON".equals(mode)) {
			String id = String.format("%06d", LAST_SESSION.incrementAndGet() % 1000000);
			SESSIONS.put(id, new HostSession(id, user, ccsid));
			String services = String.format("%-10s%-10s%-10s%s", PROGRAM, user, mode, id);
			outputs[SERVICES_PARAMETER] = new AS400Text(outputLengths[SERVICES_PARAMETER], ccsid).toBytes(services);
			return outputs;
		}
		if ("DIS".equals(mode)) {
			String fun = parameters[FUN_PARAMETER];
			if (fun.length() >= 41) {
				HostSession session = SESSIONS.remove(fun.substring(35, 41).trim());
				if (null != session) {
					session.end();
				}
			}
			return outputs;
		}
		return null;
	}

	private static HostSession sessionOf(String library, String queue) throws IOException {
		HostSession session = null;
		if (QUEUE_LIBRARY.equalsIgnoreCase(library) && queue.length() > 4) {
			session = SESSIONS.get(queue.substring(4));
		}
		if (null == session) {
			throw new IOException("Object " + library + "/" + queue + " type *DTAQ not found");
		}
		return session;
	}

	/**
	 * Writes an entry: what comes into ECTS&lt;id&gt; is taken at once by the
	 * session, which writes its answer into ESTC&lt;id&gt;.
	 */
	public static void writeDataQueue(String library, String queue, byte[] data) throws IOException {
		HostSession session = sessionOf(library, queue);
		if (queue.toUpperCase().startsWith(IN_QUEUE_PREFIX)) {
			session.process(data);
		} else {
			session.put(data);
		}
	}

	/**
	 * Reads the next entry of ESTC&lt;id&gt; (ECTS&lt;id&gt; never keeps any).
	 *
	 * @param wait seconds, -1 forever, 0 not at all
	 * @return the entry, null if none came within the wait
	 */
	public static byte[] readDataQueue(String library, String queue, int wait) throws IOException, InterruptedException {
		HostSession session = sessionOf(library, queue);
		if (queue.toUpperCase().startsWith(OUT_QUEUE_PREFIX)) {
			return session.take(wait);
		}
		return null;
	}

	static void recordEvent(String fun) {
		EVENTS.add(fun);
	}

	/**
	 * @return the A37 event FUNs (LOA37_SE SND.MSG) received, oldest first
	 */
	public static List<String> getRecordedEvents() {
		synchronized (EVENTS) {
			return new ArrayList<>(EVENTS);
		}
	}

	/**
	 * Restarts the host: every open session ends, as at an IPL.
	 */
	public static void restart() {
		for (String id : new ArrayList<>(SESSIONS.keySet())) {
			HostSession session = SESSIONS.remove(id);
			if (null != session) {
				session.end();
			}
		}
	}

}
