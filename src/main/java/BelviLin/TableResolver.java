package BelviLin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The tables of a statement and the server databases their names give. */
class TableResolver {
	private final ParsedStatement statement;

	public TableResolver(ParsedStatement statement) {
		this.statement = statement;
	}

	public String[] getTableNames() {
		return databases(statement.getStatement());
	}

	static List<Expression2> tables(Node n) {
		List<Expression2> tables = new ArrayList<>();
		if (n != null && n.getTable() != null) {
			tables.add(n.getTable());
		}
		if (n instanceof SelectStatementNode) {
			for (JoinClause join : ((SelectStatementNode) n).getJoins()) {
				tables.add(join.getTable());
			}
		}
		return tables;
	}

	static String[] databases(Node n) {
		Set<String> names = new LinkedHashSet<>();
		for (Expression2 table : tables(n)) {
			if (table.getSchema() != null) {
				names.add(table.getSchema());
			}
		}
		return names.toArray(new String[0]);
	}
}
