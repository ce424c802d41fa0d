/*
 * Stand-in for the IBM i (AS400) host: a JAJAC0 session of the simulated host
 * (see As400Host), not IBM code.
 */
package com.telbetix.iot.standin.as400;

import com.ibm.as400.access.CharConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A session opened by JAJAC0: takes the FUNs written into its ECTS queue and
 * writes the answer rows into its ESTC queue.
 * <p>
 * An ECTS entry is text in the session CCSID: the message kind (FUN, COM) in
 * 0-10, the length of the FUN text in 10-20, then the FUN text.
 * An ESTC row is text in the session CCSID: 63 characters of session id,
 * request and row number, the header in 63-73 (<tt>FINE</tt> on the last row)
 * and a piece of the answer from 73 on. The client trims each piece, so the
 * answer is cut only between two xml lines where one ends a tag and the next
 * begins one (other line breaks become a blank), and long lines between two
 * non-blank characters. A message neither FUN nor COM is answered with one row.
 */
final class HostSession {

	private static final int PREFIX_LENGTH = 63;
	private static final int HEADER_LENGTH = 10;
	private static final int MAX_CONTENT = 4000;
	private static final byte[] ENDED = new byte[0];

	private final String id;
	private final String user;
	private final int ccsid;
	private final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
	private volatile boolean ended;
	private String environment = "";
	private long requests;

	HostSession(String id, String user, int ccsid) {
		this.id = id;
		this.user = user;
		this.ccsid = ccsid;
	}

	void setEnvironment(String environment) {
		this.environment = environment;
	}

	synchronized void process(byte[] entry) throws IOException {
		CharConverter converter = new CharConverter(ccsid);
		String text = converter.byteArrayToString(entry);
		String answer;
		String kind = text.length() < 10 ? "" : text.substring(0, 10).trim();
		if (text.length() < 20 || !text.substring(10, 20).trim().matches("\\d+")) {
			answer = FunResponder.unreadable(text);
		} else {
			int length = Integer.parseInt(text.substring(10, 20).trim());
			String fun = text.substring(20, Math.min(text.length(), 20 + length));
			answer = new FunResponder(this).answer(kind, fun);
		}
		requests++;
		List<String> pieces = cut(answer);
		if (!"FUN".equals(kind) && !"COM".equals(kind)) {
			// the client reads a single row for any other message
			pieces = Collections.singletonList(String.join("", pieces));
		}
		for (int row = 0; row < pieces.size(); row++) {
			String header = row == pieces.size() - 1 ? "FINE" : "";
			String prefix = String.format("%-6s%010d%07d", id, requests, row + 1);
			String line = String.format("%-" + PREFIX_LENGTH + "s%-" + HEADER_LENGTH + "s%s", prefix, header,
					pieces.get(row));
			out.add(converter.stringToByteArray(line));
		}
	}

	private static List<String> cut(String answer) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String part : answer.split("\n")) {
			String text = part.trim();
			if (text.isEmpty()) {
				continue;
			}
			if (line.length() > 0 && line.charAt(line.length() - 1) == '>' && text.charAt(0) == '<') {
				lines.add(line.toString());
				line.setLength(0);
			} else if (line.length() > 0) {
				// a line break inside a tag or a text: kept as a blank within the row
				line.append(' ');
			}
			line.append(text);
		}
		lines.add(line.toString());
		List<String> pieces = new ArrayList<>();
		for (String text : lines) {
			while (text.length() > MAX_CONTENT) {
				int at = MAX_CONTENT;
				while (at > 1 && (Character.isWhitespace(text.charAt(at - 1)) || Character.isWhitespace(text.charAt(at)))) {
					at--;
				}
				pieces.add(text.substring(0, at));
				text = text.substring(at);
			}
			pieces.add(text);
		}
		return pieces;
	}

	void put(byte[] entry) {
		out.add(entry);
	}

	byte[] take(int wait) throws IOException, InterruptedException {
		if (ended) {
			throw new IOException("Object " + As400Host.QUEUE_LIBRARY + "/" + As400Host.OUT_QUEUE_PREFIX + id
					+ " type *DTAQ not found");
		}
		byte[] entry;
		if (wait < 0) {
			entry = out.take();
		} else if (wait == 0) {
			entry = out.poll();
		} else {
			entry = out.poll(wait, TimeUnit.SECONDS);
		}
		if (ENDED == entry) {
			return take(wait);
		}
		return entry;
	}

	void end() {
		ended = true;
		out.add(ENDED);
	}

}
