/*
 * Lists component type codes and links each one to the data structure type expected for it,
 * captured as a CDI TypeLiteral. Callers find a type from a FUN string in one of two ways: they
 * parse the string and read its programma, or they read its CGr setup variable. Both ways end in
 * the same name lookup, which returns null for a missing or unrecognised code.
 */
package it.zenviro.transformer;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.transformer.fbk.FBKData;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import javax.enterprise.util.TypeLiteral;

public enum FunComponentType {

	/**
	 * Each anonymous TypeLiteral subclass keeps its generic argument at runtime, which is how the
	 * target class survives erasure.
	 */
	EXD("EXD", new TypeLiteral<UnknownDataStructure>() {}),
	TRE("TRE", new TypeLiteral<TelbetixTreeNode>() {}),
	ACC("ACC", new TypeLiteral<TelbetixTreeNode>() {}),
	EXB("EXB", new TypeLiteral<TelbetixTable>() {}),
	PGB("PGB", new TypeLiteral<TelbetixTable>() {}),
	BTN("BTN", new TypeLiteral<TelbetixTreeNode>() {}),
	LAB("LAB", new TypeLiteral<TelbetixTreeNode>() {}),
	CHA("CHA", new TypeLiteral<TelbetixTable>() {}),
	IMG("IMG", new TypeLiteral<UnknownDataStructure>() {}),
	IML("IML", new TypeLiteral<TelbetixTreeNode>() {}),
	GEO("GEO", new TypeLiteral<TelbetixTable>() {}),
	DYN("DYN", new TypeLiteral<UnknownDataStructure>() {}),
	INP("INP", new TypeLiteral<InputPanelResponse>() {}),
	HTM("HTM", new TypeLiteral<UnknownDataStructure>() {}),
	UNK("UNK", new TypeLiteral<UnknownDataStructure>() {}),
	/**
	 * WUP is the only constant without a data structure, so getDataStructure returns null for it
	 * and callers must allow for that.
	 */
	WUP("WUP", null),
	FBK("FBK", new TypeLiteral<UnknownDataStructure>() {}),
	ACT("ACT", new TypeLiteral<UnknownDataStructure>() {}),
	INT("INT", new TypeLiteral<FBKData>() {}),
	CAL("CAL", new TypeLiteral<TelbetixTable>() {}),
	SPL("SPL", new TypeLiteral<TelbetixTreeNode>() {}),
	BOX("BOX", new TypeLiteral<TelbetixTable>() {}),
	GAU("GAU", new TypeLiteral<UnknownDataStructure>() {}),
	SEM("SEM", new TypeLiteral<UnknownDataStructure>() {}),
	G53("G53", new TypeLiteral<UnknownDataStructure>() {}),
	IMD("IMD", new TypeLiteral<UnknownDataStructure>() {}),
	OPN("OPN", new TypeLiteral<UnknownDataStructure>() {}),
	EXC("EXC", new TypeLiteral<UnknownDataStructure>() {}),
	REP("REP", new TypeLiteral<UnknownDataStructure>() {}),
	EXU("EXU", new TypeLiteral<TelbetixTable>() {}),
	PAY("PAY", new TypeLiteral<TelbetixTable>() {}),
	EMU("EMU", new TypeLiteral<TelbetixTable>() {}),
	FLU("FLU", new TypeLiteral<UnknownDataStructure>() {}),
	EDT("EDT", new TypeLiteral<UnknownDataStructure>() {}),
	SVF("SVF", new TypeLiteral<UnknownDataStructure>() {}),
	TML("TML", new TypeLiteral<TelbetixTable>() {}),
	FLD("FLD", new TypeLiteral<TelbetixTreeNode>() {}),
	OUT("OUT", new TypeLiteral<TelbetixTable>() {}),
	GNT("GNT", new TypeLiteral<TelbetixTable>() {}),
	MIN("MIN", new TypeLiteral<TelbetixTreeNode>() {}),
	TCL("TCL", new TypeLiteral<TelbetixTable>() {}),
	SHE("SHE", new TypeLiteral<TelbetixTable>() {}),
	IFL("IFL", new TypeLiteral<TelbetixTreeNode>() {}),
	OGN("OGN", new TypeLiteral<TelbetixTreeNode>() {}),
	HTR("HTR", new TypeLiteral<TelbetixTreeNode>() {}),
	PDF("PDF", new TypeLiteral<TelbetixTreeNode>() {}),
	CDE("CDE", new TypeLiteral<UnknownDataStructure>() {}),
	TMP("TMP", new TypeLiteral<TelbetixTreeNode>() {}),
	CAM("CAM", new TypeLiteral<UnknownDataStructure>() {}),
	JSO("JSO", new TypeLiteral<UnknownDataStructure>() {});


	private final TypeLiteral<?> dataStructure;
	/**
	 * The code string given to the constructor; for every constant it equals the constant's own
	 * name.
	 */
	private final String value;
	
	private FunComponentType(String value, TypeLiteral<?> dataStructure) {
		this.dataStructure = dataStructure;
		this.value = value;
	}
	
	public TypeLiteral<?> getDataStructure() {
		return dataStructure;
	}
	

	public String getValue() {
		return value;
	}

	/**
	 * Builds a new FUNParser on each call and parses the whole string; only the programma part
	 * decides the result.
	 */
	public static FunComponentType getFromProgrammaInFun(String fun) {
		FUNParser funParser = new FUNParser();
		FUN f = funParser.parse(fun);
		return getFunComponentTypeFromString(f.getProgramma());
	}

	/**
	 * Reads the CGr setup variable from the FUN string instead of parsing the string; the lookup
	 * below turns a null variable value into a null result.
	 */
	public static FunComponentType getFromCGrInFun(String fun) {
		String cgr = AssigmentExecutor.getSetupSetupVarValue(fun, "CGr");
		return getFunComponentTypeFromString(cgr);
	}

	/**
	 * Null input returns before valueOf is reached, because valueOf would throw
	 * NullPointerException rather than IllegalArgumentException.
	 */
	private static FunComponentType getFunComponentTypeFromString(String funComponentTypeString) {
		FunComponentType funComponentType = null;
		if (funComponentTypeString == null) {
			return null;
		}
		try {
			// valueOf matches the constant name exactly and is case-sensitive: TRE gives TRE,
			// while tre, or TRE followed by a space, throws and ends as null.
			funComponentType = FunComponentType.valueOf(funComponentTypeString);
		} catch (IllegalArgumentException e) {
			// not a known component type: null is returned
		}
		return funComponentType;
	}
}
