/*
 * Marker interface adding no members beyond CertificateSource, for certificate-bearing types.
 */
package BelviLin;

public interface CertificateHolder extends CertificateSource {}
