package hiro.yoshioka.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query: its column names, then one array of values a row.
 */
public class ResultSetData {
	public final String[] columns;
	public final List<Object[]> rows = new ArrayList<Object[]>();

	public ResultSetData(String... columns) {
		this.columns = columns;
	}
}
