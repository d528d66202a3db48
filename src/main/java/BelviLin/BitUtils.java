package BelviLin;

/**
 * Static bit utility functions
 */
public class BitUtils {
  /**
   * Return the upper half of a 32 bit int as a 16 bit int
   *
   * @param i - int to read from
   * @return - half word
   */
  public static int getHighWord(final int i) {
    return i >> 16 & 0xffff;
  }
}
