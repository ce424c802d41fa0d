/*
 * Refreshes an existing form from a backend reply and builds the panel response, reloading layouts
 * only when the reply's columns no longer match the form's fields. transform runs the command as a
 * table, pads it with a placeholder row if it came back empty, reloads table-backed forms, then
 * reads the reply's XML twice: once to complete the form and once to build the response.
 * transformFromList builds one response for several forms from an XML string the caller already
 * has. XML stream errors become ConversionException, and backend exceptions are logged and
 * rethrown.
 */
package it.zenviro.transformer.smeupobj.input;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.reader.TelbetixEventReader;

import it.zenviro.transformer.ConversionException;
import it.zenviro.transformer.layout.FUNToLayouts;
import it.zenviro.transformer.layout.Layout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.InputPanelResponse;
import it.zenviro.transformer.table.form.MultiInputPanelResponse;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.table.form.TelbetixFormTable;

import java.io.StringReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

public class FUNToInputPanelUpdate {

   private static final Logger LOGGER = Logger.getLogger(FUNToInputPanelUpdate.class.getName());

   /**
    * Example: a table with 3 columns against a form with 2 fields returns true. With 3 fields, it
    * returns true only if some column code has no field of that name. A table with no columns
    * always returns false.
    */
   public static boolean checkIfIsToReloadLayout(TelbetixForm form, TelbetixTable st) {
      boolean reloadLayout = false;
      if ((st.getColumnCount() != 0)) {
         if (st.getColumnCount() != form.getInputFieldList().size()) {
            reloadLayout = true;
         } else {
            // True when at least one column code finds no matching input field in the form.
            reloadLayout = !st.getColumns().stream().filter(c -> form.getInputFieldByName(c.getCode()) == null).collect(Collectors.toList()).isEmpty();
         }
      }
      return reloadLayout;
   }

   private Connection connection;

   public FUNToInputPanelUpdate() {
   }

   public FUNToInputPanelUpdate(final Connection connection) {
      this.connection = connection;
   }

   public Connection getConnection() {
      return connection;
   }

   public void setConnection(final Connection connection) {
      this.connection = connection;
   }

   public InputPanelResponse transform(final String funAsString, final TelbetixForm form, final InputDataContext idc) {
      InputPanelResponse ipr = null;
      LOGGER.log(Level.FINEST, "Transforming fun: {0}", funAsString);
      XMLEventReader xmlEventReader = null;
      try {
         FUNToTelbetixTable funToTable = new FUNToTelbetixTable();
         funToTable.setConnection(getConnection());
         // Runs the command through the table transformer on this instance's connection, which
         // must be set first.
         TelbetixTable st = funToTable.transform(funAsString, false);

         // The table's debug information is the raw XML reply. Both parsing passes below re-read
         // it.
         String xmlAsString = st.getDebugInfo();
         // An empty reply still gets one row: each column code is mapped to an object built from
         // the column's canonical form with a semicolon appended, so the form reload below has a
         // row 0 to read.
         if (st.getRowCount() == 0) {
            st.addRow(st.getColumns().stream().collect(Collectors.toMap(c -> c.getCode(), c -> new TelbetixObject(c.getCanonicalForm() + ";"))));
         }

         // Computed before the form reload changes the form's field list.
         boolean reloadLayout = checkIfIsToReloadLayout(form, st);
         if ((st.getColumnCount() != 0)) {
            // Only table-backed forms are reloaded from the table. Other form types go straight to
            // the XML passes.
            if (form instanceof TelbetixFormTable) {
               ((TelbetixFormTable) form).reloadTelbetixTable(st, 0, idc, reloadLayout);
            }
         }

         // A fresh reader is needed for each pass because an event reader cannot be rewound. The
         // first one is closed before the second one is opened.
         xmlEventReader = new TelbetixEventReader(new StringReader(xmlAsString));
         XMLToInputPanelSetup.completeForm(xmlEventReader, form);
         xmlEventReader.close();

         xmlEventReader = new TelbetixEventReader(new StringReader(xmlAsString));
         // Built after completeForm, so the response reflects the updated form.
         ipr = XMLToInputPanelUpdate.toInputPanelResponse(xmlEventReader, form);
         ipr.setDebugInfo(xmlAsString);

         // Layouts are rebuilt only when the field set changed. Otherwise the client keeps its
         // current layout.
         if (reloadLayout) {
            FUNToLayouts<InputFieldGroup> fUNToLayouts = new FUNToLayouts<>();
            fUNToLayouts.setConnection(null);
            fUNToLayouts.setContentTransformer(new InputFieldGroupFormTransformer(form));
            if (xmlAsString != null) {
               Layout<InputFieldGroup> layout = fUNToLayouts.transformFromXml(xmlAsString);
               if (layout.getNodeLayouts() != null) {
                  ipr.setLayouts(layout.getNodeLayouts());
               }
            }
            // The flag is set even when the reply defines no node layouts.
            ipr.setReloadLayout(true);
         }

      } catch (XMLStreamException ex) {
         LOGGER.log(Level.SEVERE, null, ex);
         throw new ConversionException(ex.getMessage());
      } catch (TelbeTixException ex) {
         LOGGER.log(Level.SEVERE, null, ex);
         throw ex;
      } finally {
         try {
            if (null != xmlEventReader) {
               xmlEventReader.close();
            }
         } catch (XMLStreamException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
         }
      }
      return ipr;
   }

   /**
    * Takes the XML directly instead of running a command, so no connection is used. The result may
    * be null if the list parser returns none.
    */
   public MultiInputPanelResponse transformFromList(final String xmlAsString, List<TelbetixForm> forms, final InputDataContext idc) {
      MultiInputPanelResponse ipr = null;
      XMLEventReader xmlEventReader = null;
      try {
         xmlEventReader = new TelbetixEventReader(new StringReader(xmlAsString));
         xmlEventReader.close();

         xmlEventReader = new TelbetixEventReader(new StringReader(xmlAsString));
         ipr = XMLToInputPanelUpdate.toInputPanelResponseFromList(xmlEventReader, forms);
         // Debug information is attached only when a response was produced.
         if (ipr != null) {
            ipr.setDebugInfo(xmlAsString);
         }
      } catch (XMLStreamException ex) {
         LOGGER.log(Level.SEVERE, null, ex);
         throw new ConversionException(ex.getMessage());
      } catch (TelbeTixException ex) {
         LOGGER.log(Level.SEVERE, null, ex);
         throw ex;
      } finally {
         try {
            if (null != xmlEventReader) {
               xmlEventReader.close();
            }
         } catch (XMLStreamException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage());
         }
      }
      return ipr;
   }

}
