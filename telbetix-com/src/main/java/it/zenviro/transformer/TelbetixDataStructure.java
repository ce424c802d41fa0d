/*
 * Describes the common view of a structure built from a response: its function, setup, variables,
 * popup, actions and messages. Only messages have a getter with no matching setter, so each
 * implementation decides how they are filled.
 */
package it.zenviro.transformer;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;

import java.io.Serializable;
import java.util.List;

/**
 * Struttura dati ottenuta dalla risposta XML di una FUN (tabella, albero, form, ...)
 */
public interface TelbetixDataStructure extends Serializable {

	List<TelbeTixMessage> getMessages();

	void setFun(String f);

	String getFun();

	Setup getSetup();

	void setSetup(Setup s);

	TelbetixVariables getVariables();

	void setVariables(TelbetixVariables variables);

	UIPopup getUIPopup();

	void setUIPopup(UIPopup p);

	void setActions(List<Action> actions);

	List<Action> getActions();
}
