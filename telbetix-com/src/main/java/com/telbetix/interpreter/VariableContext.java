package com.telbetix.interpreter;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.expressions.DynamicVariable;
import com.telbetix.interpreter.expressions.ExpressionEvaluator;

import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Interface di base per la gestione delle varibaili di un componente UI
 */
@XmlTransient
public interface VariableContext {

	/**
	 * Context Variabili questo livelli vede solo le variabili del componete
	 * contenente. La catena di ricerca è semplicemente: 1) Componente
	 * contenente, 2)application
	 */
	public static enum ContextType {
		WUP, // Wup e tutti i component del suo albero, esclusi WebService e altri
				// WUP.
		SCH, // Sch e componenti, esclsi WUP, del suo albero
		SEC, // Sec e componenti esclusi WUP, SCH, etc
		ROW, // Variabile del component, non riversate
		LOO; // Variabile ancorate al componet e riverse nei lookupo piunComponent

	}

	public static final Logger LOGGER = Logger.getLogger(VariableContext.class.getName());

	/**
	 * Ritorna il tipo del context
	 * 
	 * @return tipo del context
	 */
	public abstract ContextType getContextType();

	/**
	 * Ritorna la lista delle variabili
	 * 
	 * @return variables del context
	 */
	public abstract Map<String, String> getVariables();

	/**
	 * Ritorna il parent context
	 * 
	 * @return null or parent context
	 */
	public abstract VariableContext getParentVariableContext();

	/**
	 * Tutti i context della gerarchia
	 * 
	 * @return lista dei context, a partire da questo
	 */
	public abstract List<? extends VariableContext> getVariableContextAnchestors();

	default void put(String name, String value) {

		// The value *CLEAR deletes the variable instead of storing it, so an assignment X(*CLEAR)
		// removes X.
		if ("*CLEAR".equals(value)) {
			getVariables().remove(name);
		} else {
			getVariables().put(name, value);
		}
	}

	/**
	 * Ritorna il valore di una variabile. Ricerca la variabile nel context e poi
	 * nei parent
	 * 
	 * @param name
	 * @return
	 */
	default public String findValue(final String name) {

		// Try local
		String value = get(name);
		// Any non-null local value wins, even an empty string. Only null sends the search on to
		// the parent chain.
		if (null != value) {
			LOGGER.log(Level.FINEST, "I found variable ''{0}'' in {1}", new Object[] { name, toString() });
		} else {
			LOGGER.log(Level.FINEST, "Variable ''{0}'' not found in {1}. Tring parent", new Object[] { name, toString() });
			VariableContext parentContext = getParentVariableContext();
			if (null != parentContext) {
				value = getParentVariableContext().findValue(name);
			}
		}

		return value;
	}

	/**
	 * Ritorna il valore della variabile; con la forma nome:inizio[:lunghezza]
	 * ritorna la sottostringa indicata
	 * 
	 * @param name
	 * @return
	 */
	default public String get(final String name) {

		// A name such as X:2:3 reads X and cuts a substring from it. A null or empty value comes
		// back unchanged. With a name like X:, split yields one chunk, and a non-empty value gives
		// "".
		int i = name.indexOf(":");
		if (i != -1) {
			String[] splits = name.split(":");
			String value = getVariables().get(splits[0]);
			if (value != null && !"".equals(value)) {
				value = VariableContext.substringVariable(splits, value);
			}
			return value;
		} else {
			return getVariables().get(name);
		}
	}

	/**
	 * Ritorna la sottostringa del valore della variabile indicata dai parametri
	 * nome:inizio[:lunghezza]
	 * 
	 * @param chunks Parti del nome separate da :
	 * @param value Valore originario della variabile.
	 */
	public static String substringVariable(String[] chunks, String value) {

		String v = "";
		if (null != chunks && chunks.length > 1 && null != value && !"".equals(value)) {
			// Example with value ABCDEF: X:2:3 gives BCD, X:5:10 is clamped to EF, and X:0 gives
			// "". A non-numeric start or length throws NumberFormatException.
			int start = Integer.parseInt(chunks[1]) - 1; // offset parte da 1 in telbetix mentre da 0 in java
			if (start > -1) {
				int length = value.length() - start;
				if (chunks.length == 3) {
					length = Integer.parseInt(chunks[2]);
				}
				if (start + length > value.length()) {
					length = value.length() - start;
				}
				// A start past the end makes the length negative, for example ABC with X:10 gives
				// -7, so the result is "" and substring never throws.
				if (start <= start + length) { // solo con lunghezza non negativa
					v = value.substring(start, start + length);
				}
			}
		}
		return v;
	}

