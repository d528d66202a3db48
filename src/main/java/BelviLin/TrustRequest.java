/*
 * Builds TrustRequest and TrustResponse XML fragments for one certificate, read from a store
 * selected by keyType, storeType, alias and storePassword. Before writing, each XML method loads
 * the issuer name and decimal serial number through CertificateInfo. The request path always
 * reloads them and also captures the encoded certificate, while the response path fills only
 * values that are still empty. Both load paths give the content ID a generated value when it is
 * empty.
 */
package BelviLin;

import java.math.BigInteger;

public class TrustRequest extends TrustElement {

  private StringHolder issuerName = new StringHolder();
  private StringHolder serialNumber = new StringHolder();
  /**
   * Stays empty until toTrustRequestXml loads it; getCertificate hands out this array itself.
   */
  private byte[] certificate = new byte[0];

  private StringHolder contentId = new StringHolder();
  private StringHolder respondByDate = new StringHolder();
  private StringHolder responseUrl = new StringHolder();
  /**
   * Bit flags read by certUsageXml: 1 tlsClient, 2 tlsServer, 4 keyEncipherment, 8
   * digitalSignature. The default 15 sets all four bits, so all four elements are written.
   */
  private int certUsage = 15;
  /**
   * 0 writes an empty CertStatus, 1 writes Accepted and 2 writes Rejected; any other value writes
   * no status element.
   */
  private int certStatus = 0;
  private StringHolder rejectionReason = new StringHolder();

  private int keyType = 0;
  private byte[] storeType = StringEncoder.toBytes("MY");
  private String alias = "";
  private String storePassword = "";


  public TrustRequest() {
    this(true);
  }


  /**
   * With autoLoadCertificate the content ID is preset to a generated ID ending in .p7b. Otherwise
   * it stays empty until a load fills it, without that suffix.
   */
  public TrustRequest(final boolean autoLoadCertificate) {
    super();

    if (autoLoadCertificate) {
      this.contentId.setValue(CertificateIds.newId() + ".p7b");
    }
  }

  public byte[] getCertificate() {
    return this.certificate;
  }

  public String getContentId() {
    return this.contentId.getValue();
  }

