package BelviLin;

abstract class ResetBase {
	public abstract void reset();
}
