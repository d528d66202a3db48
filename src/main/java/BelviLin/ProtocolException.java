/*
 * A checked exception carrying an optional detail message.
 */
package BelviLin;

public class ProtocolException
extends Exception {
    public ProtocolException() {
    }

    public ProtocolException(String det) {
        super(det);
    }
}
