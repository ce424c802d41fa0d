/*
 * Parses text of the form name(value) name(value) into an AssignmentList, then either runs it
 * against a VariableContext or writes it back into a field of a FUN string. compile scans one
 * character at a time and tracks bracket depth, so a value may hold balanced parentheses, and it
 * hands each finished chunk to variableAssignment. The FUN helpers parse the FUN, compile one
 * field, update or append a variable, and format the field back.
 */
package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.SyntaxException;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.util.HashMap;
import java.util.Map;

public class AssigmentExecutor {

	/**
	 * Blank input gives an empty list. Null, a stray ')' outside a value, input that yields no
	 * assignment, or text after the last ')' (as in "A(1) B") throws SyntaxException.
	 */
	public static AssignmentList compile(String expr) {
		AssignmentList list = new AssignmentList();
		if (expr == null) {
			throw new SyntaxException("Unparsable String: " + expr);
		}
		if (expr.trim().isEmpty()) {
			return list;
		}

		long openRoundBrackets = expr.chars().filter(ch -> ch == '(').count();
		long closeRoundBrackets = expr.chars().filter(ch -> ch == ')').count();
		// The text is rewritten by normalizeVars only when both bracket kinds appear and their
		// counts differ.
		if (openRoundBrackets > 0 && closeRoundBrackets > 0 && openRoundBrackets != closeRoundBrackets) {
			expr = normalizeVars(expr);
		}
		boolean inValue = false;
		int pCount = 0;
		String statement = "";
		for (int i = 0; i < expr.length(); ++i) {
			char c = expr.charAt(i);
			if (c == '(') {
				if (inValue) {
					pCount++;
				}
				inValue = true;
				statement += c;
			} else if (c == ')') {
				// For "B(x (y))" the inner '(' raises pCount to 1, the next ')' lowers it to 0,
				// and the last ')' ends the chunk.
				if (inValue && pCount > 0) {
					pCount--;
					statement += c;
				} else if (inValue) {
					inValue = false;
					statement += c;
					list.addAssignment(variableAssignment(statement)); // end of an assignment
					statement = "";
				} else {
					throw new SyntaxException("\"(\" expected at " + expr + "(" + i + ")");
				}
			} else if (c == ' ') {
				// spaces are kept only inside a value
				if (inValue) {
					// Outside a value spaces are dropped, so "my var(1)" yields the name "myvar".
					statement += c;
				}
			} else {
				statement += c;
			}
		}
		if (list.getAssignments() == null || list.getAssignments().isEmpty() || !statement.isEmpty()) {
			throw new SyntaxException("\"Error validating variables in expression" + expr
					+ ": (\" or \")\" expected. Syntax is not valid. Valid syntax is var(val) ");
		}
		return list;
	}

	/**
	 * A repeated name keeps its last value.
	 */
	public static Map<String, String> compileAsNameValueMap(String expression) {
		Map<String, String> result = new HashMap<>();
		AssignmentList assignments = compile(expression);
		for (VariableAssignment va : assignments.getAssignments()) {
			result.put(va.getVariableName().getValue(), va.getVariableValue().getValue());
		}
		return result;
	}

	public static void executeAssigment(String expr, VariableContext context) {
		// The marker may appear anywhere in the text. When it is present the context is emptied
		// and no other assignment in the text is parsed or run.
		if (expr.contains("*Clear()")) {
			context.getVariables().clear();
		} else {
			compile(expr).execute(context);
		}
	}

	private static VariableAssignment variableAssignment(String expr) {
		VariableAssignment ass = new VariableAssignment();
		// The name is the text before the first '(' and the value is the text up to the last ')',
		// so inner brackets stay in the value. Escape sequences such as "*}*" are then turned back
		// into brackets.
		int aperta = expr.indexOf('(');
		int chiusa = expr.lastIndexOf(')');
		if (aperta == -1 || chiusa == -1) {
			throw new SyntaxException("\"(\" or \")\" expected in " + expr);
		}
		String vname = expr.substring(0, aperta);
		if (vname.isEmpty()) {
			throw new SyntaxException("variable name expected in " + expr);
		}
		ass.setVariableName(new VariableName(vname));
		String vvalue = expr.substring(aperta + 1, chiusa);
		vvalue = vvalue.replace("*{*", "(").replace("*}*", ")");
		vvalue = vvalue.replace("*{{*", "[").replace("*}}*", "]");
		ass.setVariableValue(new VariableValue(vvalue));
		return ass;
	}

	/** Add a variable and its value to setupSetup field string of provided FUN **/
	public static String addToSetupSetup(String f, String var, String value) {
		FUN parsedFun = new FUNParser().parse(f);
		AssignmentList al = compile(parsedFun.getSetupSetup());
		addToAssignmentList(al, var, value);
		parsedFun.setSetupSetup(al.format());
		return parsedFun.toString();
	}

	/** Add a variable and its value to parameter field string of provided FUN **/
	public static String addToParametro(String f, String var, String value) {
		FUN parsedFun = new FUNParser().parse(f);
		AssignmentList al = compile(parsedFun.getParametro());
		addToAssignmentList(al, var, value);
		parsedFun.setParametro(al.format());
		return parsedFun.toString();
	}

	/** Add variable and value to provided list **/
	private static void addToAssignmentList(AssignmentList al, String var, String value) {
		// Only the first entry with that name is updated. A name not already present is appended
		// at the end.
		VariableAssignment va = al.getAssignment(var);
		if (null == va) {
			va = new VariableAssignment();
			va.setVariableName(new VariableName(var));
			al.addAssignment(va);
		}
		va.setVariableValue(new VariableValue(value));
	}

	/** Check if SETUPSETUP field in provided FUN has named variable compiled */
	public static boolean setupSetupContains(String f, String var) {
		String setupVarValue = getSetupSetupVarValue(f, var);
		// A variable whose value is empty counts as absent.
		return setupVarValue != null && !setupVarValue.isEmpty();
	}

	/** Return value of named var from SETUPSETUP field in provided FUN */
	public static String getSetupSetupVarValue(String f, String var) {
		FUN parsedFun = new FUNParser().parse(f);
		AssignmentList al = compile(parsedFun.getSetupSetup());
		VariableAssignment va = al.getAssignment(var);
		return (va == null || va.getVariableValue() == null) ? null : va.getVariableValue().getValue();
	}

	/**
	 * Splits everything after the first '(' at each ')' followed by whitespace. In each piece it
	 * escapes any other ')' as "*}*" and ']' as "*}}*", so "a)b" inside a value becomes "a*}*b"
	 * and no longer ends the value.
	 */
	private static String normalizeVars(String exprToNormalize) {
		String regexp = "\\)\\s+";
		String exprNormalized = "";
		String exprInitVar = exprToNormalize.substring(0, exprToNormalize.indexOf("(") + 1);
		String exprToSplit = exprToNormalize.substring(exprToNormalize.indexOf("(") + 1, exprToNormalize.length() - 1) + " ";
		String values[] = exprToSplit.split(regexp);
		String varNames[] = new String[values.length];
		String varValue[] = new String[values.length];
		int i = 0;
		for (String value : values) {
			varNames[i] = value.substring(0, value.indexOf("(") + 1);
			varValue[i] = value.substring(value.indexOf("(") + 1);
			varValue[i] = varValue[i].replace(")", "*}*").replace("*{*", "(");
			varValue[i] = varValue[i].replace("]", "*}}*").replace("*{{*", "[");
			exprNormalized += varNames[i].trim() + varValue[i] + ") ";
			i++;
		}
		return exprInitVar.trim() + exprNormalized.trim() + ")";
	}
}
