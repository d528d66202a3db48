package BelviLin;

public interface EngineListener extends EngineEvents {
}
