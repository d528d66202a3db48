package BelviLin;

public class ResultRowFactory {
	public static ResultRow create() { return new ResultRow(); }
}
