package BelviLin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ErrorBuilder {
	int code;
	ErrorCategory category;
	final Map<String, String> properties = new LinkedHashMap<>();

	public ErrorBuilder(ErrorCategory category, int code, String message) {
		this.category = category;
		this.code = code;
		properties.put(ErrorFactory.MESSAGE_KEY, message);
	}

	public ErrorBuilder(String message) {
		this(ErrorCategory.CORE, 0, message);
	}

	String getMessage() {
		return properties.get(ErrorFactory.MESSAGE_KEY);
	}

	public static ReportException2 create(String code, String message, Object[] args) {
		return new ReportException2(code, format(message, args));
	}

	public static String format(String pattern, Object[] args) {
		return Messages.format(pattern, args);
	}

	public static class Builder {
		private final ErrorBuilder error = new ErrorBuilder(null);

		public Builder code(int code) {
			error.code = code;
			return this;
		}

		public Builder category(ErrorCategory category) {
			error.category = category;
			return this;
		}

		public Builder source(ErrorCategory category) {
			return category(category);
		}

		public Builder message(String text) {
			return property(ErrorFactory.MESSAGE_KEY, text);
		}

		public Builder message(String pattern, Object[] args) {
			return message(Messages.format(pattern, args));
		}

		public Builder property(String key, String value) {
			error.properties.put(key, value);
			return this;
		}

		public Builder detail(String key, String value) {
			return property(key, value);
		}

		public ErrorBuilder build() {
			return error;
		}
	}
}
