package BelviLin;

public class JobRegistry {
	public static Job getJob(RequestContext context) { return new Job(); }
}
