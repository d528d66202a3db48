package BelviLin;

import java.util.List;
import java.util.Map;

/** Serves server tables (information_schema): their columns and current rows. */
abstract class InfoProvider {
	/** Table name -> column names. */
	public abstract Map<String, String[]> getTables();

	public abstract List<Object[]> getRows(String table);
}
