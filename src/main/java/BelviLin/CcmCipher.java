/*
 * Provides CCM authenticated encryption: processCcm encrypts or decrypts a byte range in place
 * with a counter-mode block cipher, and computeCcmTag builds the CBC-MAC tag from the B0 block,
 * the length-prefixed and zero-padded associated data, then the payload. On encryption the tag is
 * computed from the plaintext and encrypted into params.mac. On decryption the tag and data are
 * decrypted first, then the tag is recomputed over the plaintext and compared.
 */
package BelviLin;

 public class CcmCipher extends AeadBaseCipher{

    public CcmCipher() throws ProtocolException {
        super();
    }

    static void processCcm(CcmParameters params, byte[] data, int offset, int length, 
            boolean isEncrypt) throws ProtocolException
    {
        // CCM allows nonces of 7 to 13 bytes, leaving 2 to 8 bytes for the length field.
        if (params.nonce == null || params.nonce.length < 7 || params.nonce.length > 13)
            throw new ProtocolException("Invalid nonce.");

        // params.mac must be allocated at exactly macLength, since it receives the tag on
        // encryption and supplies it on decryption.
        if (params.mac == null || params.mac.length != params.macLength)
            throw new ProtocolException("Invalid parameter: tag.");

        // L: number of bytes used for the payload length
        int L = 15 - params.nonce.length;
        // A 13-byte nonce gives L = 2, so the data must be shorter than 1 << 16 = 65536 bytes; for
        // L of 4 or more the check is skipped, as 1 << 32 would overflow an int.
        if (L < 4 && length >= (1 << (8 * L)))
            throw new ProtocolException("The data is too large.");

        // 
        // Counter block A0.
        //

        byte[] ctr0 = new byte[16];
        // Counter block A0 holds L - 1 in its flag bits, then the nonce; the remaining counter
        // bytes start at zero.
        ctr0[0] = (byte)((L - 1) & 0x07);
        System.arraycopy(params.nonce, 0, ctr0, 1, params.nonce.length); 

        final CcmBlockCipher ctrCipher = new CcmBlockCipher();
        ctrCipher.setKey(params.key);
        ctrCipher.setIv(ctr0);
        ctrCipher.setMode(6); 
        ctrCipher.setPaddingMode(1); 

        CbcMacEngine macEngine = new CbcMacEngine(new CcmBlockCipher(), params.key);
        macEngine.reset();

        int ofs = offset;
        // Block size in bytes, 16 for a 128-bit cipher.
        int blockSize = ctrCipher.getBlockSizeBits() / 8;

        if (isEncrypt)
        {

            // Encrypt S0 to Sm
            final BlockTransform ctrTransform = ctrCipher.createEncryptor();
            // compute the CBC-MAC tag
            final byte[] mac; 
            
            // The tag is computed over the plaintext, before the data is encrypted in place.
            mac = computeCcmTag(params, macEngine, data, offset, length);
            try
            {
                // The tag is transformed first, matching the decrypt branch, which also handles
                // the tag before the data.
                ctrTransform.transformBlock(mac, 0, mac.length, mac, 0);
            }
            catch (Exception e)
            {
                throw new ProtocolException(e.toString());
            }
            // Only the first macLength bytes of the encrypted tag are returned, for example 8 of
            // the 16.
            System.arraycopy(mac, 0, params.mac, 0, params.macLength);

            // Every block except the last is processed here: with length 40 and 16-byte blocks it
            // covers bytes 0-31 and leaves 8 bytes; with length 32 it covers 0-15 and leaves a
            // full block.
            for (; ofs < offset + length - blockSize; ofs += blockSize) {
                try
                {
                    ctrTransform.transformBlock(data, ofs, mac.length, data, ofs);
                }
                catch (Exception e)
                {
                    throw new ProtocolException(e.toString());
                }
            }

            final byte[] block; 
            // The remaining 1 to 16 bytes go into a zero-filled block for the final transform, and
            // only that many bytes are copied back.
            if ((offset + length - ofs) > 0) {
                // for the last block
                block = new byte[blockSize];
                System.arraycopy(data, ofs, block, 0, offset + length - ofs);
            } else
                block = new byte[0];
            final byte[] processedBlock;
            try
            {
                processedBlock = ctrTransform.transformFinalBlock(block, 0, block.length);
            }
            catch (Exception e)
            {
                throw new ProtocolException(e.toString());
            }
            System.arraycopy(processedBlock, 0, data, ofs, offset + length - ofs);
        } else {
            // Decrypt
            // decrypt S0 first (for tag)
            final BlockTransform ctrTransform = ctrCipher.createDecryptor();
            // The received tag is placed into a zero-filled block-sized buffer before being
            // decrypted.
            final byte[] mac = new byte[blockSize];

            try
            {
                System.arraycopy(params.mac, 0, mac, 0, params.macLength);
                ctrTransform.transformBlock(mac, 0, mac.length, mac, 0);

                // decrypt S1 to Sm-1
                ofs += ctrTransform.transformBlock(data, offset, length, data, offset);

                // decrypt the last block
                final int macOffset = offset + length - ofs;
                // The tail is handled the same way as on encryption: copied into a zero-filled
                // block, transformed, and only the real bytes copied back.
                final byte[] blk = new byte[blockSize];
                System.arraycopy(data, ofs, blk, 0, macOffset);
                final byte[] sa = ctrTransform.transformFinalBlock(blk, 0, blockSize);
                System.arraycopy(sa, 0, data, ofs, macOffset);
            }
            catch (Exception e)
            {
                throw new ProtocolException(e.toString());
            }
            // Decryption is done
            // Now verify the CBC-MAC
            final byte[] calcMac = computeCcmTag(params, macEngine, data, offset, length);
            boolean match = true;
            // Compares all macLength bytes without stopping at the first mismatch.
            for(int i = 0; i < params.macLength; ++i)
                if(calcMac[i] != mac[i])
                    match = false;

            if (!match)
                throw new ProtocolException("Failed to decrypt. Invalid Mac.");
        }
    }

    static byte[] computeCcmTag(CcmParameters params, CbcMacEngine macEngine, 
        final byte[] data, final int offset, final int length) throws ProtocolException 
    {

        // B_0
        final byte[] b0 = new byte[16];    // always 16 bytes

        // derive B_0 flag bits
        final boolean isWithAad = params.associatedData != null && params.associatedData.length > 0;
        // Bit 6 of the B0 flags marks that associated data follows.
        if (isWithAad)
            b0[0] |= 0x01 << 6;   // flag bit for associated data

        // M field: (tag length - 2) / 2
        b0[0] |= ((params.macLength - 2) / 2 & 0x07) << 3;

        // L field
        b0[0] |= ((15 - params.nonce.length) - 1) & 0x07;

        // N field
        System.arraycopy(params.nonce, 0, b0, 1, params.nonce.length);

        // data field, store length of actual payload
        int i = 0;
        // The payload length is written big-endian from the last byte backwards: 300 (0x12C) gives
        // b0[15] = 0x2C and b0[14] = 0x01.
        for (int length_tmp = length; length_tmp > 0; i++)
        {
            b0[b0.length - 1 - i] = (byte)(length_tmp & 0xFF);
            length_tmp >>>= 8;
        }

        // B0 must be the first block fed to the MAC.
        macEngine.processBlock(b0, 0, b0.length, null, 0);

        // B_1
        if (isWithAad) {
            // associated data is present
            int alen = 0;
            // Associated data shorter than 0xFF00 bytes is prefixed with a 2-byte length (20 bytes
            // gives 0x00 0x14); longer data uses 0xFF 0xFE and then a 4-byte length.
            if (params.associatedData.length < 0xFF00) {
                //need only 2 bytes
                alen = 2;
                macEngine.processByte((byte)(params.associatedData.length >> 8));
                macEngine.processByte((byte)params.associatedData.length);
            } else {
                // 0xFFFE marker followed by a 4 byte length
                alen = 6;
                macEngine.processByte((byte)0xFF);
                macEngine.processByte((byte)0xFE);
                macEngine.processByte((byte)(params.associatedData.length >> 24));
                macEngine.processByte((byte)(params.associatedData.length >> 16));
                macEngine.processByte((byte)(params.associatedData.length >> 8));
                macEngine.processByte((byte)params.associatedData.length);
            }
            macEngine.processBlock(params.associatedData, 0, params.associatedData.length, null, 0);

            // zero padding the block
            if (((alen + params.associatedData.length) % 16) != 0) {
                // Pads the length prefix plus associated data to a 16-byte boundary: 2 + 20 = 22
                // bytes leaves 6, so 10 zero bytes follow.
                for (int j = (alen + params.associatedData.length) % 16; j != 16; ++j) {
                    macEngine.processByte((byte)0);
                }
            }
        }

        // payload
        macEngine.processBytes(data, offset, length);
        // The tag is taken after the payload has been fed, so the payload follows B0 and the
        // associated data.
        byte[] mac = macEngine.getMac();
        return mac;
    }

}