	default public int size() {
		return getVariables().size();
	}

	default public boolean isEmpty() {
		return getVariables().isEmpty();
	}

	default public boolean containsKey(Object k) {
		return getVariables().containsKey(k);
	}

	default public boolean containsValue(Object value) {
		return getVariables().containsValue(value);
	}

	default public String remove(Object k) {
		return getVariables().remove(k);
	}

	default public void putAll(Map<? extends String, ? extends String> m) {
		getVariables().putAll(m);
	}

	default public void putAllObjects(Map<? extends String, ? extends TelbetixObject> m) {
		m.forEach((k, v) -> {
			getVariables().put(k, v.getCodice());
		});
	}

	default public void clearVariables(Map<? extends String, ? extends Object> m) {
		m.forEach((k, v) -> {
			getVariables().remove(k);
		});
	}

	default public void clear() {
		getVariables().clear();
	}

	default public Set<String> keySet() {
		return getVariables().keySet();
	}

	default public Collection<String> values() {
		return getVariables().values();
	}

	default public Set<Map.Entry<String, String>> entrySet() {
		return getVariables().entrySet();
	}

	/**
	 * Lets callers use Map-style access. A key that is not a String throws ClassCastException.
	 */
	default public String get(Object k) {
		return get((String) k);
	}

	public static final String EQ = "EQ";
	public static final String NE = "NE";
	public static final String GE = "GE";
	public static final String AND = "AND";
	public static final String OR = "OR";

	/**
	 * Valuta condizione binaria Espressioni possibili: {ord-StaMerPre} EQ C
	 * {ord-StaMerPre} NE C {ord-StaMerPre} GE C
	 * @param s VAriabili già sostituita e stringa da valutare
	 * 
	 * @return boolean
	 */
	default public boolean evaluateString(final String s) {

		// TODO: da elaborare e gestire i parametri
		// TODO: in verità conta anche la priorità delle espressioni devo usare una pila
		if (s.contains(" " + VariableContext.EQ + " ")) {
			// Only the first operator found, in the order EQ, NE, GE, is tried. It must have
			// spaces around it, and the text must split into exactly two sides.
			String[] split = s.split(" EQ ");
			if (split.length == 2) {
				return split[0].equals(split[1]);
			}
		} else if (s.contains(" " + VariableContext.NE + " ")) {
			String[] split = s.split(" NE ");
			if (split.length == 2) {
				return !split[0].equals(split[1]);
			}
		} else if (s.contains(" " + VariableContext.GE + " ")) {
			String[] split = s.split(" GE ");
			if (split.length == 2) {
				// The comparison is on strings, so 10 GE 9 is false because "1" sorts before "9".
				return split[0].compareTo(split[1]) >= 0;
			}
		}
		// Text with no usable operator, or with the operator twice, counts as true.
		return true;
	}

	/**
	 * Cerca il context del tipo indicato partendo dalla più profonda e risalendo la gerarchia
	 * 
	 * @param contextType tipo cercato
	 */
	default public VariableContext findLastContainingType(ContextType contextType) {

		// The reversed list runs from the root down, so the match returned is the one nearest the
		// root. findFirstContainingType returns the nearest one instead.
		VariableContext vc = null;
		LOGGER.log(Level.FINEST, "Extracting first {0} up to {1}", new Object[] { contextType, toString() });

		List<? extends VariableContext> ancestors = getVariableContextAnchestors();

		// Back to near to high
		Collections.reverse(ancestors);
		for (VariableContext vctx : ancestors) {
			if (contextType.equals(vctx.getContextType())) {
				vc = vctx;
				break;
			}
		}

		// Covers implementations whose ancestor list leaves out this context.
		if (null == vc && contextType.equals(getContextType())) {
			vc = this;
		}

		return vc;
	}

	/**
	 * Valuta le espressioni {} contenute nella string input. Complesse regole di resolve
	 * 
	 * @param expression
	 * @return
	 */
	default public String evaluateExpression(String expression) {

		// A null or empty expression gives "", never null.
		String s = "";
		if (null != expression && !"".equals(expression)) {
			LOGGER.log(Level.FINE, "Evaluating expression ''{0}'' in context {1}={2}",
					new Object[] { expression, this.getClass(), getVariables() });
			s = new ExpressionEvaluator().evaluateExpression(expression, this);
			LOGGER.log(Level.FINE, "Evaluated Expression is ''{0}''", s);

			// Expression excedes
			if (s.indexOf("[") != -1) {
				// Evaluates again while the result still contains '['. Each pass must remove
				// brackets for the recursion to stop.
				s = evaluateExpression(s);
			}
		}

		return s;
	}

