package BelviLin;

import java.util.Arrays;

/** Plain inbound path: TLS is not offered, so bytes pass as they are. */
class InboundChannelImpl implements InboundChannel {
	public InboundChannelImpl(String id, ServerTransport transport) {
	}

	@Override
	public byte[] read(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
