package BelviLin;

class MimeBodyPartCodec extends CompositeCodec {

    CertificateCodec certificatePart = new CertificateCodec();
    ContentCodec contentPart = new ContentCodec();
    DigestCodec digestPart = new DigestCodec();
    private boolean partOneDone= false;
    private boolean partTwoDone= false;

    public MimeBodyPartCodec() {
        super();
        // optional part with context tag [1], absent until detected
        certificatePart.setPresent(false);
        certificatePart.tag = 161;
        // optional part with context tag [2], absent until detected
        digestPart.setPresent(false);
        digestPart.tag = 162;
    }

    public MimeBodyPartCodec(CodecParent newParent) {
        super(newParent);
        // optional part with context tag [1], absent until detected
        certificatePart.setPresent(false);
        certificatePart.tag = 161;
        // optional part with context tag [2], absent until detected
        digestPart.setPresent(false);
        digestPart.tag = 162;
    }

    /**
     * Writes the codecs content to the output buffer.
     *
     * @exception EngineException
     */
    @Override
    public void encode(OutputBuffer buffer) throws EngineException {
        OutputBuffer dummy = new OutputBuffer();
        firstField.encode(dummy);
        secondField.encode(dummy);
        thirdField.encode(dummy);

        if (certificatePart.isPresent()) {
            certificatePart.setTag(161);
            certificatePart.encode(dummy);
        }
        contentPart.encode(dummy);
        if (digestPart.isPresent()) {
            digestPart.setTag(162);
            digestPart.encode(dummy);
        }
        dummy.wrapWithTag(tag);

        buffer.write(dummy.toByteArray());
    }

    /**
     * Decodes the parts from the buffer and sets the codecs' fields to the
     * decoded values. Return the offset to the next structure to be parsed.
     */
    @Override
    protected int decodeContent(byte[] buffer, int offset) {
        offset = firstField.decode(buffer, offset);
        if (!firstField.decoded) {
            return offset;
        }
        offset = secondField.decode(buffer, offset);
        if (!secondField.decoded) {
            return offset;
        }
        offset = thirdField.decode(buffer, offset);
        if (!thirdField.decoded) {
            return offset;
        }

        // Check if we have a cert part
        if (!partOneDone) {
            if (offset >= buffer.length) {
                return offset;
            }
            detectCertificatePart(buffer, offset);
        }

        if (certificatePart.isPresent()) {
            offset = certificatePart.decode(buffer, offset);
        }
        offset = contentPart.decode(buffer, offset);
        if (!contentPart.decoded) {
            return offset;
        }
        if (offset < buffer.length) {
            // Check if we have a digest part
            if (!partTwoDone) {
                detectDigestPart(buffer, offset);
            }

            if (digestPart.isPresent()) {
                offset = digestPart.decode(buffer, offset);
            }
        }
        return finishDecode(buffer, offset);
    }

    protected void detectCertificatePart(byte[] buffer, int offset) {
        int ih = peekTag(buffer, offset);
        if (ih == 161) {
            certificatePart.setPresent(true);
        } else {
            certificatePart.setPresent(false);
        }
        partOneDone = true;
    }

    protected void detectDigestPart(byte[] buffer, int offset) {
        int ih = peekTag(buffer, offset);
        if (ih == 162) {
            digestPart.setPresent(true);
        } else {
            digestPart.setPresent(false);
        }
        partTwoDone = true;
    }

}
