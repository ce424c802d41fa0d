/*
 * Checks the logging service end to end. Each test registers a Peer with the gateway and sends it
 * messages routed to LOGGER.in. It then polls the logger's getlog endpoint until the expected
 * lines appear in the named file. Both tests rely on Platform.start having brought the whole
 * platform up once beforehand.
 */
package com.telbetix.iot.it;

import static com.telbetix.iot.it.Platform.LOGGER;
import static com.telbetix.iot.it.Platform.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbetix.iot.it.Platform.Peer;
import com.telbetix.iot.models.message.PayloadType;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of iot-logger, through the gateway and logger started by bin/start.sh with RabbitMQ. */
public class LoggerTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		Platform.start();
	}

	/**
	 * Re-reads the file every 500 ms for up to 20 s until it contains every given line. It returns
	 * the last body read even on timeout, so the caller's assertion shows the actual log text.
	 */
	private static String waitForLog(String file, String... lines) throws Exception {
		String log = "";
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			log = get(LOGGER + "/getlog/" + file).body;
			boolean all = true;
			for (String line : lines) {
				all &= log.contains(line);
			}
			if (all) {
				return log;
			}
			Thread.sleep(500);
		}
		return log;
	}

	/** LOG messages of each level, and other messages sent to the logger, land in the sender's log file. */
	@Test
	public void logMessagesWrittenPerService() throws Exception {
		try (Peer peer = new Peer("IT_LOG").register()) {
			// The first three characters pick the level: the expected lines show INF logged as
			// INFO with only the text after the prefix. Each request waits up to 30 s for a reply
			// and returns null if none comes.
			peer.request("LOGGER.in", PayloadType.LOG, "INFinfo line");
			peer.request("LOGGER.in", PayloadType.LOG, "DBGdebug line");
			peer.request("LOGGER.in", PayloadType.LOG, "WARwarning line");
			peer.request("LOGGER.in", PayloadType.LOG, "ERRerror line");
			// A non-LOG payload is expected as a MSG line that records its routing key and sync
			// request type.
			peer.request("LOGGER.in", PayloadType.TXT, "sniffed");
			String[] lines = { "INFO  LOG From: IT_LOG Message: info line", "DEBUG DBG From: IT_LOG Message: debug line",
					"WARN  WAR From: IT_LOG Message: warning line", "ERROR ERR From: IT_LOG Message: error line",
					"MSG From: IT_LOG Routing: LOGGER.in (SYNC Type: REQ" };
			String log = waitForLog("it_log.log", lines);
			for (String line : lines) {
				assertTrue(log, log.contains(line));
			}
			// An ERR line must also appear in the shared iot-error.log, not only in the sender's
			// file.
			assertTrue(waitForLog("iot-error.log", "ERR From: IT_LOG Message: error line").contains("ERR From: IT_LOG Message: error line"));
		}
	}

	/** The logs path (API and FUN IOT.LOGPHT) and log files downloaded, holding the services' own lines. */
	@Test
	public void logsPathAndDownload() throws Exception {
		// The expected path is the repository's logs folder with a trailing slash. FUN IOT.LOGPHT
		// must then answer the same string.
		String path = get(LOGGER + "/logspath").body;
		assertEquals(new File(Platform.REPO, "logs").getPath() + "/", path);
		try (Peer peer = new Peer("IT_LOGPATH").register()) {
			assertEquals(path, peer.request("LOGGER.in", PayloadType.FUN, "IOT.LOGPHT").getPayload().getValue());
		}
		assertTrue(waitForLog("gateway.log", "LOG From: GATEWAY Message: Gateway receive service registration request from IT_LOGPATH")
				.contains("registration request from IT_LOGPATH"));
		assertTrue(get(LOGGER + "/getlog/logger.log").body.contains("Startup"));
		// call reads the error stream for a status of 400 or more, so an unknown file yields a
		// status rather than an exception.
		assertEquals(500, get(LOGGER + "/getlog/it-missing.log").status);
	}
}
