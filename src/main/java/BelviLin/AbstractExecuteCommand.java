package BelviLin;

/** Base of the command handlers (SqlStatementPlanner, ExecuteRequestHandler...): one reply task per client command. */
abstract class AbstractExecuteCommand {
	protected final TaskContext context;
	protected final ClientCallback output;
	protected final SessionState connection;
	protected final WriteParams defaultWriteParams = new WriteParams(0);

	protected AbstractExecuteCommand(TaskContext context, SessionState connection) {
		this.context = context;
		this.output = context;
		this.connection = connection;
	}

	public abstract CountingTask execute(ClientQuery query) throws Exception;
}
