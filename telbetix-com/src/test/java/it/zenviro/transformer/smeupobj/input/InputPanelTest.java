/*
 * Drives the input panel transformers against a session to the local host. Each test builds a form
 * from the SETUP answer (row 0, key ART, only visible columns). FUNToInputPanelSetup then
 * completes fields, buttons and layouts, FUNToInputPanelInit reads initial values, and
 * FUNToInputPanelUpdate reloads values and attaches messages to fields. XMLToInputPanelSetup is
 * fed inline XML. One connection is opened before the class and closed after it.
 */
package it.zenviro.transformer.smeupobj.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbetix.telbetix.connector.Connection;

import it.zenviro.transformer.StandIn;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.MultiInputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.table.form.TelbetixFormTable;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class InputPanelTest {

	private static final String SETUP = "F(INP;ART_01;SETUP) 1(AR;;A01)";

	/**
	 * Sets the key ART and keeps only visible columns, as the forms below need.
	 */
	static final InputDataContext IDC = new InputDataContext() {
		@Override
		public String getKey() {
			return "ART";
		}

		@Override
		public boolean showOnlyVisibleColumns() {
			return true;
		}
	};

	private static Connection connection;

	@BeforeClass
	public static void connect() throws Exception {
		connection = StandIn.connection();
	}

	@AfterClass
	public static void close() {
		connection.close();
	}

	/**
	 * Each test gets a new form, because the transformers change the form they are given.
	 */
	private static TelbetixFormTable form() {
		return new TelbetixFormTable(new FUNToTelbetixTable(connection).transform(SETUP), 0, IDC);
	}

	@Test
	public void thePanelSetupCompletesTheFormFields() {
		TelbetixFormTable form = form();
		// The setup answer changes the form in place (flags, field attributes, combo values,
		// dependencies, commands), while the response carries the layouts.
		InputPanelResponse response = new FUNToInputPanelSetup(connection).transform(SETUP, form);

		assertTrue(form.insertEnabled());
		assertFalse(form.deleteEnabled());
		assertTrue(form.getInitRow());
		assertFalse(form.isAlwaysUpdate());
		InputField cod = form.getInputFieldByName("COD");
		assertEquals("Key", cod.getUseAs());
		assertEquals("12", ((InputFieldTelbetixTable) cod).getSize());
		assertEquals("Articolo due", cod.getComboValues().get(1).getTesto());
		assertTrue(form.getInputFieldByName("QTA").dependesOn("COD"));
		assertEquals("O", form.getInputFieldByName("NOTE").getIO()); // not in the setup: output only
		InputButton save = form.getCommands().get(0);
		assertEquals("Salva l'articolo", save.getTooltip());
		assertFalse(save.isRenderizable());

		// The first layout's root is the Articolo group, and its first child group lists COD and
		// QTA in that order.
		NodeLayout<InputFieldGroup> format = response.getLayouts().get(0);
		assertEquals("Articolo", format.getContent().getText());
		List<String> names = format.getChildren().get(0).getContent().getFields().stream().map(InputField::getName).collect(Collectors.toList());
		assertEquals("[COD, QTA]", names.toString());

		// INIT is answered with a list of fields: the first has the value A03 and the second holds
		// a number.
		List<InputField> init = new FUNToInputPanelInit(connection).transform("F(INP;ART_01;INIT)").getFields();
		assertEquals("A03", init.get(0).getValue());
		assertTrue(init.get(1).getTelbetixObject().isNumber());
	}

	@Test
	public void anUpdateReloadsTheValuesAndPutsMessagesOnTheirFields() {
		TelbetixFormTable form = form();
		InputPanelResponse response = new FUNToInputPanelUpdate(connection).transform("F(INP;ART_01;UPDATE) 1(AR;;A01)", form, IDC);

		assertTrue(response.isUpdate());
		assertEquals("5", form.getInputFieldByName("QTA").getValue());
		assertEquals("riordinare", form.getInputFieldByName("NOTE").getValue());
		assertEquals("Quantita sotto scorta", form.getInputFieldByName("QTA").getMessage().getMessage());
		assertEquals(null, form.getInputFieldByName("COD").getMessage());
		// The Variables of the update answer come back as LOO expressions.
		assertEquals("[LASTART(A01)]", response.getVariables().getLooExpressions().toString());
		assertFalse(response.isReloadLayout());

		// the same answer for several one-row forms: a response each, the field message on the row it names
		TelbetixFormTable other = form();
		// With index key 1, this form takes the answer lines marked Riga="2", so row numbers in
		// the answer start at 1.
		other.setIndexKey(1);
		// No connection is needed, because the update XML is taken from the first response's debug
		// info instead of being fetched for a FUN.
		MultiInputPanelResponse multi = new FUNToInputPanelUpdate().transformFromList(
				response.getDebugInfo().replace("Campo=\"QTA\"", "Campo=\"QTA\" Riga=\"2\""), Arrays.asList((TelbetixForm) form, other), IDC);
		assertEquals(2, multi.getResponses().size());
		// The QTA message now names row 2, so the first form's response gets no message.
		assertTrue(multi.getResponses().get(0).getMessages().isEmpty());
		assertEquals("Quantita sotto scorta", other.getInputFieldByName("QTA").getMessage().getMessage());
	}

	@Test
	public void aSetupFieldWithoutIOKeepsTheFieldIO() throws Exception {
		TelbetixFormTable form = form();
		// COD has no IO attribute, so only its UseAs changes; QTA's IO="O" is applied.
		XMLToInputPanelSetup.completeForm(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(
				"<UiTelbetix><EXU><Fields><Field Name=\"COD\" UseAs=\"Key\"/><Field Name=\"QTA\" IO=\"O\"/></Fields></EXU></UiTelbetix>")), form);

		assertEquals("Key", form.getInputFieldByName("COD").getUseAs());
		assertEquals("O", form.getInputFieldByName("QTA").getIO());
	}
}
