package BelviLin;

public interface ProgressReporter {
	void onProgress(int percentage);
}
