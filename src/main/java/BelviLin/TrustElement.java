package BelviLin;

public class TrustElement implements Cloneable {
}
