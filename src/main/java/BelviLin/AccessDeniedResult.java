/*
 * Task that encodes a server error with the context's encoding and protocol flags and writes the
 * whole byte array to the context output in a single write.
 */
package BelviLin;

final class AccessDeniedResult extends AbstractSyncTask
{
	private final ServerError errorMessage;

	public AccessDeniedResult(TaskContext context, ServerError errorMessage)
	{
		super(context);
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Method that runs the code for a task.
	 */
	@Override
	public void run() throws RuntimeException
	{
		byte[] data = ByteEncoder.encodeError(this.context.getEncoding(), this.errorMessage, this.context.getProtocolFlags());
		this.context.getOutput().write(data, 0, data.length);
	}

	@Override
	public long getLength()
	{
		// Reports -1 rather than a byte count.
		return -1L;
	}
}
