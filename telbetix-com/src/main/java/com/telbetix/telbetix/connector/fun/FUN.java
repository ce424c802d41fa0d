package com.telbetix.telbetix.connector.fun;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A FUN: the request sent to a Telbetix system, made of sections
 * <tt>KEY(content)</tt>, e.g.
 * <tt>F(comp;service;function) 1(t;p;k) 2(...) 3(...) P(...) INPUT(...)</tt>.
 * <p>
 * The head section tells the kind of message: <tt>F</tt> a function
 * (<tt>FUN</tt>), <tt>C</tt> a command (<tt>COM</tt>).
 * Built by {@link FUNParser}; {@link #toString()} gives the FUN back.
 */
public class FUN {

	/**
	 * Section keys as written in the FUN text; matched case-sensitively.
	 */
	static final String FUN_SECTION = "F";
	static final String COM_SECTION = "C";
	static final String PARAMETER_SECTION = "P";
	static final String SETUP_SETUP_SECTION = "SS";
	static final String INPUT_SECTION = "INPUT";

	/** sections in the order they were written */
	private final Map<String, String> sections = new LinkedHashMap<>();

	void setSection(String key, String content) {
		// Setting an existing key keeps its place. A new key goes before INPUT: "F(a) INPUT(x)"
		// plus P(p) gives "F(a) P(p) INPUT(x)".
		if (!sections.containsKey(key) && sections.containsKey(INPUT_SECTION)) {
			// INPUT stays the last section
			String input = sections.remove(INPUT_SECTION);
			sections.put(key, content);
			sections.put(INPUT_SECTION, input);
		} else {
			sections.put(key, content);
		}
	}

	private String getSection(String key) {
		String content = sections.get(key);
		// A missing section reads as "".
		return null == content ? "" : content;
	}

	/**
	 * @return <tt>FUN</tt> for a function, <tt>COM</tt> for a command, null otherwise
	 */
	public String getMessaggio() {
		if (sections.containsKey(FUN_SECTION)) {
			return "FUN";
		}
		if (sections.containsKey(COM_SECTION)) {
			return "COM";
		}
		return null;
	}

	private String getHeadPart(int index) {
		// F wins when both F and C are present; with neither, every head part is "".
		String head = sections.containsKey(FUN_SECTION) ? sections.get(FUN_SECTION) : getSection(COM_SECTION);
		// A limit of 3 keeps further semicolons in the function: "EXB;DMSER_01;MAS.IST;X" gives
		// function "MAS.IST;X". Missing parts are "".
		String[] parts = head.split(";", 3);
		return index < parts.length ? parts[index] : "";
	}

	/**
	 * @return the component of the head section (e.g. EXB, TRE)
	 */
	public String getProgramma() {
		return getHeadPart(0);
	}

	/**
	 * @return the service of the head section
	 */
	public String getService() {
		return getHeadPart(1);
	}

	/**
	 * @return the function (method) of the head section
	 */
	public String getFunction() {
		return getHeadPart(2);
	}

	/**
	 * @return the content of P(...), "" if missing
	 */
	public String getParametro() {
		return getSection(PARAMETER_SECTION);
	}

	public void setParametro(String parametro) {
		setSection(PARAMETER_SECTION, parametro);
	}

	/**
	 * @return the content of SS(...), "" if missing
	 */
	public String getSetupSetup() {
		return getSection(SETUP_SETUP_SECTION);
	}

	public void setSetupSetup(String setupSetup) {
		setSection(SETUP_SETUP_SECTION, setupSetup);
	}

	@Override
	public String toString() {
		List<String> parts = new ArrayList<>();
		// Sections come out in map order, separated by one space, with contents written as stored.
		for (Map.Entry<String, String> section : sections.entrySet()) {
			parts.add(section.getKey() + "(" + section.getValue() + ")");
		}
		return String.join(" ", parts);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when the texts match, so the same sections in a different order are unequal.
		return obj instanceof FUN && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

}
