package BelviLin;

public class EncodingEngine extends DecoderEngine {
}
