package com.telbetix.iot.telbetix.adapter.xmlutils;

import java.util.Map;

/**
 * Plain XML answers of the JA functions: empty answer, key/value grid and message
 * (same shape as the grids of xmlDefaultGrid.vm: UiTelbetix, Griglia/Colonna, Righe/Riga Fld, Messaggi/Messaggio).
 */
public class XmlUtils {

	public static final String ENCODING = "UTF-8";

	/* Answer with no content */
	public String getXmlNull(String encoding) {
		return header(encoding) + "<UiTelbetix/>";
	}

	/* Grid of two columns, one row for each key and its value */
	public String getXmlGrid(String encoding, Map<String, String> values) {
		return getGrid(encoding, "", values);
	}

	/* Like getXmlGrid, the keys being subsections (objects V3 LSE) */
	public String getXmlGridSubV3LSE(String encoding, Map<String, String> values) {
		return getGrid(encoding, "V3LSE", values);
	}

	/* Answer made of one message: text, full text, gravity (10 info, 30 warning, 50 error) and mode */
	public String getXmlMessage(String encoding, String text, String fullText, String gravity, String mode) {
		return header(encoding) + "<UiTelbetix><Messaggi><Messaggio Testo=\"" + escape(text) + "\" TestoCompleto=\""
				+ escape(fullText) + "\" Gravita=\"" + escape(gravity) + "\" Modo=\"" + escape(mode)
				+ "\"/></Messaggi></UiTelbetix>";
	}

	private String getGrid(String encoding, String keyOgg, Map<String, String> values) {
		StringBuilder xml = new StringBuilder(header(encoding));
		xml.append("<UiTelbetix><Griglia>");
		// keyOgg goes into the attribute without escape, so only the two constants of the callers
		// ("" and "V3LSE") are passed here.
		xml.append("<Colonna Cod=\"Cod\" Txt=\"Code\" Lun=\"30\" IO=\"O\" Ogg=\"").append(keyOgg).append("\"/>");
		xml.append("<Colonna Cod=\"Val\" Txt=\"Value\" Lun=\"100\" IO=\"O\" Ogg=\"\"/>");
		xml.append("</Griglia><Righe>");
		for (Map.Entry<String, String> value : values.entrySet()) {
			// Key and value share one Fld attribute, joined by '|' in column order: Cod first,
			// then Val.
			xml.append("<Riga Fld=\"").append(escape(value.getKey())).append('|').append(escape(value.getValue()))
					.append("\"/>");
		}
		xml.append("</Righe></UiTelbetix>");
		return xml.toString();
	}

	private String header(String encoding) {
		// The encoding is only written into the declaration. The bytes the caller sends must match
		// it.
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n";
	}

	private String escape(String value) {
		if (value == null)
			return "";
		// "&" is replaced first. Otherwise the entities added after it would be escaped again: "<"
		// would become "&lt;" and then "&amp;lt;". A null value becomes an empty attribute.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
