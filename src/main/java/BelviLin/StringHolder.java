package BelviLin;

public class StringHolder extends TextBuffer {
}
