package BelviLin;

public interface HttpEventListener extends ConfigSource {
}
