package BelviLin;

public interface TextProcessor {
}
