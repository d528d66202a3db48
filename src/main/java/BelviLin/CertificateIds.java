package BelviLin;

public class CertificateIds extends IdGenerator {
}
