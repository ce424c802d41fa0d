/*
 * Checks that FUNParser splits FUN and command strings into their sections, and that toString
 * rebuilds the text, including after a section is changed.
 */
package com.telbetix.telbetix.connector.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FUNParserTest {

	@Test
	public void parsesEachSection() {
		// F names program, service and function, P the parameters, SS the setup, and INPUT the
		// free text with its nested brackets.
		String text = "F(EXB;LOA37_SE;SND.MSG) 1(SE;SUB.A37;A1.S01.01) 2(;;) 3(I3;1;x) P(Tag(::SEZ) Lim(5))"
				+ " SS(CGr(EXB)) INPUT(MSG(Targa(AB123CD) Note(_$_STXT_$_a) b(_$_ETXT_$_)))";
		FUN fun = new FUNParser().parse(text);
		// A text starting with F( is a FUN message, while one starting with C( is COM.
		assertEquals("FUN", fun.getMessaggio());
		assertEquals("EXB", fun.getProgramma());
		assertEquals("LOA37_SE", fun.getService());
		assertEquals("SND.MSG", fun.getFunction());
		assertEquals("Tag(::SEZ) Lim(5)", fun.getParametro());
		assertEquals("CGr(EXB)", fun.getSetupSetup());
		// The rebuilt text must match the input character for character.
		assertEquals(text, fun.toString());
	}

	@Test
	public void commandsMissingSectionsAndChanges() {
		FUN command = new FUNParser().parse("C(COL;CHG;) 1(IU;USR;ENV) INPUT(<Setup/>)");
		assertEquals("COM", command.getMessaggio());
		assertEquals("", command.getParametro());
		assertEquals("", command.getSetupSetup());
		command.setParametro("A(1)");
		// A P section set later is placed after section 1 and before INPUT.
		assertEquals("C(COL;CHG;) 1(IU;USR;ENV) P(A(1)) INPUT(<Setup/>)", command.toString());
		// An empty text still parses, but has no message type.
		assertNull(new FUNParser().parse("").getMessaggio());
	}

}
