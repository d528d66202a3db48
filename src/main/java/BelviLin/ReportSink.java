package BelviLin;

/**
 * This interface defines callback methods for reported data.
 *
 */
public interface ReportSink extends ReportOutput {
  
  /**
   * Callback to report name-value pair
   * @param name
   * @param value
   */
  void putPair(final String name, final String value);
  
  /**
   * Callback to report named byte data
   * @param name
   * @param key
   * @param iv
   * @param bytes
   */
  void putBytes(final String name, final String key, final String iv, final byte[] bytes);
  
  /**
   * Callback to report stored entry
   * @param name
   * @param data
   * @param match
   * @param flags
   */
  void putEntry(final String name, final String data, final String match, final String flags);
  
  /**
   * Callback to report info message
   * @param code
   * @param data
   */
  void putMessage(final int code, final String data);
  
  /**
   * Callback to report log message
   * @param code
   * @param data
   */
  void putDetail(final int code, final String data);
  
  /**
   * Callback to report error code
   * @param code
   */
  void putCode(final int code);
  
  /**
   * Callback to send reported warning
   * @param code
   * @param data
   */
  void putWarning(final int code, final String data);
  
  /**
   * Callback to send reported property
   * @param name
   * @param data
   */
  void putOption(final String name, final String data);
  
  /**
   * Callback to report next data row
   * @param code
   * @param scope
   * @param name
   * @param data
   */
  void putRow(final String code, final String scope, final String name, final String data, final String extra, final boolean flag);
  
  /**
   * Callback to send stored count
   * @param count
   */
  void putCount(final int count);
  
  /**
   * Callback to send next stored payload
   * @param length
   * @param data
   * @param dims
   * @param bytes
   */
  void putPayload(final int length, final long data, final int dims, final byte[] bytes);
  
  /**
   * Callback to send the given list of values
   * @param name
   * @param data
   * @param match
   * @param flags
   */
  void putList(final String name, final String[] data, final String match, final boolean[] flags);
}
