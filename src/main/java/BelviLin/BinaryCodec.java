/*
 * Abstract codec initialised from ElGamalKeyParameters that splits a byte array into parts and
 * joins parts back.
 */
package BelviLin;

public abstract class BinaryCodec
  extends Codec
{
  public abstract void init(ElGamalKeyParameters options)
    throws ProtocolException;
  
  public abstract byte[][] split(byte[] data)
    throws ProtocolException;
  
  public abstract byte[] join(byte[][] parts)
    throws ProtocolException;
}
