/*
 * Decides which object classes must have their descriptions masked and supplies a substitute text
 * for each object. A lazily built singleton loads the class types once through CLASSES_FUN,
 * registering each with an empty description list. maskedText fetches substitute descriptions for
 * a class the first time it needs them, caches them when any are found, and picks one from the
 * object code so the same code always gets the same text. The connection passed to getInstance is
 * used only on the call that creates the instance.
 */
package com.telbetix.masquerade;

import com.telbetix.telbetix.connector.Connection;

import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class MasqueratorHelper {

	/**
	 * Shared by all callers; getInstance is synchronized, so concurrent first calls still create
	 * only one instance.
	 */
	private static MasqueratorHelper masqueratorHelper = null;
	/**
	 * Keys come from the CLS column; an empty list means descriptions have not been fetched yet or
	 * none were found.
	 */
	private Map<TelbetixClass, List<String>> descriptionsMap;

	public static final String CLASSES_FUN = "F(EXB;DMSER_01;MAS.CLS)";
	/**
	 * MessageFormat replaces {0} with the canonical form of an object built from the class in
	 * getDescriptions.
	 */
	public static final String DESCRIPTIONS_FUN = "F(EXB;DMSER_01;MAS.IST) 1({0})";

	private MasqueratorHelper() {
	}

	public static synchronized MasqueratorHelper getInstance(Connection connection) {
		if (null == masqueratorHelper) {
			masqueratorHelper = create(connection);
		}
		return masqueratorHelper;
	}

	private static MasqueratorHelper create(Connection connection) {

		MasqueratorHelper masqueratorHelper = new MasqueratorHelper();
		
		masqueratorHelper.init(connection);

		return masqueratorHelper;
	}

	private void init(Connection connection) {
		FUNToTelbetixTable toClasses = new FUNToTelbetixTable();

		toClasses.setConnection(connection);

		TelbetixTable classTable = toClasses.transform(CLASSES_FUN);

		descriptionsMap = new ConcurrentHashMap<TelbetixClass, List<String>>();

  		classTable.getColumnValues("CLS").forEach(value -> {
  			// Each key carries only the type code read from the row, so later lookups depend on
  			// how TelbetixClass equality treats such keys.
  			TelbetixClass telbetixClass = new TelbetixClass();
  			telbetixClass.setTipo(value.getCodice());
  			descriptionsMap.put(telbetixClass, new ArrayList<>());
		});

	}

	public boolean mustBeMasked(TelbetixClass telbetixClass) {
		return descriptionsMap.containsKey(telbetixClass);
	}

	public String maskedText(Connection connection, TelbetixObject telbetixObject) {

		TelbetixClass telbetixClass = telbetixObject.getTelbetixClass();

		// Callers should check mustBeMasked first: an unregistered class gives null here, and the
		// isEmpty call then fails.
		List<String> descriptions = descriptionsMap.get(telbetixObject.getTelbetixClass());
		if (descriptions.isEmpty()) {
			descriptions = getDescriptions(connection, telbetixClass);
			// An empty result is not stored, so the query is repeated on each later call for that
			// class until it returns descriptions.
			if (!descriptions.isEmpty()) {
				descriptionsMap.put(telbetixClass, descriptions);
			}
		}

		return getDescription(descriptions, telbetixObject);
	}

	private String getDescription(List<String> descriptions, TelbetixObject telbetixObject) {
		String text;
		if (descriptions.isEmpty()) {
			text = "Fake description not found for class: (" + telbetixObject.getTelbetixClass().getCanonicalForm() + ")";
		} else {
			// the object code always maps to the same fake description
			int index = (new BigInteger(telbetixObject.getCodice().getBytes())).mod(new BigInteger(String.valueOf(descriptions.size()))).intValue();
			text = descriptions.get(index);
		}
		return text;
	}

	private List<String> getDescriptions(Connection connection, TelbetixClass telbetixClass) {
		FUNToTelbetixTable funToTelbetixTable = new FUNToTelbetixTable();

		funToTelbetixTable.setConnection(connection);

		TelbetixObject telbetixObject = new TelbetixObject("OG;;" + telbetixClass.getTipo() + telbetixClass.getParametro());

		MessageFormat messageFormat = new MessageFormat(DESCRIPTIONS_FUN);
		String funCode = messageFormat.format(new Object[] {telbetixObject.getCanonicalForm()});

		TelbetixTable descriptionTable = funToTelbetixTable.transform(funCode);

		// Each DESMAS cell's code becomes one candidate, kept in row order so that the index
		// chosen in getDescription maps to the same text each time.
		return descriptionTable.getColumnValues("DESMAS").stream().map(value -> value.getCodice())
				.collect(Collectors.toList());
	}

}
