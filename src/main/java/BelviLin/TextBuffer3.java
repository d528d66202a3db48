/*
 * Holds a string that is never null, since setText stores empty text for null; reset and setText
 * return 0.
 */
package BelviLin;

public class TextBuffer3
{
  private String text = "";
  
  public int length()
  {
    return this.text.length();
  }
  
  public int reset()
  {
    this.text = "";
    return 0;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public int setText(String text)
  {
    this.text = (text == null ? "" : text);
    return 0;
  }
}
