/*
 * Block cipher stream with padding on and stream mode off. The constructor expands the key once
 * into a 32-int DesCore schedule, which processBuffer applies to every buffer.
 */
package BelviLin;

class KeyedBlockCipher extends CipherStream {
    private int[] keySchedule= new int[32];
    
    KeyedBlockCipher(byte[] key, byte[] iv, int cipherMode, 
                     int bufferSize, int mru) 
    {
        super(iv,8,8,cipherMode,bufferSize,mru);
        DesCore.expandKey(key,0,keySchedule);
        noPadding=false;
        streamMode=false;
    }
    
    @Override
    protected void processBuffer() throws Exception {
        DesCore.crypt(buffer, keySchedule);
    }
}
