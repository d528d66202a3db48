package BelviLin;

public interface ProgressTracker {
	void update(long progress, int total);
}
