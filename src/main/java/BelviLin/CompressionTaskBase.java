package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** Pipeline task with numbered inputs and outputs; process() moves data from the inputs to the outputs. */
public abstract class CompressionTaskBase {
	private final List<ReadableStream> inputs = new ArrayList<>();
	private final List<OutputSink> outputs = new ArrayList<>();

	// taskType: the pipeline's kind code for the task (CompressionTask passes 262658)
	protected CompressionTaskBase(long taskType) {
	}

	public void setInput(int index, ReadableStream input) {
		put(inputs, index, input);
	}

	public void setOutput(int index, OutputSink output) {
		put(outputs, index, output);
	}

	public ReadableStream getInput(int index) {
		return inputs.get(index);
	}

	public OutputSink getOutput(int index) {
		return outputs.get(index);
	}

	public abstract void process() throws EngineException;

	private static <T> void put(List<T> list, int index, T value) {
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, value);
	}
}
