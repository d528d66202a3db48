package BelviLin;

/** Events of DelegatingParserListener's engine (ParserWriter). */
public interface ParserEvents {
	void onNotice(int recordID, String text);

	void onItem(String source, int sourceID, String code);

	void onWarning(int funcID, String funcSource);

	void onError(int funcID, String funcSource);

	void onProgress(String source, int sourceID);

	void onReply(int index, String input, String function);

	void onRowData(String calltype, int op, String sp, int rowCount, String record, int[] params);

	void onRow(String source, int level, String call, int parameters, String partRec);

	void onRowRange(String name, int paramName, String res, int rows, String seq, int start, int end);

	void onServerAuthentication(byte[] matrix, String cat, String array, String times, boolean[] flags);

	void onStatus(String source);
}
