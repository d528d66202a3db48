/*
 * Encodes the context's input range with the stored key material in a single synchronous run, then
 * writes the whole result to the context's sink.
 */
package BelviLin;

final class EncryptionTask extends AbstractSyncTask {

	private KeyMaterial keyInfo;

	public EncryptionTask(final TaskContext aContext, final KeyMaterial akeyInfo) {
		super(aContext);
		keyInfo = akeyInfo;
	}

	@Override
	public void run() throws RuntimeException {
		byte[] buffer = new byte[0];

		try {
			buffer = ByteEncoder.encode(context.getInput(), keyInfo, false, context.getOffset(), context.getCount());
		} catch (final Exception e) {
			// Any encoding failure is rethrown unchecked, and in that case nothing reaches the
			// sink.
			throw new RuntimeException(ExceptionMessages.messageOf(e), e);
		}

		context.getSink().write(buffer, 0, buffer.length);
	}

	@Override
	public long getLength() {
		return -1;
	}
}
