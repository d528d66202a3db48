package BelviLin;

/** A SQL dialect (also SqlDialect, ParserOptions): its type names and how statements are printed. */
public class DialectBase {
	private static final DialectBase INSTANCE = new DialectBase(new SqlConfig());
	protected final SqlConfig config;
	protected TypeCodes typeCodes = TypeCodes.DEFAULT;

	public DialectBase(SqlConfig config) {
		this.config = config;
	}

	public static DialectBase getInstance() {
		return INSTANCE;
	}

	public String getName() {
		return "SQL";
	}

	public DialectBase newInstance() {
		return new DialectBase(config);
	}

	public TypeCodes getTypeCodes() {
		return typeCodes;
	}

	public void setTypeCodes(TypeCodes typeCodes) {
		this.typeCodes = typeCodes;
	}

	/** The statement as SQL text; user statements come out with the password masked (for logs). */
	public String toSql(Node node) {
		if (node instanceof CreateDatabaseOrUserStatement && ((CreateDatabaseOrUserStatement) node).getType() == CreateTargetType.USER) {
			CreateDatabaseOrUserStatement s = (CreateDatabaseOrUserStatement) node;
			node = new CreateUserSpec(s.getName(), s.isIfNotExists());
		}
		if (node instanceof CreateUserSpec) {
			CreateUserSql sql = new CreateUserSql();
			sql.spec = node;
			return sql.toSql();
		}
		return SqlFormatter.getInstance().format(node);
	}
}