  public String toTrustRequestXml(final boolean normalizeCertificate) throws EngineException {
    // Runs first, so the issuer and serial written below come from the store on every call and
    // replace any values set earlier; a load failure aborts before any XML is built.
    this.loadCertificate(normalizeCertificate);

    final StringBuffer xml = new StringBuffer();
    xml.append("  <TrustRequest>\r\n");
    xml.append(this.certUsageXml());
    xml.append("    <RespondByDate>" + this.respondByDate.getValue() + "</RespondByDate>\r\n");
    xml.append("    <ResponseURL>" + this.responseUrl.getValue() + "</ResponseURL>\r\n");
    xml.append("    <EndEntity>\r\n");
    xml.append("      <CertificateIdentifier>\r\n");
    xml.append("        <ds:X509IssuerName>" + this.issuerName.getValue() + "</ds:X509IssuerName>\r\n");
    xml.append("        <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
    xml.append("      </CertificateIdentifier>\r\n");
    xml.append("      <CertificateContentID>\r\n");
    xml.append("        " + this.contentId.getValue() + "\r\n");
    xml.append("      </CertificateContentID>\r\n");
    xml.append("    </EndEntity>\r\n");
    xml.append("  </TrustRequest>\r\n");

    return xml.toString();
  }

  public String toTrustResponseXml(final boolean normalizeCertificate) throws EngineException {
    final StringBuffer xml = new StringBuffer();

    this.loadCertificateForResponse(normalizeCertificate);

    xml.append("  <TrustResponse>\r\n");
    xml.append(this.certStatusXml());
    xml.append("    <CertificateReference>\r\n");
    xml.append("      <ds:X509IssuerName>" + this.issuerName.getValue() + "</ds:X509IssuerName>\r\n");
    xml.append("      <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
    xml.append("    </CertificateReference>\r\n");
    xml.append("  </TrustResponse>\r\n");

    return xml.toString();
  }


  private String certUsageXml() {
    final StringBuffer xml = new StringBuffer();

    if ((this.certUsage & 1) == 1) {
      xml.append("    <CertUsage>tlsClient</CertUsage>\r\n");
    }
    if ((this.certUsage & 2) == 2) {
      xml.append("    <CertUsage>tlsServer</CertUsage>\r\n");
    }
    if ((this.certUsage & 4) == 4) {
      xml.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");
    }
    if ((this.certUsage & 8) == 8) {
      xml.append("    <CertUsage>digitalSignature</CertUsage>\r\n");
    }

    return xml.toString();
  }


  private String certStatusXml() {
    final StringBuffer xml = new StringBuffer();

    if (this.certStatus == 0) {
      xml.append("    <CertStatus></CertStatus>\r\n");
    }
    if (this.certStatus == 1) {
      xml.append("    <CertStatus>Accepted</CertStatus>\r\n");
    }
    if (this.certStatus == 2) {
      xml.append("    <CertStatus>Rejected</CertStatus>\r\n");
      if (this.rejectionReason.length() > 0) {
        xml.append("    <ReasonForRejection>" + this.rejectionReason.getValue() + "</ReasonForRejection>\r\n");
      }
    }

    return xml.toString();
  }


  private void loadCertificate(final boolean normalizeCertificate) throws EngineException {
    try {
      // Opens the store on every call; any failure, including reading the serial, becomes
      // EngineException 508 carrying the cause's description.
      final CertificateInfo keyInfo = new CertificateInfo(this.keyType, this.storeType, this.alias, this.storePassword);
      this.certificate = keyInfo.getEncoded();
      this.issuerName.setValue((normalizeCertificate ? this.normalizeSubject(keyInfo.getIssuerName()) : keyInfo.getIssuerName()));
      this.serialNumber.setValue(TrustRequest.hexToDecimal(keyInfo.getSerialHex()));
    }
    catch (final Exception e) {
      throw new EngineException(508, "Failed to initialize certificate information: " + EngineException.describe(e));
    }
    // Sits outside the try, so a content ID is assigned only after the certificate data has
    // loaded.
    if (this.contentId.length() == 0) {
      this.contentId.setValue(CertificateIds.newId());
    }
  }


  // Only loads the parts that have not been set yet.
  private void loadCertificateForResponse(final boolean normalizeCertificate) throws EngineException {
    try {
      CertificateInfo keyInfo = null;
      // keyInfo is created lazily and reused, so the store is opened at most once when both values
      // are missing, and not at all when both are already set.
      if (this.issuerName.length() == 0) {
        keyInfo = new CertificateInfo(this.keyType, this.storeType, this.alias, this.storePassword);
        this.issuerName.setValue((normalizeCertificate ? this.normalizeSubject(keyInfo.getIssuerName()) : keyInfo.getIssuerName()));
      }
      if (this.serialNumber.length() == 0) {
        if (keyInfo == null) {
          keyInfo = new CertificateInfo(this.keyType, this.storeType, this.alias, this.storePassword);
        }
        this.serialNumber.setValue(TrustRequest.hexToDecimal(keyInfo.getSerialHex()));
      }
    }
    catch (final Exception e) {
      throw new EngineException(508, "Failed to initialize certificate information: " + EngineException.describe(e));
    }
    if (this.contentId.length() == 0) {
      this.contentId.setValue(CertificateIds.newId());
    }
  }


  // Expands short attribute keys (E, S, T) to their long forms.
  private String normalizeSubject(String subject) {
    // For example, E=x,S=y,CN=z becomes EMAIL=x,ST=y,CN=z. Keys are matched trimmed and
    // upper-cased, but unmatched keys are written as found. A part that does not split into
    // exactly two pieces is dropped, while its comma is still written.
    final String[] commaTok = StringEncoder.split(subject, ",", true, false);
    final StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < commaTok.length; ++i) {
      if (i > 0) {
        buffer.append(",");
      }

      final String[] equalTok = StringEncoder.split(commaTok[i], "=", true, false);
      if (equalTok.length == 2) {
        final String key = equalTok[0].trim().toUpperCase();
        if (key.equals("E")) {
          buffer.append("EMAIL");
        }
        else if (key.equals("S")) {
          buffer.append("ST");
        }
        else if (key.equals("T")) {
          buffer.append("TITLE");
        }
        else {
          buffer.append(equalTok[0]);
        }
        buffer.append("=");
        buffer.append(equalTok[1]);
      }
    }

    return buffer.toString();
  }


  // Long hex values are reassembled byte by byte into an unsigned BigInteger.
  public static String hexToDecimal(String hex) throws EngineException {
    // Up to 15 hex digits, at most 60 bits, fit a signed long, so those convert directly.
    try {
      if (hex.length() < 16) {
        return "" + StringEncoder.hexToLong(hex);
      }

      // Odd lengths get a leading zero so the string splits into whole two-digit bytes; for
      // example, 17 digits become 9 bytes.
      if (hex.length() % 2 != 0) {
        hex = "0" + hex;
      }

      final ByteList byteStack = new ByteList();
      final byte[] byt = new byte[1];
      while (hex.length() > 0) {
        final String byteStr = hex.substring(hex.length() - 2);
        hex = hex.substring(0, hex.length() - 2);
        byt[0] = (byte) StringEncoder.hexToInt(byteStr);
        byteStack.append(byt);
      }

      // byteStack was filled from the right end, least significant byte first, so copying back in
      // reverse restores most-significant-first order. The extra leading zero byte keeps
      // BigInteger from reading a set top bit as negative: sixteen F digits give
      // 18446744073709551615 instead of -1.
      final byte[] byteArr = new byte[byteStack.size() + 1];
      byteArr[0] = 0;
      for (int i = 1; i < byteArr.length; ++i) {
        byteArr[i] = byteStack.get(byteStack.size() - i);
      }

      return new BigInteger(byteArr).toString();
    }
    catch (final Exception e) {
      // Any failure, such as a null string, becomes EngineException 508 with the possibly
      // zero-padded hex in the message.
      throw new EngineException(508, "Failed to convert hex string to decimal string (hex=" + hex + ").");
    }
  }


  /**
   * The content ID generated by the default constructor is overwritten with this one. The encoded
   * certificate is not carried over, so the copy's stays empty until it loads its own. If building
   * the copy throws, super.clone() is used instead.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    try {
      final TrustRequest obj = new TrustRequest();
      obj.issuerName.setValue(this.issuerName.getValue());
      obj.serialNumber.setValue(this.serialNumber.getValue());
      obj.contentId.setValue(this.contentId.getValue());
      obj.respondByDate.setValue(this.respondByDate.getValue());
      obj.responseUrl.setValue(this.responseUrl.getValue());
      obj.rejectionReason.setValue(this.rejectionReason.getValue());
      obj.certUsage = this.certUsage;
      obj.certStatus = this.certStatus;
      obj.keyType = this.keyType;
      obj.storeType = StringEncoder.copyOf(this.storeType);
      obj.alias = this.alias;
      obj.storePassword = this.storePassword;
      return obj;
    }
    catch (final Exception e) {
      return super.clone();
    }
  }
}