	/**
	 * Esegue assegmenti nel contesto indicato
	 * 
	 * @param var
	 */
	default public void executeAssignments(TelbetixVariables var) {

		// This context is both the one the expression is resolved in and the one written to.
		executeAssignments(this, var);
	}

	/**
	 * utilizza il resolutionContext per valutare le espressioni
	 * 
	 * @param resolutionContext
	 * @param expression
	 */
	default public void executeAssignments(VariableContext resolutionContext, String expression) {

		LOGGER.log(Level.FINE, "Executing assignment ''{1}'' in context {0} ", new Object[] { toString(), expression });

		if (null != expression) {
			LOGGER.log(Level.FINEST, "Context {0} was {1}", new Object[] { toString(), getVariables() });
			// The expression is resolved in resolutionContext, but the assignments are written
			// into this context. The typed executeXXXAssignments methods pass a value already
			// evaluated once, and it is evaluated again here.
			AssigmentExecutor.executeAssigment(resolutionContext.evaluateExpression(expression), this);
			LOGGER.log(Level.FINEST, "Context {0} is {1}", new Object[] { toString(), getVariables() });
		}
	}

	/**
	 * Verifica gli scope di tutte le espressioni
	 * 
	 * @param resolutionContext ROW or a dummy context with lookuponly
	 * @param var
	 */
	default public void executeAssignments(VariableContext resolutionContext, final TelbetixVariables var) {

		// Groups run in the order SCH, SEC, SSC, COM, LOO, so later groups see the values earlier
		// ones wrote. Null or empty groups are skipped.
		if (null != var.getSchExpressions() && !var.getSchExpressions().isEmpty()) {
			for (String expr : var.getSchExpressions()) {
				executeSCHAssignments(resolutionContext, expr);
			}
		}

		if (null != var.getSecExpressions() && !var.getSecExpressions().isEmpty()) {
			for (String expr : var.getSecExpressions()) {
				executeSECAssignments(resolutionContext, expr);
			}
		}

		if (null != var.getSscExpressions() && !var.getSscExpressions().isEmpty()) {
			for (String expr : var.getSscExpressions()) {
				executeSSCAssignments(resolutionContext, expr);
			}
		}

		if (null != var.getComExpressions() && !var.getComExpressions().isEmpty()) {
			for (String expr : var.getComExpressions()) {
				executeCOMAssignments(resolutionContext, expr);
			}
		}

		if (null != var.getLooExpressions() && !var.getLooExpressions().isEmpty()) {
			for (String expr : var.getLooExpressions()) {
				executeLOOAssignments(resolutionContext, expr);
			}
		}
	}

	default public void executeCOMAssignments(VariableContext resolutionContext, String comExpression) {

		String com = resolutionContext.evaluateExpression(comExpression);
		// COM goes to the nearest WUP at or above this context. With no WUP, the assignment is
		// dropped.
		VariableContext context = findFirstContainingType(ContextType.WUP);
		if (null != context) {
			context.executeAssignments(resolutionContext, com);
		}
	}

	default public void executeLOOAssignments(VariableContext resolutionContext, String looExpression) {

		String loo = resolutionContext.evaluateExpression(looExpression);
		// LOO goes to the nearest LOO at or above this context, and is dropped if there is none.
		VariableContext context = findFirstContainingType(ContextType.LOO);
		if (null != context) {
			context.executeAssignments(resolutionContext, loo);
		}

	}

	/**
	 * Trova il cantainer della variabile
	 * 
	 * @param resolutionContext
	 * @param schExpression
	 */
	default public void executeSCHAssignments(VariableContext resolutionContext, String schExpression) {

		String sch = resolutionContext.evaluateExpression(schExpression);
		// SCH uses the SCH nearest the root, while SSC uses the nearest SCH.
		VariableContext context = findLastContainingType(ContextType.SCH);
		if (null != context) {
			context.executeAssignments(resolutionContext, sch);
		}
	}

	/**
	 * Trova il cantainer della variabile
	 * 
	 * @param resolutionContext
	 * @param secExpression
	 */
	default public void executeSECAssignments(VariableContext resolutionContext, String secExpression) {

		String sec = resolutionContext.evaluateExpression(secExpression);
		// When this context is itself SCH, SEC assignments land here rather than in a SEC context.
		if (this.getContextType() == ContextType.SCH) {
			// tranquillo non fa itterazioni
			executeAssignments(resolutionContext, sec);
		} else {
			VariableContext context = findFirstContainingType(ContextType.SEC);
			if (null != context) {
				context.executeAssignments(resolutionContext, sec);
			}
		}

	}

