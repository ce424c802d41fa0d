/*
 * Represents one node of a tree read from a FUN reply. It builds on Swing's
 * DefaultMutableTreeNode, so parent and child links and traversal come from that class. The node's
 * TelbetixObject is stored as the user object, and getUserObject is narrowed to return it already
 * typed. Alongside the tree structure, each node carries its own columns, messages, FUN text,
 * service, debug info, setup, variables, popup and actions, all set independently for each node.
 */
package it.zenviro.transformer.tree;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Nodo di un albero della risposta di una FUN: il contenuto (user object) e' l'oggetto del nodo
 */
public class TelbetixTreeNode extends DefaultMutableTreeNode implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;

	/**
	 * An insertion-ordered, live map that callers fill directly.
	 */
	private final Map<String, Column> columnsMap = new LinkedHashMap<>();
	private List<TelbeTixMessage> messages = new ArrayList<>();
	private String fun;
	private String service;
	private String debugInfo;
	private Setup setup;
	private TelbetixVariables variables;
	private UIPopup uiPopup;
	/**
	 * Stays null until it is set, unlike messages, which starts as an empty list.
	 */
	private List<Action> actions;

	public TelbetixTreeNode() {
	}

	public TelbetixTreeNode(TelbetixObject content) {
		super(content);
	}

	/**
	 * Casts the stored user object. Anything other than a TelbetixObject set through the inherited
	 * setUserObject(Object) makes this throw ClassCastException; null content returns null.
	 */
	public TelbetixObject getContent() {
		return (TelbetixObject) super.getUserObject();
	}

	public void setContent(TelbetixObject content) {
		setUserObject(content);
	}

	/**
	 * The covariant return type lets callers get a TelbetixObject without a cast; the call goes
	 * through getContent and so shares its cast.
	 */
	@Override
	public TelbetixObject getUserObject() {
		return getContent();
	}

	/**
	 * Returns a new list on each call, in child order. Any child that is not a TelbetixTreeNode
	 * makes the cast throw ClassCastException. Adding to the returned list does not add children
	 * to the node.
	 */
	public List<TelbetixTreeNode> getChildren() {
		List<TelbetixTreeNode> list = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			TreeNode child = getChildAt(i);
			list.add((TelbetixTreeNode) child);
		}
		return list;
	}

	public Map<String, Column> getColumnsMap() {
		return columnsMap;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getDebugInfo() {
		return debugInfo;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}

	@Override
	public void setFun(String f) {
		this.fun = f;
	}

	@Override
	public String getFun() {
		return fun;
	}

	@Override
	public Setup getSetup() {
		return setup;
	}

	@Override
	public void setSetup(Setup s) {
		this.setup = s;
	}

	@Override
	public TelbetixVariables getVariables() {
		return variables;
	}

	@Override
	public void setVariables(TelbetixVariables variables) {
		this.variables = variables;
	}

	@Override
	public UIPopup getUIPopup() {
		return uiPopup;
	}

	@Override
	public void setUIPopup(UIPopup p) {
		this.uiPopup = p;
	}

	@Override
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	@Override
	public List<Action> getActions() {
		return actions;
	}
}
