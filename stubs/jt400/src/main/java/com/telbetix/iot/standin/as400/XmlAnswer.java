/*
 * Stand-in for the IBM i (AS400) host: the xml answers of the simulated host
 * (see As400Host), not IBM code. Shape: tables as
 * Griglia/Colonna + Righe/Riga Fld="a|b", trees as nested Oggetto, Messaggi/Messaggio.
 */
package com.telbetix.iot.standin.as400;

import java.util.List;
import java.util.Map;

/**
 * Builds an xml answer, one element a line.
 */
final class XmlAnswer {

	static final String INFO = "10";
	static final String ERROR = "50";

	private final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

	XmlAnswer(String title) {
		xml.append("<UiTelbetix Testo=\"").append(escape(title)).append("\">\n");
	}

	static String escape(String value) {
		StringBuilder escaped = new StringBuilder();
		for (char c : (null == value ? "" : value).toCharArray()) {
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\n':
				escaped.append("&#10;");
				break;
			case '\r':
				escaped.append("&#13;");
				break;
			case '\t':
				escaped.append("&#9;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * A table: the columns, then a row of cells for each map (missing cells are "").
	 */
	XmlAnswer table(String[] columns, List<Map<String, String>> rows) {
		xml.append("<Griglia>\n");
		for (String column : columns) {
			xml.append("<Colonna Cod=\"").append(escape(column)).append("\" Txt=\"").append(escape(column))
					.append("\" Tip=\"\" Lun=\"30\" IO=\"O\" Ogg=\"\"/>\n");
		}
		xml.append("</Griglia>\n<Righe>\n");
		for (Map<String, String> row : rows) {
			StringBuilder cells = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				String cell = row.get(columns[i]);
				cells.append(i > 0 ? "|" : "").append(null == cell ? "" : cell.replace("|", "%7C"));
			}
			xml.append("<Riga Fld=\"").append(escape(cells.toString())).append("\"/>\n");
		}
		xml.append("</Righe>\n");
		return this;
	}

	/**
	 * Opens a tree node (close it with {@link #endNode()}).
	 */
	XmlAnswer node(String tipo, String parametro, String codice, String testo) {
		xml.append("<Oggetto Tipo=\"").append(escape(tipo)).append("\" Parametro=\"").append(escape(parametro))
				.append("\" Codice=\"").append(escape(codice)).append("\" Testo=\"").append(escape(testo))
				.append("\">\n");
		return this;
	}

	XmlAnswer endNode() {
		xml.append("</Oggetto>\n");
		return this;
	}

	XmlAnswer message(String testo, String testoCompleto, String gravita) {
		xml.append("<Messaggi>\n<Messaggio Testo=\"").append(escape(testo)).append("\" TestoCompleto=\"")
				.append(escape(testoCompleto)).append("\" Gravita=\"").append(gravita)
				.append("\" Modo=\"INFO\"/>\n</Messaggi>\n");
		return this;
	}

	@Override
	public String toString() {
		return xml + "</UiTelbetix>";
	}

}