	/**
	 * Trova il cantainer della variabile
	 * 
	 * @param resolutionContext
	 * @param sscExpression
	 */
	default public void executeSSCAssignments(VariableContext resolutionContext, String sscExpression) {

		String ssc = resolutionContext.evaluateExpression(sscExpression);
		// Nearest SCH at or above this context, unlike executeSCHAssignments.
		VariableContext context = findFirstContainingType(ContextType.SCH);
		if (null != context) {
			context.executeAssignments(resolutionContext, ssc);
		}
	}

	/**
	 * Salita ricorsiva dei parent per trovare il context di determinato tipo
	 * 
	 * @param contextType type
	 * @return VariableContext or null
	 */
	default public VariableContext findFirstContainingType(ContextType contextType) {
		VariableContext vc = null;

		LOGGER.log(Level.FINEST, "Extracting first {0} up to {1}", new Object[] { contextType, toString() });

		// This context is checked before its parents. The result is null when no context up to the
		// root has the type.
		if (contextType.equals(getContextType())) {
			LOGGER.log(Level.FINEST, "Context {0} found", toString());

			vc = this;
		} else {
			// Recursive
			VariableContext parentContext = getParentVariableContext();
			if (null != parentContext) {
				vc = parentContext.findFirstContainingType(contextType);
			}
		}

		return vc;
	}

	/**
	 * TODO: la funzione attualmente tratta in modo esclusivo AND o OR, mentre se
	 * trova una combinazione (('1' EQ '1') AND (('2' NE '2') OR ('3' EQ '4'))) la
	 * valutazione complessiva non è corretta
	 * 
	 * @param expression Espressione di validazione
	 * @return true or false
	 */
	default public boolean validateExpression(final String expression) {

		// Anything null, blank or not wrapped in braces is false.
		if (null == expression || expression.trim().isEmpty()) {
			return false;
		}
		if (!expression.startsWith("{") || !expression.endsWith("}")) {
			return false;
		}

		// Spaces are collapsed and the text uppercased, so {a EQ A} becomes A EQ A and is true.
		String s = expression.substring(1, expression.length() - 1).trim().replaceAll(" +", " ").toUpperCase();
		List<String> split = new ArrayList<>();
		boolean ris = false;
		// Top-level parenthesised groups become operands, and the text between them becomes an
		// operator entry. Nested brackets stay inside their group. Example: {(A EQ A) AND (B NE
		// B)} splits into A EQ A, AND, B NE B.
		if (s.startsWith("(") && s.endsWith(")")) {
			int bracketDepth = 0;
			String varString = "";
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '(') {
					if (bracketDepth != 0) {
						varString += c;
					} else if (bracketDepth == 0 && !"".equals(varString)) {
						split.add(varString);
						varString = "";
					}
					bracketDepth++;
				} else if (c == ')') {
					bracketDepth--;
					if (bracketDepth != 0) {
						varString += c;
					} else {
						split.add(varString);
						varString = "";
					}
				} else {
					varString += c;
				}
			}

			// Operands are combined left to right with the operator seen last, with no precedence.
			// An operand before any operator just sets the result.
			String lastOperator = null;
			for (String ss : split) {

				if (ss.trim().isEmpty()) {
					continue;
				}
				if (ss.trim().equals(VariableContext.AND)) {
					lastOperator = VariableContext.AND;
					continue;
				}
				if (ss.trim().equals(VariableContext.OR)) {
					lastOperator = VariableContext.OR;
					continue;
				}

				if (lastOperator == null) {
					ris = evaluateString(ss);
				} else if (lastOperator.equals(VariableContext.AND)) {
					ris = ris && evaluateString(ss);
				} else {
					ris = ris || evaluateString(ss);
				}
			}
		} else {
			// Without outer brackets, the whole text is one comparison.
			ris = evaluateString(s);
		}

		return ris;

	}

	/**
	 * Controlla se l'espressione è una variabile dinamica
	 * 
	 * @param expression Espressione da controllare
	 * @return true or false
	 */
	default public boolean isDynamicVariable(final String expression) {

		// A name matches when it equals a key, or when it contains ':' and starts with a key. So
		// IMG:a.png and *NOW both match. A null expression throws NullPointerException.
		return Arrays.asList(DynamicVariable.values()).stream()
				.filter(v -> (expression.contains(":") && expression.startsWith(v.getKey())) || v.getKey().equals(expression)).findFirst()
				.isPresent();
	}

}
