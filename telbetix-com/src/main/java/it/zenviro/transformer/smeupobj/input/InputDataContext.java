package it.zenviro.transformer.smeupobj.input;

/**
 * Contesto dei dati di un pannello di input: chiave dell'istanza (per gli id dei campi)
 * e se i campi si creano solo dalle colonne visibili. Se implementa anche VariableContext
 * le estensioni dei campi vi risolvono le variabili.
 */
public interface InputDataContext {

	String getKey();

	boolean showOnlyVisibleColumns();
}
