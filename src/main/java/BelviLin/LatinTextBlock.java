/*
 * Decodes an element whose tag is 48 and turns its content bytes into a string using ISO-8859-1.
 */
package BelviLin;

class LatinTextBlock extends AsnNode {
  public String text = "";

  public LatinTextBlock() {
    tag = 48;
  }

  @Override
  protected int decode(byte[] bb, int i) {
    // j is the position returned by the base decode, handed back unchanged once text is set.
    int j = super.decode(bb, i);
    AsnNode xx = new AsnNode();
    xx.setConstructed(false);
    xx.setContent(this.content);
    AsnNode xx2 = new AsnNode();
    xx2.setConstructed(false);
    xx2.setContent(xx.content);
    AsnNode xx3 = new AsnNode();
    xx3.setConstructed(false);
    xx3.setContent(xx2.content);
    byte[] bytes = xx3.content;
    String encoding = "ISO-8859-1";

    try {
      // If the conversion throws, text is reset to empty.
      this.text = new String(bytes, encoding);

    } catch (Exception exception) { this.text = ""; }


    return j;
  }
}
