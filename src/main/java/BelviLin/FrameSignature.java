package BelviLin;

public class FrameSignature {
}
