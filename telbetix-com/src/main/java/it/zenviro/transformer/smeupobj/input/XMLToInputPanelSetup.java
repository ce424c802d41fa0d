/*
 * Applies a streamed XML setup to an existing TelbetixForm, reading only the events between an EXU
 * start tag and its end tag. Actions, Config and MDV elements set form-level flags and strings.
 * Field elements nested in Fields tune input fields the form already has, and Field elements
 * nested in Combo fill combo value lists or set a combo function. Oggetto elements nested in
 * Comandi replace the form's commands. Once the loop ends, visible fields the setup did not list
 * become output-only.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XMLToInputPanelSetup {

	private static final Logger LOGGER = Logger.getLogger(XMLToInputPanelSetup.class.getName());
	private static final String FIELD_TAG_NAME = "Field";
	private static final String FIELDS_TAG_NAME = "Fields";
	private static final String CONFIG_TAG_NAME = "Config";
	private static final String ACTIONS_TAG_NAME = "Actions";
	private static final String SEARCH_TAG_NAME = "Search";
	private static final String COMBO_TAG_NAME = "Combo";
	private static final String COMANDI_TAG_NAME = "Comandi";
	private static final String OGGETTO_TAG_NAME = "Oggetto";
	private static final String EXU_TAG_NAME = "EXU";
	private static final String MDV_TAG_NAME = "MDV";

	/**
	 * Legge una panel e completa la scheda
	 *
	 * @throws XMLStreamException
	 */
	public static void completeForm(XMLEventReader xmlEventReader, TelbetixForm form) throws XMLStreamException {

		// Nesting flags are set by a start tag and cleared by the matching end tag, so a Field
		// element's meaning depends on which container is currently open.
		boolean infields = false;
		boolean incombo = false;
		boolean insearch = false;
		boolean incomandi = false;
		boolean inExu = false;
		// Carries across Combo blocks and decides when a field's combo list is reset: consecutive
		// values for the same name accumulate, and a name change starts a fresh list.
		String previousFieldName = ""; // Ultimo campo combo elaborato
		InputField field = null;
		// Collects every Name seen under Fields, including names the form lacks, and drives the
		// output-only pass after the loop.
		ArrayList<String> setupFields = new ArrayList<>();

		// A null form returns before any event is consumed, so the reader is left untouched.
		if (null==form) {
			return;
		}

		while (xmlEventReader.hasNext()) {

			XMLEvent event = xmlEventReader.nextEvent();

			if (event.isStartElement()) {

				StartElement element = event.asStartElement();
				LOGGER.log(Level.FINE, "OPEN_TAG: {0}", element.getName().getLocalPart());

				final String vLocalPart = element.getName().getLocalPart();

				// Content before EXU is ignored, because every switch case below requires inExu.
				if (EXU_TAG_NAME.equals(vLocalPart)) {
					inExu = true;
					continue;
				}

				if (inExu && null != vLocalPart)

					switch (vLocalPart) {

					// Each flag is true only for a present attribute equal to "Yes" in any case;
					// an absent attribute or a value such as "1" gives false. For example,
					// Insert="yes" enables insert, and a missing Update disables it.
					case ACTIONS_TAG_NAME: {

						boolean insert = false;
						if (null!=element.getAttributeByName(new QName("Insert"))) {
							insert = "Yes".equalsIgnoreCase(element.getAttributeByName(new QName("Insert")).getValue());
						}
						form.setInsertEnabled(insert);

						boolean update = false;
						if (null != element.getAttributeByName(new QName("Update"))) {
							update = "Yes".equalsIgnoreCase(element.getAttributeByName(new QName("Update")).getValue());
						}
						form.setUpdateEnabled(update);

						boolean delete = false;
						if (null != element.getAttributeByName(new QName("Delete"))) {
							delete = "Yes".equalsIgnoreCase(element.getAttributeByName(new QName("Delete")).getValue());
						}
						form.setDeleteEnabled(delete);

						break;
					}

					// Only attributes that are present overwrite the form's MDV values; absent
					// ones leave the previous values as they were.
					case MDV_TAG_NAME: {
						String mdvStr = null;
						if (element.getAttributeByName(new QName("MDVStr")) != null) {
							mdvStr = element.getAttributeByName(new QName("MDVStr")).getValue();
							form.setMdvStr(mdvStr);
						}
						String mdvCon = null;
						if (element.getAttributeByName(new QName("MDVCon")) != null) {
							mdvCon = element.getAttributeByName(new QName("MDVCon")).getValue();
							form.setMdvCon(mdvCon);
						}
						String mdvId = null;
						if (element.getAttributeByName(new QName("MDVId")) != null) {
							mdvId = element.getAttributeByName(new QName("MDVId")).getValue();
							form.setMdvId(mdvId);
						}
						String mdvDesc = null;
						if (element.getAttributeByName(new QName("MDVDesc")) != null) {
							mdvDesc = element.getAttributeByName(new QName("MDVDesc")).getValue();
							form.setMdvDesc(mdvDesc);
						}
						// nessun break: prosegue come Field
					}
					// Reached both for Field and, by fall-through, for MDV. An MDV inside Fields
					// or Combo is therefore also read as a field entry through its own Name
					// attribute.
					case FIELD_TAG_NAME: {
						if (infields) {

							// <Field Name="" Descrizione="IVA art." UseAs="A" Obb="1" Len="3" Fmt="" Fnt="" Inh="" Cmp="" Lun="3" IO="I" />
							String fieldName = element.getAttributeByName(new QName("Name")).getValue();
							String io = null;
							if (element.getAttributeByName(new QName("IO")) != null) {
								io = element.getAttributeByName(new QName("IO")).getValue();
							}

							// The name is recorded before the form lookup, so an unknown name
							// still keeps the form's other fields from being forced to
							// output-only.
							setupFields.add(fieldName);

							String useAs = null;
							if (element.getAttributeByName(new QName("UseAs")) != null) {
								useAs = element.getAttributeByName(new QName("UseAs")).getValue();
							}
							String obb = null;
							if (element.getAttributeByName(new QName("Obb")) != null) {
								obb = element.getAttributeByName(new QName("Obb")).getValue();
							}
							String ctl = null;
							if (element.getAttributeByName(new QName("Ctl")) != null) {
								ctl = element.getAttributeByName(new QName("Ctl")).getValue();
							}
							boolean autoEnter = false;
							if (element.getAttributeByName(new QName("AutoEnter")) != null) {
								autoEnter = "1".equals(element.getAttributeByName(new QName("AutoEnter")).getValue());
							}
							String graphComp = null;
							if (element.getAttributeByName(new QName("Cmp")) != null) {
								graphComp = element.getAttributeByName(new QName("Cmp")).getValue();
							}
							String extension = null;
							if (element.getAttributeByName(new QName("Ext")) != null) {
								extension = element.getAttributeByName(new QName("Ext")).getValue();
							}
							String style = null;
							if (element.getAttributeByName(new QName("Style")) != null) {
								style = element.getAttributeByName(new QName("Style")).getValue();
							}
							String group = null;
							if (element.getAttributeByName(new QName("Group")) != null) {
								group = element.getAttributeByName(new QName("Group")).getValue();
							}
							String lun = null;
							if (element.getAttributeByName(new QName("Lun")) != null) {
								lun = element.getAttributeByName(new QName("Lun")).getValue();
							}
							String fmt = null;
							if (element.getAttributeByName(new QName("Fmt")) != null) {
								fmt = element.getAttributeByName(new QName("Fmt")).getValue();
							}

							String tfk = null;
							if (element.getAttributeByName(new QName("TfK")) != null) {
								tfk = element.getAttributeByName(new QName("TfK")).getValue();
							}
							String pfk = null;
							if (element.getAttributeByName(new QName("PfK")) != null) {
								pfk = element.getAttributeByName(new QName("PfK")).getValue();
							}
							String sfk = null;
							if (element.getAttributeByName(new QName("SfK")) != null) {
								sfk = element.getAttributeByName(new QName("SfK")).getValue();
							}


							// A name missing from the form is logged, and continue moves to the
							// next XML event, skipping all the setters below.
							field = form.getInputFieldByName(fieldName);
							if (field == null) {
								LOGGER.log(Level.SEVERE, "Field {0} not found in original input panel", fieldName);
								continue;
							}

							// Absent or empty attributes keep the field's current value, so the
							// setup only overrides what it states explicitly.
							if (null != group && !group.isEmpty()) {
								field.setGroup(group);
							}

							// Style set
							if (null != style && !style.isEmpty()) {
								field.setStyle(style);
							}

							// IO set
							if (null != io && !io.isEmpty()) {
								field.setIO(io);
							}

							// Use as set
							if (null != useAs && !useAs.isEmpty()) {
								field.setUseAs(useAs);
							}

							// Obb set
							if (null != obb && !obb.isEmpty()) {
								field.setObb(obb);
							}

							// Controllo
							if (null != ctl && !ctl.isEmpty()) {
								field.setCtl(ctl);
							}

							// Lunghezza
							if (null != lun && !lun.isEmpty()) {
								field.setLength(lun);
							}


							// AutoEnter
							field.setAutoEnter(autoEnter);

							// Componente
							if (null != graphComp && !graphComp.isEmpty()) {
								field.setGraphComp(GraphComp.fromString(graphComp));
							}

							// Estensione
							if (null != extension && !extension.isEmpty()) {
								field.setExtension(extension);
							}

							// Formato
							if (null != fmt && !fmt.isEmpty()) {
								field.setFmt(fmt);
							}

							// Tabelle Fissate
							if (null != tfk && !tfk.isEmpty()) {
								field.setTfk(tfk);
							}

							// Patterns Fissati
							if (null != pfk && !pfk.isEmpty()) {
								field.setPfk(pfk);
							}

							// Pattern di scelta rapida
							if (null != sfk && !sfk.isEmpty()) {
								field.setSfk(sfk);
							}


						} else if (incombo) {

							// Se trova una combo valori
							String fieldName = element.getAttributeByName(new QName("Name")).getValue();
							// Combo entries for names the form lacks are silently skipped and do
							// not update previousFieldName.
							if (null != form.getInputFieldByName(fieldName)) {

								// Funzione combo
								String fun = null;
								if (null != element.getAttributeByName(new QName("Funzione"))) {
									fun = element.getAttributeByName(new QName("Funzione")).getValue();
								}

								// Valore combo
								String val = null;
								if (null != element.getAttributeByName(new QName("Val"))) {
									val = element.getAttributeByName(new QName("Val")).getValue();
								}

								// Descrizione valore combo
								String des = "";
								if (null != element.getAttributeByName(new QName("Des"))) {
									des = element.getAttributeByName(new QName("Des")).getValue();
								}

								// Con solo val e des aggiungo un elemento a combo
								if (null == fun && null != val) {

									// Se cambia il campo resetto i valori della combo
									if (!fieldName.equals(previousFieldName)) {
										field = form.getInputFieldByName(fieldName);
										if (null != field) {
											field.setComboValues(null);
										}
									}

									if (null!=field) {
										// Aggiungo elemento combo
										TelbetixObject comboValue = new TelbetixObject();
										comboValue.setTelbetixClass(new TelbetixClass());
										// Each combo entry takes its type and parameter from the
										// field's own object, so only the code (Val) and the text
										// (Des, empty by default) vary.
										comboValue.getTelbetixClass().setTipo(field.getTelbetixObject().getTipo());
										comboValue.getTelbetixClass().setParametro(field.getTelbetixObject().getParametro());
										comboValue.setCodice(val);
										comboValue.setTesto(des);
										// The list is created lazily, because the reset above sets
										// it to null.
										if (null == field.getComboValues()) {
											field.setComboValues(new ArrayList<TelbetixObject>());
										}

										field.getComboValues().add(comboValue);

									}

									previousFieldName = fieldName;

								} else {
									// Aggiorno l'elemento in scheda con la funzione combo
									field = form.getInputFieldByName(fieldName);
					  				if(field == null) {
					  					LOGGER.log(Level.SEVERE, "Field {0} not found in original input panel", fieldName);
					  					continue;
					  				}
					     			field.setComboFun(fun);
					     			// Clearing field here stops a following value entry under the
					     			// same previousFieldName from being added to this field.
					     			field = null;
								}


							}
						}

						break;
					}

					case CONFIG_TAG_NAME: {

						boolean initRow = false;
						if (null!=element.getAttributeByName(new QName("InitRow"))) {
							initRow = "Yes".equalsIgnoreCase(element.getAttributeByName(new QName("InitRow")).getValue());
						}
						// AlwaysUpdate defaults to true when the attribute is absent, but any
						// present value other than "Yes" turns it off. InitRow and AutoInsert
						// default to false.
						boolean alwaysUpdate = true;
						if (null!=element.getAttributeByName(new QName("AlwaysUpdate"))) {
							alwaysUpdate = "Yes".equalsIgnoreCase(element.getAttributeByName(new QName("AlwaysUpdate")).getValue());
						}
						boolean autoInsert = false;
						if (null!=element.getAttributeByName(new QName("AutoInsert"))) {
							autoInsert = "Yes".equalsIgnoreCase(element.getAttributeByName(new QName("AutoInsert")).getValue());
						}

						if (null!=form) {
							form.setInitRow(initRow);
							form.setAlwaysUpdate(alwaysUpdate);
							form.setAutoInsert(autoInsert);
						}
						break;
					}

					case FIELDS_TAG_NAME: {
						infields = true;
						break;
					}

					case SEARCH_TAG_NAME: {
						insearch = true;
						break;
					}

					case COMBO_TAG_NAME: {
						incombo = true;
						break;
					}

					// Opening Comandi empties the existing command list, so the setup's Oggetto
					// entries replace the commands rather than extend them.
					case COMANDI_TAG_NAME: {
						incomandi = true;
						if (null != form && null != form.getCommands()) {
							form.getCommands().clear();
						}
						break;
					}

					case OGGETTO_TAG_NAME:
						if (incomandi) {
							// Each Oggetto is turned into a button by XMLToInputButton from the
							// element's attributes; Oggetto outside Comandi is ignored.
							form.getCommands().add(new XMLToInputButton().apply(element));
						}
						break;

					}

			}

			else if (event.isEndElement()) {

				EndElement element = event.asEndElement();
				LOGGER.fine("CLOSE_TAG: " + element.getName().getLocalPart());

				final String vLocalPart = element.getName().getLocalPart();

				// End tags only clear the nesting flags; Actions, Field and Config need no cleanup
				// because their start tags do all the work.
				if (ACTIONS_TAG_NAME.equals(vLocalPart)

					    || FIELD_TAG_NAME.equals(vLocalPart)) {
					// Do nothing

				} else if (FIELDS_TAG_NAME.equals(vLocalPart)) {
					infields = false;

				} else if (SEARCH_TAG_NAME.equals(vLocalPart)) {
					insearch = false;
				} else if (COMBO_TAG_NAME.equals(vLocalPart)) {
					incombo = false;
				} else if (CONFIG_TAG_NAME.equals(vLocalPart)) {
					// Config
				} else if (COMANDI_TAG_NAME.equals(vLocalPart)) {
					incomandi = false;
				}  else if (EXU_TAG_NAME.equals(vLocalPart)) {
					inExu = false;
					// Stops reading at the EXU end tag, so the caller's reader is left positioned
					// just after it and any later events stay unread.
					break;
				}
			}
		}


		// Set non editable all fields in the panel without corresponding field in setup
		if(setupFields.size() > 0)
		{
			form.getVisibleInputFields().stream()
									    .filter(f -> !setupFields.contains(f.getName()))
									    .forEach(f -> f.setIO("O"));
		}
	}
}
