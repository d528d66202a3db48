package BelviLin;

public interface ChunkListener {
	void onTextChunk(char[] buffer, int offset, int length) throws Exception;
}
