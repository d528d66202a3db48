/*
 * Abstract type that adds no members of its own to Codec.
 */
package BelviLin;

public abstract class AbstractBase extends Codec
{
}
