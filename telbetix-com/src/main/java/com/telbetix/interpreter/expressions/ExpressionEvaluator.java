package com.telbetix.interpreter.expressions;

import com.telbetix.interpreter.VariableContext;

/**
 * Sostituisce le variabili [nome] (anche [nome:inizio:lunghezza]) con il loro valore
 * nel context e nei suoi parent; una variabile non trovata vale "".
 * Le parentesi annidate si risolvono dalla piu' interna: il chiamante rivaluta
 * finche' restano "[".
 */
public class ExpressionEvaluator {

	public String evaluateExpression(String expression, VariableContext context) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < expression.length()) {
			int open = expression.indexOf('[', i);
			if (open < 0) {
				out.append(expression.substring(i));
				break;
			}
			int close = expression.indexOf(']', open);
			if (close < 0) {
				// "[" senza chiusura: si scarta
				out.append(expression, i, open).append(expression.substring(open + 1));
				break;
			}
			// The innermost "[" before this "]" is resolved first. With y=1, "a[x[y]]" gives
			// "a[x1]", and the next pass resolves that.
			int inner = expression.lastIndexOf('[', close);
			out.append(expression, i, inner);
			String value = context.findValue(expression.substring(inner + 1, close));
			out.append(value == null ? "" : value);
			i = close + 1;
		}
		return out.toString();
	}
}
