package BelviLin;

/** A field of ProtocolClient.getFields(), as SqlSessionWrapper reads it. */
public interface FieldMetadata {
	int getTypeCode();

	boolean isNullable();

	boolean isReadOnly();

	String getLabel();

	int getScale();
}
