package BelviLin;

public interface ResponseHandler extends FieldMapping {
}
