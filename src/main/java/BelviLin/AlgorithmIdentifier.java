/*
 * Reads and writes a DER algorithm identifier: a sequence holding an OID and an optional
 * parameters element. decode enters the sequence and reads the OID. An ASN.1 NULL parameter
 * becomes an empty array, an absent one becomes null, and anything else is kept raw. For
 * recognised OIDs that raw element is also parsed into PssParams, Pbes2Params, Pkcs12Params or
 * DsaParams. encode rebuilds parameterBytes from the parameter object for three of those OIDs,
 * then writes the sequence using the same three-state convention.
 */
package BelviLin;

// ASN.1 algorithm identifier: an OID with optional parameters.
class AlgorithmIdentifier
{
    /**
     * Dotted OID text; stays empty until decode runs, and encode writes whatever it holds.
     */
    public String algorithm = "";
    /**
     * Three states that encode depends on: null means no parameters element, a zero-length array
     * means an explicit NULL, and anything else is the element bytes returned by readElement.
     */
    public byte[] parameterBytes = null;
    /**
     * Decoded parameter object, set only for recognised OIDs; it stays null after a NULL or absent
     * parameter and for unrecognised OIDs.
     */
    public Object parameters = null;

    public void decode(AsnReader asnReader)
    {
        // 48 = constructed SEQUENCE tag
        this.decode(asnReader, 48);
    }

    /**
     * The caller can pass a tag other than the universal SEQUENCE tag, and the same tag is used
     * when entering the sequence.
     */
    public void decode(AsnReader asnReader, int sequenceTag)
    {

        asnReader.enterSequence(sequenceTag);

        this.algorithm = asnReader.readOid();

        if (asnReader.hasMore())
        {
            int tag = asnReader.peekTag();
            // 5 = ASN.1 NULL
            if (tag == 5)
            {
                asnReader.readNull();
                this.parameterBytes = ByteConstants.EMPTY;
            }
            else
            {
                // The raw bytes are kept even when they are parsed further, so encode can write
                // them back unchanged for OIDs it does not re-serialise, such as the Pkcs12Params
                // ones.
                this.parameterBytes = asnReader.readElement();

                if (this.algorithm.equals("1.2.840.113549.1.1.10"))
                {
                    PssParams pssParams = new PssParams();
                    // Each parameter parser gets its own AsnReader over the captured bytes, so the
                    // outer reader's position is not moved by parsing.
                    pssParams.decode(new AsnReader(this.parameterBytes));
                    this.parameters = pssParams;
                }
                else if (this.algorithm.equals("1.2.840.113549.1.5.13"))
                {
                    Pbes2Params pbes2Params = new Pbes2Params();
                    pbes2Params.decode(new AsnReader(this.parameterBytes));
                    this.parameters = pbes2Params;
                }
                else if (this.algorithm.equals("1.2.840.113549.1.12.1.1") || this.algorithm.equals("1.2.840.113549.1.12.1.2") ||
                        this.algorithm.equals("1.2.840.113549.1.12.1.3") || this.algorithm.equals("1.2.840.113549.1.12.1.4") ||
                        this.algorithm.equals("1.2.840.113549.1.12.1.5") || this.algorithm.equals("1.2.840.113549.1.12.1.6"))
                {
                    Pkcs12Params pkcs12Params = new Pkcs12Params();
                    pkcs12Params.decode(new AsnReader(this.parameterBytes));
                    this.parameters = pkcs12Params;
                }
                else if (this.algorithm.equals("1.2.840.10046.2.1"))
                {
                    DsaParams dsaParams = new DsaParams();
                    dsaParams.decode(new AsnReader(this.parameterBytes));
                    this.parameters = dsaParams;
                }
            }
        }
        else
        {
            // With no element after the OID, parameterBytes stays null and encode omits the
            // parameters completely.
            this.parameterBytes = null;
        }

        // Must pair with the enterSequence above; it runs on every path, including after a NULL
        // parameter.
        asnReader.exitSequence();
    }

    public void encode(DerWriter asnWriter)
    {

        this.encode(asnWriter, 48);
    }

    public void encode(DerWriter asnWriter, int sequenceTag)
    {

        asnWriter.beginSequence(sequenceTag);

        asnWriter.writeOid(this.algorithm);

        // A decoded object takes priority: for the PSS, DSA and PBES2 OIDs, parameterBytes is
        // regenerated from it, replacing whatever decode stored.
        if (this.parameters != null)
        {
            DerWriter writer = new DerWriter();

            if (this.algorithm.equals("1.2.840.113549.1.1.10"))
            {
                // If parameters holds some other type, nothing is written to the writer before its
                // bytes replace parameterBytes.
                if (this.parameters instanceof PssParams)
                {
                    ((PssParams) this.parameters).encode(writer);
                }

                this.parameterBytes = writer.toByteArray();
            }
            else if (this.algorithm.equals("1.2.840.10046.2.1"))
            {
                if (this.parameters instanceof DsaParams)
                {
                    ((DsaParams) this.parameters).encode(writer);
                }

                this.parameterBytes = writer.toByteArray();
            }
            else if (this.algorithm.equals("1.2.840.113549.1.5.13"))
            {
                if (this.parameters instanceof Pbes2Params)
                {
                    ((Pbes2Params) this.parameters).encode(writer);
                }

                this.parameterBytes = writer.toByteArray();
            }
        }

        // Mirrors decode: null writes nothing, an empty array writes NULL, and any other content
        // is copied verbatim.
        if (this.parameterBytes != null)
        {
            if (this.parameterBytes.length == 0)
                asnWriter.writeNull();
            else
                asnWriter.writeRaw(this.parameterBytes);
        }

        asnWriter.endSequence();
    }
}
