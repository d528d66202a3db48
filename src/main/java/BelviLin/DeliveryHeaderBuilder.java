package BelviLin;

public class DeliveryHeaderBuilder extends BaseDocumentBuilder {
    private FieldValue messageId = new FieldValue();
    private FieldValue secureTransport = new FieldValue();
    private FieldValue messageDateTime = new FieldValue();
    private FieldValue receiverDomain = new FieldValue();
    private FieldValue receiverIdentifier = new FieldValue();
    private FieldValue receiverLocation = new FieldValue();
    private FieldValue senderDomain = new FieldValue();
    private FieldValue senderIdentifier = new FieldValue();
    private FieldValue senderLocation = new FieldValue();
    private FieldValue trackingId = new FieldValue();

    private boolean strict = true;

    /**
     * <p>Constructor.</p>
     * @param source Source object.
     */
    public DeliveryHeaderBuilder(Object source) {
        super(source, "Delivery");
        this.initialize();
    }


    /**
     * <p>Init builder.</p>
     */
    protected void initialize() {
        try {
            setSecureTransport(true);
            setMessageDateTime("");
            setReceiverDomain("DUNS");
            setReceiverIdentifier("");
            setReceiverLocation("");
            setSenderDomain("DUNS");
            setSenderIdentifier("");
            setSenderLocation("");
            setTrackingId("");
        } catch (EngineException e) {
            return;
        } finally {
            super.finish();
        }
    }

    @Override
    protected void validateHeader() throws EngineException {
        setValue(secureTransport, "/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator", true);
        setValue(messageDateTime, "/DeliveryHeader/messageDateTime/DateTimeStamp", "../..", true);

        validateParty("messageReceiverIdentification", receiverDomain, receiverIdentifier, receiverLocation);
        if (!receiverDomain.matches("DUNS")) throw new EngineException(3008, "Unknown value for message receiver domain.");

        validateParty("messageSenderIdentification", senderDomain, senderIdentifier, senderLocation);
        if (!senderDomain.matches("DUNS")) throw new EngineException(3008, "Unknown value for message sender domain.");

        setValue(trackingId, "/DeliveryHeader/messageTrackingID/InstanceIdentifier", true);
    }

    /**
     * <p>Validates party information.</p>
     * @param path Path to party node.
     * @param domain Output buffer for domain.
     * @param identifier Output buffer for Identifier.
     * @param location Output buffer for location.
     * @throws EngineException Document missed party information.
     */
    private void validateParty(String path, FieldValue domain, FieldValue identifier, FieldValue location) throws EngineException {
        navigate(path + "/PartnerIdentification", true);
        if (navigate("domain", false)) {
            setValue(domain, "FreeFormText/", "../..", true);
        } else {
            domain.set("DUNS");
        }

        setValue(identifier, "GlobalBusinessIdentifier", "..", true);
        if (navigate("locationID/Value", false)) {
            location.set(readLocationId());
            navigate("../..", true);
        }

        navigate("../..", true);
    }

    /**
     * <p>Set Message ID in header.</p>
     * @param value New value for message ID field.
     */
    public void setMessageId(String value) {
        setValue(messageId, value);
    }

    /**
     * <p>Set strict mode flag.</p>
     * @param strict New value for strict flag.
     */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * <p>Set message date time.</p>
     * @param value New value for date time field.
     */
    public void setMessageDateTime(String value) throws EngineException {
        setValue(messageDateTime, value);
    }

    /**
     * <p>Set value for receiver identifier.</p>
     * @param value New value for identifier field.
     */
    public void setReceiverIdentifier(String value) throws EngineException {
        setValue(receiverIdentifier, value);
    }

    /**
     * <p>Set domain for receiver party.</p>
     * @param value New value for domain field.
     */
    public void setReceiverDomain(String value) throws EngineException {
        setValue(receiverDomain, value);
    }

    /**
     * <p>Set location identifier for receiver party.</p>
     * @param value New value for location identifier field.
     */
    public void setReceiverLocation(String value) throws EngineException {
        setValue(receiverLocation, value);
    }

    /**
     * <p>Set sender party identifier.</p>
     * @param value New value for identifier field.
     */
    public void setSenderIdentifier(String value) throws EngineException {
        setValue(senderIdentifier, value);
    }

    /**
     * <p>Set domain for sender party.</p>
     * @param value New value for domain field.
     */
    public void setSenderDomain(String value) throws EngineException {
        setValue(senderDomain, value);
    }

    /**
     * <p>Set sender location identifier.</p>
     * @param value New value for location field.
     */
    public void setSenderLocation(String value) throws EngineException {
        setValue(senderLocation, value);
    }

    /**
     * <p>Set tracking id for document.</p>
     * @param value New value for tracking id field.
     */
    public void setTrackingId(String value) throws EngineException {
        setValue(trackingId, value);
    }

    /**
     * <p>Set secure transport property</p>
     * @param value New value for secure transport property
     */
    public void setSecureTransport(boolean value) throws EngineException {
        setValue(secureTransport, value);
    }
}
