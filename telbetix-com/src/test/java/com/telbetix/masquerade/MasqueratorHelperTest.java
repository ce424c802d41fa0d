/*
 * Opens a session to the local host and checks that MasqueratorHelper masks class CN but not AR.
 * It also checks that the masked text of a CN object is one of three fixed names and is the same
 * on every call.
 */
package com.telbetix.masquerade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbetix.telbetix.connector.Connection;

import it.zenviro.transformer.StandIn;
import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Arrays;

import org.junit.Test;

public class MasqueratorHelperTest {

	@Test
	public void objectsOfMaskedClassesGetAFakeDescriptionAlwaysTheSame() throws Exception {
		Connection connection = StandIn.connection();
		try {
			MasqueratorHelper helper = MasqueratorHelper.getInstance(connection);

			assertTrue(helper.mustBeMasked(new TelbetixClass("CN", "")));
			assertFalse(helper.mustBeMasked(new TelbetixClass("AR", "")));
			String text = helper.maskedText(connection, new TelbetixObject("CN", "", "C0001"));
			assertTrue(Arrays.asList("Mario Rossi", "Anna Bianchi", "Luca Verdi").contains(text));
			// A second call for the same object must return the first result, so the fake text
			// depends on the object rather than varying from call to call.
			assertEquals(text, helper.maskedText(connection, new TelbetixObject("CN", "", "C0001")));
		} finally {
			connection.close();
		}
	}
}
