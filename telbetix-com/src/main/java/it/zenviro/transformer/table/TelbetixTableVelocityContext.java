package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.velocity.VelocityContext;

/**
 * Contesto Velocity di una TelbetixTable per i template di griglia (xmlDefaultGrid.vm):
 * "table" la tabella, "columns" le colonne (Column) in ordine, "rows" per ogni riga il valore dell'attributo Fld
 * (codici nell'ordine delle colonne separati da '|', gia' con l'escape XML)
 */
public class TelbetixTableVelocityContext extends VelocityContext {

	public static TelbetixTableVelocityContext createTelbetixTableVelocityContext(TelbetixTable table) {
		TelbetixTableVelocityContext context = new TelbetixTableVelocityContext();
		// The same column list feeds "columns" and the row strings, so template columns line up
		// with the row fields.
		List<Column> columns = table.getColumns();
		List<String> rows = new ArrayList<>();
		for (Map<String, TelbetixObject> row : table.getRows()) {
			// One Fld string per row, in column order; a missing value gives an empty field:
			// A="1", B absent and C="x<y" give "1||x&lt;y".
			rows.add(columns.stream().map(c -> row.get(c.getCode()) == null ? "" : row.get(c.getCode()).getCodice())
					.map(TelbetixTableImpl::escape).collect(Collectors.joining("|")));
		}
		context.put("table", table);
		context.put("columns", columns);
		context.put("rows", rows);
		return context;
	}
}
