package BelviLin;

/** A table reference in FROM, JOIN, INSERT INTO, ...: [[catalog.]schema.]name or (subquery), with an optional alias. */
public class Expression2 implements Cloneable {
	protected String catalog;
	protected String schema;
	protected String name;
	protected String alias;
	protected ConstantRow subquery;
	/** Set when the name resolves to a view: the reference the view reads from. */
	protected Expression2 view;

	public static Builder builder(String name) {
		return builder(null, null, name);
	}

	public static Builder builder(String catalog, String schema, String name) {
		Builder b = new Builder();
		b.table.catalog = catalog;
		b.table.schema = schema;
		b.table.name = name;
		return b;
	}

	public static Builder builder(ConstantRow subquery) {
		Builder b = new Builder();
		b.table.subquery = subquery;
		return b;
	}

	public static Builder tableBuilder(String name) {
		return builder(name);
	}

	public static Builder subquery(ConstantRow query) {
		return builder(query);
	}

	public static Builder subqueryBuilder(ConstantRow query) {
		return builder(query);
	}

	public static Builder forSelect(ConstantRow query) {
		return builder(query);
	}

	public static Builder fromQuery(ConstantRow query) {
		return builder(query);
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return name;
	}

	public String getIdentifier() {
		return name;
	}

	public String getSchema() {
		return schema;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getAlias() {
		return alias;
	}

	/** The name other parts of the statement use for it: the alias, else the table name. */
	public String getReferenceName() {
		return alias != null ? alias : name;
	}

	public boolean isSubquery() {
		return subquery != null;
	}

	public ConstantRow getSubquery() {
		return subquery;
	}

	public boolean isView() {
		return view != null;
	}

	public Expression2 getView() {
		return view;
	}

	public Expression2 getBaseTable() {
		return view != null ? view.getBaseTable() : this;
	}

	@Override
	public Object clone() {
		try {
			Expression2 t = (Expression2) super.clone();
			t.subquery = Expression.copy(subquery);
			return t;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return SqlFormatter.getInstance().format(this);
	}

	public static class Builder {
		private final Expression2 table = new Expression2();

		public Builder alias(String alias) {
			table.alias = alias;
			return this;
		}

		public Builder withAlias(String alias) {
			return alias(alias);
		}

		public Builder named(String alias) {
			return alias(alias);
		}

		public Builder schema(String schema) {
			table.schema = schema;
			return this;
		}

		public Builder catalog(String catalog) {
			table.catalog = catalog;
			return this;
		}

		public Expression2 build() {
			return table;
		}
	}
}
