/*
 * Stand-in for the IBM i (AS400) host / jt400 (com.ibm.as400.access), not IBM code:
 * only the members the project calls. Build with -Pjt400 for the real jt400.
 */
package com.ibm.as400.access;

/**
 * The integrated file system path of an object in a library:
 * <tt>/QSYS.LIB/LIB.LIB/OBJECT.TYPE</tt>.
 */
public class QSYSObjectPathName {

	private final String path;

	public QSYSObjectPathName(String library, String object, String type) {
		String lib = library.startsWith("*") ? "%" + library.substring(1) + "%" : library;
		this.path = "QSYS".equalsIgnoreCase(lib) ? "/QSYS.LIB/" + object + "." + type
				: "/QSYS.LIB/" + lib + ".LIB/" + object + "." + type;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the object name of an object path
	 */
	static String objectOf(String path) {
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return dot < 0 ? last : last.substring(0, dot);
	}

	/**
	 * @return the library of an object path (QSYS when none)
	 */
	static String libraryOf(String path) {
		String[] parts = path.split("/");
		for (String part : parts) {
			if (part.endsWith(".LIB") && !"QSYS.LIB".equals(part)) {
				return part.substring(0, part.length() - ".LIB".length());
			}
		}
		return "QSYS";
	}

}
