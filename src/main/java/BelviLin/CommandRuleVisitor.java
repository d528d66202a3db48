package BelviLin;

import java.util.List;

/** MinimizeCriteria for UPDATE and DELETE. */
public class CommandRuleVisitor extends BaseRewriter {
	public CommandRuleVisitor(BaseRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void rewrite(Node node, ColumnContext columns, Context context) {
		new QueryWriter(false).write(new ParsedStatement(node));
	}
}
