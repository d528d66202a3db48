/*
 * Represents a length-prefixed binary frame: a 4-byte total length, a header length in 4-byte
 * units, a type byte and 2 flag bytes, then extra header bytes, an optional extension and the
 * payload. parse takes complete frames off a ByteQueue and leaves partial ones in it. The byte
 * constructor decodes a frame, and toBytes writes type, flags, header, extension and payload back
 * with the total length filled in at the end. readExtension turns the decoded extension into a
 * concrete type chosen by its descriptor code.
 */
package BelviLin;

/**
 *  Base frame.
 */
public class PacketFrame
{
	private int length;
	private int headerLength;					// header length in 4 byte units
	private int type;
	private int flags;
	private byte[] header;
	private AmqpOutcomeBase extension;			// parsed from internal header
	private byte[] payload;
	private FrameSignature signature;
	private CryptoHeader cryptoHeader;
	private FrameTrailer trailer;
	private int counter = 0;
	
	public PacketFrame()
	{
	}
	public PacketFrame(byte[] data)
	{
		FrameBuffer buf = new FrameBuffer(data);
		this.length = buf.readInt();
		// Masked so header length and type read as unsigned values from 0 to 255.
		this.headerLength = buf.readByte() & 0xFF;	
		this.type = buf.readByte() & 0xFF;		
		this.flags = buf.readShort() & 0xFFFF;
		// At least 2 units cover the fixed 8 bytes; a header length of 3 means 4 extra header
		// bytes, and it must fit in what remains.
		if (this.headerLength < 2 || this.headerLength * 4 - 8 > buf.remaining())
			throw new EngineException(601, "Malformed frame; invalid header length.");
		this.header = buf.readBytes(this.headerLength * 4 - 8);
		// Anything after the header starts with an extension; the payload is whatever the
		// extension leaves unread.
		if (buf.remaining() > 0)
			this.extension = readExtension(buf);
		
		this.payload = buf.readBytes(buf.limit - buf.position);		// till the end
	}
	public int getFlags()
	{
		return flags;
	}
	public byte[] getPayload()
	{
		return payload;
	}
	public AmqpOutcomeBase getExtension()
	{
		return extension;
	}
	public long getTimestamp()
	{
		// Frames without an extension report a timestamp of 0.
		if (this.extension == null)
			return 0;
		return extension.getTimestamp();
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public void setExtension(AmqpOutcomeBase headerExt)
	{
		this.extension = headerExt;
	}
	public void setFlags(int flags)
	{
		this.flags = flags;
	}
	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}
	public void setCryptoHeader(CryptoHeader cryptoHeader)
	{
		this.cryptoHeader = cryptoHeader;
	}
	public void setSignature(FrameSignature signature)
	{
		this.signature = signature;
	}
	public void setTrailer(FrameTrailer trailer)
	{
		this.trailer = trailer;
	}
	public int getCounter()
	{
		return this.counter;
	}
	public void setCounter(int counter)
	{
		this.counter = counter;
	}
	public byte[] toBytes()
	{
		FrameBuffer buf = new FrameBuffer();
		buf.writeInt(0);	// save a place for length
		// Recomputed from the header array on each write: a 4-byte header gives (8 + 4) / 4 = 3.
		this.headerLength = (8 + (header == null ? 0 : header.length)) / 4;	// header length is 4 bytes alignment
		// The value is written as a single byte, so it must not exceed 255.
		if (this.headerLength > 255)
			throw new EngineException(601, "Malformed frame; extended header is to large.");
		buf.writeByte(this.headerLength);
		buf.writeByte(this.type);
		buf.writeShort(this.flags & 0xFFFF);
		if (header != null)
			buf.write(header);
		if (this.extension != null)
			buf.write(this.extension.encode());
		if (payload != null)
			buf.write(payload);
		// Overwrites the placeholder with the full frame size, including the 4 length bytes.
		buf.writeUInt32At(0, (long) buf.limit);
		return buf.toByteArray();
	}
	public static PacketFrame parse(ByteQueue source)
	{
		// Fewer than 8 bytes cannot hold the fixed prefix; null tells the caller to wait for more
		// data.
		if (source.size() < 8)		// length of the frame
			return null; // not enough data even for size field
		// Peeks without consuming, so the queue is unchanged when the frame is still incomplete.
		int full_len = StringEncoder.toInt(source.peek(0, 4), 0, 4);
		if (full_len < 8)
			throw new EngineException(601, "Malformed frame; invalid frame length.");
		if (source.size() < full_len)
			return null; // full frame is not yet there
		PacketFrame frame = new PacketFrame(source.peek(0, full_len));
		// The bytes are removed only after the frame has been constructed, so a constructor
		// exception leaves them in the queue.
		source.remove(0, full_len);

		return frame;
	}
	private AmqpOutcomeBase readExtension(FrameBuffer buffer)
	{
		// Decoded once as a generic extension so that its descriptor code can pick the concrete
		// class.
		AmqpOutcomeBase ext = new AmqpOutcomeBase();
		ext.decode(buffer);
		
		// pick the concrete type from the descriptor code
		long code = ext.getDescriptor().getCode();
		AmqpOutcomeBase frame;
		if (code == 16L)
			frame = new TypedValueCodec();
		else if (code == 17L)
			frame = new BeginFrame();
		else if (code == 18L)
			frame = new AttachFrame();
		else if (code == 19L)
			frame = new ConfigBits();
		else if (code == 20L)
			frame = new TransferFrame();
		else if (code == 21L)
			frame = new ProtocolSettings();
		else if (code == 22L)
			frame = new DetachFrame();
		else if (code == 23L)
			frame = new EndFrame();
		else if (code == 24L)
			frame = new PacketBuffer();
		else if (code == 64L)
			frame = new SaslMechanismsFrame();
		else if (code == 65L)
			frame = new SaslInitFrame();
		else if (code == 68L)
			frame = new SaslOutcomeFrame();
		else 
			return ext;
		// A known code returns a new object of the mapped class with the decoded state copied in;
		// an unknown code returns the generic extension.
		frame.copyFrom(ext);
		return frame;
	}
}
