package BelviLin;

public interface FieldMapping extends QueryCallback {
}
