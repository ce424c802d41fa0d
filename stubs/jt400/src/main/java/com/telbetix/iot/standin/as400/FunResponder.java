/*
 * Stand-in for the IBM i (AS400) host: the small responder that answers the FUNs
 * sent to the simulated host (see As400Host). Not IBM code.
 */
package com.telbetix.iot.standin.as400;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Answers a FUN with xml:
 * <ul>
 * <li><tt>C(COL;CHG;) 1(IU;user;env)</tt>: changes the session environment;</li>
 * <li>A37 configuration (service LOA37_SE) from the data file:
 * <tt>LIS.GRU</tt> (and LOA07_SE <tt>LIS.EXP</tt>) the tree of groups and their sections,
 * <tt>MAT.TAG</tt> with <tt>P(Tag(::X))</tt> on object 1: SEZ, SUB, A37.CLSSEZ,
 * A37.CNFSEZ, A37.SUBVAR, A37.MSGVAR as tables;</li>
 * <li>A37 events (LOA37_SE <tt>SND.MSG</tt>): recorded, and listed back as a table by
 * <tt>F(EXB;STANDIN;SND.LIST)</tt>;</li>
 * <li>the FUN of a program the host was given as an xml file: that file, read from the directory named by
 * the system property <tt>telbetix.standin.answers</tt>, file <tt>SERVICE.FUNCTION.xml</tt>;</li>
 * <li>any other FUN: an error message that echoes it.</li>
 * </ul>
 */
final class FunResponder {

	static final String A37_SERVICE = "LOA37_SE";
	static final String EVENT_LIST_SERVICE = "STANDIN";
	static final String ANSWERS_DIR = "telbetix.standin.answers";

	private static final String[] LIST_COLUMNS = { "Cod", "Txt" };
	private static final String[] CLASS_COLUMNS = { "Class", "CntGrp", "CntArt", "CntVer", "Pgm", "TOg", "Ogg" };
	private static final String[] PROPERTY_COLUMNS = { "Name", "Value" };
	private static final String[] VARIABLE_COLUMNS = { "TpDato", "Ind", "Dir", "HowRead", "Name", "Txt", "TpVar",
			"WhenRead", "Value", "Threshold", "Ret", "DftVal", "Mode" };
	private static final String[] MESSAGE_COLUMNS = { "IO", "Name", "Txt", "Ogg", "DftVal" };
	private static final String[] EVENT_COLUMNS = { "Nr", "SubId", "Timestamp", "Provider", "Msg", "Fun" };

	private final HostSession session;

	FunResponder(HostSession session) {
		this.session = session;
	}

	static String unreadable(String entry) {
		return new XmlAnswer("").message("Richiesta non leggibile", entry.trim(), XmlAnswer.ERROR).toString();
	}

	private static String echo(String fun) {
		return new XmlAnswer("").message("Funzione non prevista dal sistema", fun, XmlAnswer.ERROR).toString();
	}

	String answer(String kind, String fun) {
		FunText text = new FunText(fun);
		if ("COM".equals(kind) && "COL".equalsIgnoreCase(text.part("C", 0)) && "CHG".equalsIgnoreCase(text.part("C", 1))) {
			return changeEnvironment(text);
		}
		if (!"FUN".equals(kind)) {
			return echo(fun);
		}
		String service = text.part("F", 1).toUpperCase();
		String function = text.part("F", 2).toUpperCase();
		if (A37_SERVICE.equals(service) && "LIS.GRU".equals(function)
				|| "LOA07_SE".equals(service) && "LIS.EXP".equals(function)) {
			return groupTree(text.part("1", 2));
		}
		if (A37_SERVICE.equals(service) && "MAT.TAG".equals(function)) {
			return tag(text, fun);
		}
		if (A37_SERVICE.equals(service) && "SND.MSG".equals(function)) {
			As400Host.recordEvent(fun);
			return new XmlAnswer("").message("Evento ricevuto", fun, XmlAnswer.INFO).toString();
		}
		if (EVENT_LIST_SERVICE.equals(service) && "SND.LIST".equals(function)) {
			return eventList();
		}
		String dir = System.getProperty(ANSWERS_DIR);
		java.nio.file.Path file = null == dir ? null : java.nio.file.Paths.get(dir, service + "." + function + ".xml");
		if (null != file && java.nio.file.Files.isRegularFile(file)) {
			try {
				return new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8);
			} catch (java.io.IOException e) {
				return new XmlAnswer("").message("Programma non leggibile", file.toString(), XmlAnswer.ERROR).toString();
			}
		}
		return echo(fun);
	}

	private String changeEnvironment(FunText text) {
		String user = text.part("1", 1);
		String environment = text.part("1", 2);
		session.setEnvironment(environment);
		return new XmlAnswer(environment)
				.message("Ambiente " + environment + " impostato", "Utente " + user + " ambiente " + environment,
						XmlAnswer.INFO)
				.toString();
	}

	private String groupTree(String provider) {
		XmlAnswer xml = new XmlAnswer(provider);
		for (Element group : A37Configuration.groups()) {
			xml.node("V3", "LSE", group.getAttribute("Cod"), group.getAttribute("Txt"));
			for (Element sez : A37Configuration.children(group, "Sez")) {
				xml.node("SE", "", group.getAttribute("Cod") + "." + sez.getAttribute("Cod"), sez.getAttribute("Txt"))
						.endNode();
			}
			xml.endNode();
		}
		return xml.toString();
	}

	private String tag(FunText text, String fun) {
		String tag = text.parameter("Tag").replaceFirst("^::", "");
		String id = text.part("1", 2);
		switch (tag) {
		case "SEZ":
			return table(tag, LIST_COLUMNS, A37Configuration.rowsOf(id, "Group", "Sez"));
		case "SUB":
			return table(tag, LIST_COLUMNS, A37Configuration.rowsOf(id, "Sez", "Sub"));
		case "A37.CLSSEZ":
			Element sez = A37Configuration.find(id);
			List<Map<String, String>> rows = null != sez && "Sez".equals(sez.getNodeName())
					? Collections.singletonList(A37Configuration.fields(sez))
					: Collections.<Map<String, String>>emptyList();
			return table(tag, CLASS_COLUMNS, rows);
		case "A37.CNFSEZ":
			return table(tag, PROPERTY_COLUMNS, A37Configuration.rowsOf(id, "Sez", "Property"));
		case "A37.SUBVAR":
			return table(tag, VARIABLE_COLUMNS, A37Configuration.rowsOf(id, "Sub", "Var"));
		case "A37.MSGVAR":
			return table(tag, MESSAGE_COLUMNS, A37Configuration.rowsOf(id, "Sub", "Msg"));
		default:
			return echo(fun);
		}
	}

	private static String table(String title, String[] columns, List<Map<String, String>> rows) {
		return new XmlAnswer(title).table(columns, rows).toString();
	}

	private static String eventList() {
		List<Map<String, String>> rows = new ArrayList<>();
		List<String> events = As400Host.getRecordedEvents();
		for (int i = 0; i < events.size(); i++) {
			FunText event = new FunText(events.get(i));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("Nr", String.valueOf(i + 1));
			row.put("SubId", event.part("1", 2));
			row.put("Timestamp", event.part("4", 2));
			row.put("Provider", event.part("5", 2));
			row.put("Msg", event.section("INPUT"));
			row.put("Fun", events.get(i));
			rows.add(row);
		}
		return table("SND.LIST", EVENT_COLUMNS, rows);
	}

}
