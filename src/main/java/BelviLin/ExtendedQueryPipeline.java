package BelviLin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** The stage of prepared statements: binds the parameter values to the statement's markers, by position. */
public class ExtendedQueryPipeline extends RequestPipeline {
	public ExtendedQueryPipeline(Connection2 connector, RequestPipeline inner) {
		super(connector, inner);
	}

	@Override
	public ResultCursor execute(ParsedStatement statement, Object[] parameters) throws ReportException2 {
		Node n = statement.getStatement();
		List<Literal> markers = new ArrayList<>(n instanceof CallStatement ? n.getParameters() : n.parameters);
		markers.removeIf(l -> !(l instanceof ParameterRef));
		for (int i = 0; i < markers.size(); i++) {
			if (parameters == null || i >= parameters.length) {
				throw ErrorFactory.create(0, ErrorCategory.SQL, "No value was given for the parameter {0}.", i + 1);
			}
			bind(markers.get(i), parameters[i]);
		}
		return inner.execute(statement, parameters);
	}

	static void bind(Literal marker, Object v) {
		marker.type = v == null ? LiteralType.NULL : v instanceof Number ? LiteralType.NUMBER : v instanceof Boolean ? LiteralType.BOOLEAN : LiteralType.STRING;
		marker.value = v == null ? null : v instanceof Number ? new BigDecimal(v.toString()).toPlainString() : v.toString();
	}
}
