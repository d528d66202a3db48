package BelviLin;

class KeyedBlockCipher extends BlockCipherBase {
    private int[] keySchedule= new int[32];
    
    KeyedBlockCipher(byte[] key, byte[] iv, int cipherMode, 
                     int bufferSize, int mru) 
    {
        super(iv,8,8,cipherMode,bufferSize,mru);
        DesCore.expandKey(key,0,keySchedule);
        padding=true;
        chaining=true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        DesCore.crypt(block, keySchedule);
    }
}
