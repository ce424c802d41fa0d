/*
 * Carries a single string payload and meets TelbetixDataStructure with stubs: every getter except
 * getData returns null, and every setter except setData ignores its argument.
 */
package it.zenviro.transformer;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;

import java.util.List;

public class RawData implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;
	private String data;
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	
	@Override
	public java.util.List<TelbeTixMessage> getMessages() {
		return null;
	}

	/**
	 * The value is dropped, so a later getFun still returns null; the same holds for the setup,
	 * variables, popup and actions setters below.
	 */
	@Override
	public void setFun(String f) {
	}

	@Override
	public String getFun() {
		return null;
	}

	@Override
	public Setup getSetup() {
		return null;
	}

	@Override
	public void setSetup(Setup s) {
	}

	@Override
	public TelbetixVariables getVariables() {
		return null;
	}

	@Override
	public void setVariables(TelbetixVariables variables) {
		
	}

	@Override
	public UIPopup getUIPopup() {
		return null;
	}

	@Override
	public void setUIPopup(UIPopup p) {
		
	}

	@Override
	public void setActions(List<Action> actions) {
		
	}

	@Override
	public List<Action> getActions() {
		return null;
	}

}
