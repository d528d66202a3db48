package BelviLin;

/** One check of a property value. */
public interface ValidationCheck {
	ValidationResult check(PropertyRule rule, Object value, DateFormatter converter) throws ReportException2;
}
