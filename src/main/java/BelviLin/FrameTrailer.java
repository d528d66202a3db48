package BelviLin;

public class FrameTrailer {
}
