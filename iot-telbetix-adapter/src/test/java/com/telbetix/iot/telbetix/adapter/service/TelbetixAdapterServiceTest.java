/*
 * Exercises the adapter's UI functions end to end through AdapterTestSupport. Each test seeds
 * canned service answers or configurations, sends one function message with call, parses the
 * returned XML into a table and checks its columns. A fresh support object, and with it a fresh
 * config-manager server and answer map, is made before each test and closed after it. Function
 * JA_00_51 with an action in Field4 covers configuration, subsection, deployable, log, queue,
 * statistics and network-tree grids, and JA_00_46 covers the dashboard. A Field3 that is not a JA
 * function is passed to the AS400 adapter as a FUN string.
 */
package com.telbetix.iot.telbetix.adapter.service;

import static com.telbetix.iot.telbetix.adapter.service.AdapterTestSupport.column;
import static com.telbetix.iot.telbetix.adapter.service.AdapterTestSupport.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.config.Sez;
import com.telbetix.iot.models.config.SezConf;
import com.telbetix.iot.models.config.Sub;
import com.telbetix.iot.models.config.SubConf;
import com.telbetix.iot.models.config.SubMessage;
import com.telbetix.iot.models.message.IotMessage;

import it.zenviro.transformer.table.TelbetixTable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TelbetixAdapterServiceTest {

	/**
	 * Same declaration XmlUtils writes for UTF-8, expected at the start of plain answers.
	 */
	private static final String GRID_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * Gives the log tests a fresh folder, removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdapterTestSupport platform;

	@Before
	public void start() throws Exception {
		platform = new AdapterTestSupport();
	}

	@After
	public void stop() {
		platform.close();
	}

	@Test
	public void configurationGridOfSection() throws Exception {
		// The section's JSON is served by the local config manager under its id, the same value
		// given in Field10.
		platform.configs.put("A1.01", new Gson().toJson(config("A1.01", "Forno", false)));

		TelbetixTable grid = table(platform.call("Field3", "JA_00_51", "Field4", "SEZ.ATR", "Field7", "A1", "Field10", "A1.01"));

		// Expected names list the section's fields first and then its property table entries Host
		// and Port; fields the section does not set come back empty, and configType comes back as
		// "0".
		assertEquals(Arrays.asList("configClass", "configConnectorArtifact", "configConnectorGroup", "configConnectorVersion",
				"configName", "configOgg", "configPgm", "configSez", "configTOgg", "configType", "Host", "Port"), column(grid, "NAME"));
		assertEquals(Arrays.asList("it.test.Connector", "", "", "", "Forno", "", "", "A1.01", "", "0", "localhost", "502"),
				column(grid, "VALUE"));
	}

	@Test
	public void subsectionVariablesAndMessagesGrids() throws Exception {
		platform.configs.put("A1.01", new Gson().toJson(config("A1.01", "Forno", false)));

		TelbetixTable vars = table(platform.call("Field3", "JA_00_51", "Field4", "SUB.VAR", "Field10", "A1.01", "Field13", "SUB01"));
		TelbetixTable msgs = table(platform.call("Field3", "JA_00_51", "Field4", "SUB.MSG", "Field10", "A1.01", "Field13", "SUB01"));

		// The variables grid has 13 columns, while the single variable row of SUB01 gives one row
		// with Name Temp and Value 21.5.
		assertEquals(13, vars.getColumnCount());
		assertEquals(Arrays.asList("Temp"), column(vars, "Name"));
		assertEquals(Arrays.asList("21.5"), column(vars, "Value"));
		assertEquals(Arrays.asList("Alarm"), column(msgs, "Name"));
		// The message row's Ogg value V3LSE is carried into the grid.
		assertEquals(Arrays.asList("V3LSE"), column(msgs, "Ogg"));
	}

	@Test
	public void subsectionGridWithoutSubsectionIsAnError() throws Exception {
		// Field13 is left empty, so no subsection is named.
		TelbetixTable grid = table(platform.call("Field3", "JA_00_51", "Field4", "SUB.VAR", "Field10", "A1.01"));

		// The error answer has the key/value grid shape of XmlUtils, with Cod typed V3LSE and a
		// single *ERROR row.
		assertEquals(Arrays.asList("*ERROR"), column(grid, "Cod"));
		assertEquals("V3LSE", grid.getColumnByName("Cod").getOgg());
		assertEquals(Arrays.asList("La funzione ha generato errore"), column(grid, "Val"));
	}

	@Test
	public void sendOutKeepsEachFreeText() throws Exception {
		StringBuilder values = new StringBuilder();
		java.util.Map<String, String> expected = new java.util.LinkedHashMap<>();
		// The ten values include both V1 and V10, and each text holds its own parentheses, e.g. i
		// = 1 appends "V1(_$_STXT_$_t(1)_$_ETXT_$_) " and expects V1 -> "t(1)".
		for (int i = 1; i <= 10; i++) {
			values.append("V").append(i).append("(_$_STXT_$_t(").append(i).append(")_$_ETXT_$_) ");
			expected.put("V" + i, "t(" + i + ")");
		}
		// An answer exists only for a payload equal to the JSON of expected, keys in insertion
		// order, so only that exact map earns the *OK reply.
		platform.answers.put("A1.01.in " + new Gson().toJson(expected), "{\"*OK\":\"sent\"}");

		// Field13 names the target section, and Field35 carries all values inside OUTPUT(...).
		TelbetixTable grid = table(platform.call("Field3", "JA_00_51", "Field4", "SND.OUT", "Field13", "A1.01", "Field35", "OUTPUT(" + values + ")"));

		assertEquals(Arrays.asList("*OK"), column(grid, "Cod"));
	}

	@Test
	public void deployablesGrid() throws Exception {
		// The deployer lists A1.02 before A1.01, while the grid is expected in CONF order.
		platform.answers.put("deployer.in DEPLOYABLE.LIST", "{\"A1.02\":" + new Gson().toJson(config("A1.02", "Pressa", true))
				+ ",\"A1.01\":" + new Gson().toJson(config("A1.01", "Forno", false)) + "}");
		platform.answers.put("deployer.in WAREXIST.LIST", "{\"A1.01\":true,\"A1.02\":false}");
		platform.answers.put("gateway.in SERVICE.LIST", "{\"A1.01\":{\"uuid\":\"A1.01\",\"ready\":true,\"active\":true}}");

		TelbetixTable grid = table(platform.call("Field3", "JA_00_51", "Field4", "IOT.A37"));

		assertEquals(Arrays.asList("A1.01", "A1.02"), column(grid, "CONF"));
		assertEquals(Arrays.asList("Forno", "Pressa"), column(grid, "TEXT"));
		// A1.01, active in SERVICE.LIST and with an existing WAR, and A1.02, absent and without
		// one, get different codes in STATUS and WAR.
		assertEquals(Arrays.asList("VO;COD_AGG;000012", "VO;COD_AGG;000011"), column(grid, "STATUS"));
		assertEquals(Arrays.asList("VO;COD_AGG;000012", "VO;COD_AGG;000011"), column(grid, "WAR"));
		// EXT is "1" only for A1.02, whose configuration sets External to 1.
		assertEquals(Arrays.asList("", "1"), column(grid, "EXT"));
	}

	@Test
	public void logsListAndFile() throws Exception {
		File log = folder.newFile("iot-gateway.log");
		Files.write(log.toPath(), "started\n<ok>".getBytes(StandardCharsets.UTF_8));
		// The logger's log-path answer is the temporary folder, so the listing finds the one file
		// written there.
		platform.answers.put("logger.in IOT.LOGPHT", folder.getRoot().getAbsolutePath());

		TelbetixTable list = table(platform.call("Field3", "JA_00_51", "Field4", "IOT.LOGLST"));
		String text = platform.call("Field3", "JA_00_51", "Field4", "IOT.LOGFIL", "Field35", "FL(" + log.getAbsolutePath() + ")");

		assertEquals(Arrays.asList("iot-gateway.log"), column(list, "NAME"));
		assertEquals(Arrays.asList(log.getAbsolutePath()), column(list, "PATH"));
		assertTrue(column(list, "LINK").get(0).endsWith(":8080/iot-logger/api/getlog/iot-gateway.log"));
		// The file text comes back as CDATA inside a pre block, each line followed by </br>, so
		// "started\n<ok>" gives "started</br><ok></br>" with <ok> left unescaped.
		assertEquals(GRID_HEAD + "<UiTelbetix>\n<Testo><![CDATA[<html><body><pre>started</br><ok></br></pre></body></html>]]></Testo>\n</UiTelbetix>",
				text);
	}

	@Test
	public void logFileOutsideLogPathIsNotRead() throws Exception {
		// The log path is an empty logs folder, and the requested ../secret.log points outside it.
		platform.answers.put("logger.in IOT.LOGPHT", folder.newFolder("logs").getAbsolutePath());

		String xml = platform.call("Field3", "JA_00_51", "Field4", "IOT.LOGFIL", "Field35", "FL(../secret.log)");

		// Instead of file text, the answer carries one message saying the file was not found.
		assertEquals(Arrays.asList("Log file ../secret.log not found"), messages(xml));
	}

	@Test
	public void rabbitQueuesGrid() throws Exception {
		// The gateway queue has no messages_ready or messages_unacknowledged fields.
		platform.answers.put("gateway.in RABBITMQ.QUEUES", "[{\"name\":\"gateway\",\"messages\":0,\"consumers\":1,\"state\":\"running\"},"
				+ "{\"name\":\"A1.01\",\"messages\":5,\"messages_ready\":4,\"messages_unacknowledged\":1,\"consumers\":0,\"state\":\"idle\"}]");

		TelbetixTable grid = table(platform.call("Field3", "JA_00_51", "Field4", "IOT.RABBIT"));

		// Rows come back ordered by NAME, A1.01 before gateway, and the gateway's missing counters
		// show as "0".
		assertEquals(Arrays.asList("A1.01", "gateway"), column(grid, "NAME"));
		assertEquals(Arrays.asList("5", "0"), column(grid, "MESSAGES"));
		assertEquals(Arrays.asList("4", "0"), column(grid, "READY"));
		assertEquals(Arrays.asList("1", "0"), column(grid, "UNACKED"));
		assertEquals(Arrays.asList("idle", "running"), column(grid, "STATE"));
	}

	@Test
	public void statisticsGrids() throws Exception {
		// The later period is listed first, and the earlier one sets only incoming.
		platform.answers.put("gateway.in STATISTICS", "{\"2026-12-11 10:05:00.0\":{\"incoming\":3,\"consumed\":2,\"outgoing\":1,\"error\":0,\"as400Time\":40,\"queueCounter\":7},"
				+ "\"2026-12-11 10:00:00.0\":{\"incoming\":9}}");
		platform.answers.put("gateway.in STATISTICS.NOW", "{\"2026-12-11 10:05:00.0\":{\"incoming\":3,\"error\":2}}");

		TelbetixTable history = table(platform.call("Field3", "JA_00_51", "Field4", "STA.HST"));
		TelbetixTable now = table(platform.call("Field3", "JA_00_51", "Field4", "STA.NOW"));

		// History rows come in time order, earlier first, and counters a period lacks show as "0",
		// e.g. the earlier row's AS400TIME and QUEUE.
		assertEquals(Arrays.asList("2026-12-11 10:00:00.0", "2026-12-11 10:05:00.0"), column(history, "TIME"));
		assertEquals(Arrays.asList("9", "3"), column(history, "INCOMING"));
		assertEquals(Arrays.asList("0", "40"), column(history, "AS400TIME"));
		assertEquals(Arrays.asList("0", "7"), column(history, "QUEUE"));
		// The TIME column is titled Time in the history grid and Since in the current one.
		assertEquals("Time", history.getColumnByName("TIME").getText());
		assertEquals(Arrays.asList("2"), column(now, "ERROR"));
		assertEquals("Since", now.getColumnByName("TIME").getText());
	}

	@Test
	public void dashboardOfProvider() throws Exception {
		platform.answers.put("gateway.in PROVIDER.NAME", "PROV1");
		// A37.LIST now names A1.01 instead of the default empty object.
		platform.answers.put("gateway.in A37.LIST", "{\"A1.01\":{\"uuid\":\"A1.01\",\"ready\":true}}");
		platform.answers.put("gateway.in SERVICE.LIST", "{\"A1.01\":{\"uuid\":\"A1.01\",\"url\":\"http://localhost:8080/A1.01\",\"ready\":true,\"active\":true},"
				+ "\"logger\":{\"uuid\":\"logger\",\"url\":\"http://localhost:8080/iot-logger\",\"active\":true}}");

		TelbetixTable grid = table(platform.call("Field3", "JA_00_46", "Field4", "INF.SPR"));

		// Provider and server entries come first, then one row per service in SERVICE.LIST.
		// serverEnv and serverUser come from the iot-as400-adapter source (PROD, IOTUSR), and the
		// entries ending in D from the iot-a37-dispatcher source (TEST, DSPUSR).
		assertEquals(Arrays.asList("providerAddress", "providerName", "serverEnv", "serverEnvD", "serverName", "serverNameD",
				"serverUser", "serverUserD", "A1.01", "logger"), column(grid, "CODE"));
		assertEquals(Arrays.asList("http://localhost:8080/iot-gateway", "PROV1", "PROD", "TEST", "localhost", "localhost",
				"IOTUSR", "DSPUSR", "http://localhost:8080/A1.01", "http://localhost:8080/iot-logger"), column(grid, "VALUE"));
		// Row 9 is logger, whose definition sets no ready field.
		assertEquals("VO;COD_AGG;000011", column(grid, "READY").get(9));
		// A37 is "1" for A1.01, which A37.LIST names, and empty for logger.
		assertEquals(Arrays.asList("1", ""), column(grid, "A37").subList(8, 10));
	}

	@Test
	public void networkTreeKeepsDeployedSectionsOnly() throws Exception {
		platform.answers.put("gateway.in A37.LIST", "{\"A1.01\":{\"uuid\":\"A1.01\"}}");
		// The key must equal the FUN the adapter builds for the tree character for character,
		// double spaces included; the AS400 answer lists sections A1 and B2.
		platform.answers.put(as400("F(TRE;LOA07_SE;LIS.EXP) 1(;GRU;) 2(;;) P(Scp(LOA37_) AuEx(1)  FGr() FSe() FSu()  Sscp(1))"),
				"<UiTelbetix><Oggetto Tipo=\"SE\" Codice=\"A1\"/><Oggetto Tipo=\"SE\" Codice=\"B2\"/></UiTelbetix>");

		String xml = platform.call("Field3", "JA_00_51", "Field4", "NTW.TRE");

		// Only A1 stays in the tree, since A37.LIST holds nothing for B2.
		assertTrue(xml, xml.contains("Codice=\"A1\""));
		assertFalse(xml, xml.contains("Codice=\"B2\""));
	}

	@Test
	public void asFunctionIsPassedToAs400() throws Exception {
		String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UiTelbetix><Righe><Riga Fld=\"X\"/></Righe></UiTelbetix>";
		// The fields map into the FUN: Field2 "EXB " loses its trailing space, Field3 and Field4
		// follow it, Field5 and Field7 give 1(SE;;A1), the empty groups 2 and 3 stay as (;;), and
		// Field14 becomes P(Mode(1)).
		platform.answers.put(as400("F(EXB;LOA37_SE;SEZ.LIST) 1(SE;;A1) 2(;;) 3(;;) P(Mode(1))"), answer);

		String xml = platform.call("Field2", "EXB ", "Field3", "LOA37_SE", "Field4", "SEZ.LIST", "Field5", "SE", "Field7", "A1", "Field14", "Mode(1)");

		// The AS400 answer comes back as is, declaration included.
		assertEquals(answer, xml);
	}

	@Test
	public void unknownFunctionsAnswerEmpty() throws Exception {
		// JA_00_99, and JA_00_24 with an unhandled action, give the empty XmlUtils answer, while
		// an unknown JA_00_51 action gives an empty string.
		assertEquals(GRID_HEAD + "<UiTelbetix/>", platform.call("Field3", "JA_00_99", "Field4", "INF.SPR"));
		assertEquals(GRID_HEAD + "<UiTelbetix/>", platform.call("Field3", "JA_00_24", "Field4", "ANY"));
		assertEquals("", platform.call("Field3", "JA_00_51", "Field4", "NOT.KNOWN"));
		// None of these calls reaches the AS400 adapter.
		for (IotMessage sent : platform.sent)
			assertFalse(sent.getRoutingKey().startsWith("as400adapter"));
	}

	private static String as400(String fun) {
		// Answer key for a request to the AS400 adapter, whose payload is the JSON map
		// {"FUN.EXEC": fun}.
		return "as400adapter.in " + new Gson().toJson(Collections.singletonMap("FUN.EXEC", fun));
	}

	private static java.util.List<String> messages(String xml) throws Exception {
		java.util.List<String> texts = new ArrayList<>();
		// Collects the message texts of a parsed answer.
		table(xml).getMessages().forEach(m -> texts.add(m.getMessage()));
		return texts;
	}

	/**
	 * Builds a section with plugin class it.test.Connector and properties Host and Port, plus
	 * External = 1 when external is set. It holds one subsection, SUB01, with one variable row and
	 * one message row.
	 */
	private static IotMicroserviceConfig config(String id, String name, boolean external) {
		Sez sez = new Sez();
		sez.setId(id);
		sez.setName(name);
		sez.setPluginClass("it.test.Connector");
		SezConf conf = new SezConf();
		conf.getPropertyTable().put("Host", "localhost");
		conf.getPropertyTable().put("Port", "502");
		if (external)
			conf.getPropertyTable().put("External", "1");
		sez.setConf(conf);
		Sub sub = new Sub();
		sub.setId("SUB01");
		sub.setConf(new SubConf());
		sub.getConf().setConfTable(new ArrayList<>(Arrays.asList(row("Name", "Temp", "Value", "21.5", "TpDato", "N"))));
		sub.setMessage(new SubMessage());
		sub.getMessage().setConfTable(new ArrayList<>(Arrays.asList(row("IO", "O", "Name", "Alarm", "Ogg", "V3LSE"))));
		sez.getSubTable().put("SUB01", sub);
		IotMicroserviceConfig config = new IotMicroserviceConfig();
		config.setId(id);
		config.setSez(sez);
		return config;
	}

	private static Hashtable<String, String> row(String... keyValues) {
		// Pairs alternate key and value.
		Hashtable<String, String> row = new Hashtable<>();
		for (int i = 0; i < keyValues.length; i += 2)
			row.put(keyValues[i], keyValues[i + 1]);
		return row;
	}
}
