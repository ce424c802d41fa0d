package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.SyntaxException;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.interpreter.assignments.AssigmentExecutor;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Attributi dell'estensione (Ext) di un campo, scritta come assegnazioni: DependsOn(CAMPO) AcpLen(10).
 * Gli attributi di un componente grafico hanno il nome del componente davanti (Acp + Len).
 */
public class ExtensionsManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Parsed extensions are cached per instance. The cache grows with every distinct extension
	 * string and is never cleared.
	 */
	private final Map<String, Map<String, String>> parsed = new HashMap<>();

	/**
	 * Valore dell'attributo, "" se assente
	 */
	public static String getExtAttributeByName(String extension, String attribute) {
		String value = parse(extension).get(attribute);
		return value == null ? "" : value;
	}

	/**
	 * Valore dell'attributo del componente, con le variabili risolte nel context; null se assente
	 */
	public String getExtAttributeByName(VariableContext ctx, String extension, String comp, String attribute) {
		Map<String, String> attributes = parsed.get(extension);
		if (attributes == null) {
			attributes = parse(extension);
			// A null extension is not cached and is parsed again on each call.
			if (extension != null) {
				parsed.put(extension, attributes);
			}
		}
		// The key joins component and attribute, so comp Acp with attribute Len looks up AcpLen.
		String value = attributes.get(comp + attribute);
		if (value != null && ctx != null) {
			// Without a context, the raw value is returned unevaluated.
			value = ctx.evaluateExpression(value);
		}
		return value;
	}

	private static Map<String, String> parse(String extension) {
		if (extension == null || extension.trim().isEmpty()) {
			return Collections.emptyMap();
		}
		try {
			return AssigmentExecutor.compileAsNameValueMap(extension);
		} catch (SyntaxException e) {
			return Collections.emptyMap();
		}
	}
}
