/*
 * Exercises the interpreter. Assignment strings are evaluated in a row context that falls back on
 * its LOO parent, and the variables of a FUN answer are written into the scope they name. It also
 * covers conditions whose operands contain operator letters, a dynamic variable lookup running on
 * another thread, and the syntax error raised for an assignment without brackets.
 */
package com.telbetix.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.expressions.DynamicVariable;

import it.zenviro.loocup.connector.reader.VariablesEventReader;
import it.zenviro.setup.TelbetixVariables;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;

import org.junit.Test;

public class InterpreterTest {

	@Test
	public void assignmentsAreEvaluatedInTheRowAndWrittenInTheirScope() throws Exception {
		LooVarContext loo = new LooVarContext();
		loo.put("ART", "A0123");
		RowVariableContext row = new RowVariableContext();
		row.setParentVariableContext(loo);

		// Each name(value) pair is evaluated in the row. [ART] is found in the parent as A0123,
		// *{* and *}* turn back into round brackets, and [ART:2:3] takes 3 characters from
		// position 2 of A0123, giving 012.
		row.executeAssignments(row, "COD([ART]) DES(Articolo *{*nuovo*}*) PART([ART:2:3])");
		assertEquals("A0123", row.get("COD"));
		assertEquals("Articolo (nuovo)", row.get("DES"));
		assertEquals("012", row.get("PART"));

		// variables of a FUN answer, LOO scope: evaluated in the row, written in the LOO context
		VariablesEventReader reader = new VariablesEventReader(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(
				"<UiTelbetix><Variables><Variable Cod=\"LAST\" Value=\"[COD] (ok)\" Scope=\"LOO\"/></Variables></UiTelbetix>")));
		// The reader must be drained so that it has collected the Variables element before
		// getSetupVariables is called.
		while (reader.hasNext()) {
			reader.nextEvent();
		}
		TelbetixVariables variables = reader.getSetupVariables();
		row.executeAssignments(variables);
		// [COD] was resolved in the row to A0123, and Scope LOO sends the result to the parent
		// context, so the row's own variables never get LAST.
		assertEquals("A0123 (ok)", loo.get("LAST"));
		assertEquals(null, row.getVariables().get("LAST"));
	}

	@Test
	public void aConditionComparesItsOperandsWhateverLettersTheyHold() {
		LooVarContext ctx = new LooVarContext();
		// SEQ contains EQ and NEW contains NE, so operands must not be split on those letters. SEQ
		// NE SEQ is false because the operands are equal, and NEW GE OLD is false because N sorts
		// before O.
		assertFalse(ctx.validateExpression("{SEQ NE SEQ}"));
		assertFalse(ctx.validateExpression("{NEW GE OLD}"));
	}

	@Test
	public void aPrefixedDynamicVariableKeepsTheKeyOfItsOwnLookup() throws Exception {
		DynamicVariable img = DynamicVariable.getByKey("IMG:logo");
		// The lookup on the other thread must not change the key that img already holds.
		Thread other = new Thread(() -> DynamicVariable.getByKey("IMG:banner"));
		other.start();
		other.join();
		assertEquals("IMG:logo", img.getValue());
	}

	@Test(expected = SyntaxException.class)
	public void anAssignmentWithoutBracketsIsASyntaxError() {
		AssigmentExecutor.executeAssigment("COD A01", new LooVarContext());
	}
}
