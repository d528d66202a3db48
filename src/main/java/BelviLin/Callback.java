package BelviLin;

public interface Callback {

	/**
	 * Executes action on the given object
	 * 
	 * @param o
	 *            Object on which action is to be performed
	 */
	public void accept(final Object o) throws Exception;
}
