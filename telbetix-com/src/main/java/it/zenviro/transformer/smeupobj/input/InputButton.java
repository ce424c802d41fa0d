/*
 * Holds the display settings of a button attached to an input: icon, image, tooltip, position,
 * link rendering, style and CSS class, plus an optional linked object and an action flag. Values
 * come from initFromBtnSetup, which parses an assignment string, from initIconFromTelbetixObject,
 * which derives the icon from the linked object, or from plain setters, and for the same field
 * whichever call runs last wins. isRenderizable combines the action flag with the linked object's
 * code to decide whether the button is shown.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Optional;

public class InputButton {

  /**
   * isRenderizable compares the linked object's code against this value, ignoring case.
   */
  public static final String UPDATE = "*UPDATE";
  public static final String INSERT = "*INSERT";
  public static final String DELETE = "*DELETE";

  private TelbetixObject telbetixObject;
  private String icon;
  private String image;
  /**
   * Stays false unless a setup string contains key B, so a button with no B assignment does not
   * render as a link.
   */
  private boolean renderLink;
  private String tooltip;
  private String position;
  private String cssClass;
  private boolean action;
  private String style;

  public void initFromBtnSetup(String btnSetup) {
    // A null or blank setup leaves every field as it was, and a key missing from the setup
    // likewise leaves its field untouched.
    if (btnSetup == null || btnSetup.trim().isEmpty()) {
      return;
    }
    AssignmentList st = AssigmentExecutor.compile(btnSetup);
    Optional.ofNullable(st.getAssignment("I")).ifPresent(va -> this.icon = va.getVariableValue().getValue());
    Optional.ofNullable(st.getAssignment("M")).ifPresent(va -> this.image = va.getVariableValue().getValue());
    Optional.ofNullable(st.getAssignment("H")).ifPresent(va -> this.tooltip = va.getVariableValue().getValue());
    Optional.ofNullable(st.getAssignment("P")).ifPresent(va -> this.position = va.getVariableValue().getValue());
    // "B" set to "Yes" disables the link rendering
    Optional.ofNullable(st.getAssignment("B")).ifPresent(va -> this.renderLink = !"Yes".equalsIgnoreCase(va.getVariableValue().getValue()));
    Optional.ofNullable(st.getAssignment("S")).ifPresent(va -> this.style = va.getVariableValue().getValue());
  }
  
  public boolean hasPosition() {
    return position != null && !position.isEmpty();
  }
  
  public void initIconFromTelbetixObject() {
    // Needs a linked object set first; an icon taken from the object replaces any icon read from
    // the setup string.
    if (telbetixObject.getI() == null || getTelbetixObject().getI().isEmpty()) {
      this.icon = telbetixObject.getCanonicalForm();
    } else {
      this.icon = getTelbetixObject().getI();
    }
  }

  public boolean isRenderizable() {
    // The button is hidden only when it is an action and the object's code is *UPDATE; a missing
    // object keeps it visible.
    if (action && telbetixObject != null) {
      return !UPDATE.equalsIgnoreCase(telbetixObject.getCodice());
    }
    return true;
  }

  public String getIcon() {
    return icon;
  }

  public String getImage() {
    return image;
  }

  public String getTooltip() {
    return tooltip;
  }

  public String getPosition() {
    return position;
  }
  
  public boolean isRenderLink() {
    return renderLink;
  }

  public TelbetixObject getTelbetixObject() {
    return telbetixObject;
  }

  public void setTelbetixObject(TelbetixObject telbetixObject) {
    this.telbetixObject = telbetixObject;
  }

  public String getCssClass() {
    return cssClass;
  }

  public void setCssClass(String cssClass) {
    this.cssClass = cssClass;
  }

  public boolean isAction() {
    return action;
  }

  public void setAction(boolean action) {
    this.action = action;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

}
