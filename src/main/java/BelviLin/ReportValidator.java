package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * This helper class validates the property values for a report.
 * 
 * 
 */
public class ReportValidator {

	/** Properties to validate */
	private final Hashtable<String, Object> properties;

	/** Converter passed to each check. */
	private final DateFormatter converter;

	/** Cache of rules by property name */
	private final HashMap<String, PropertyRule> rulesByProperty;

	/** Buffer to hold the error messages */
	private final StringBuilder errors;

	/**
	 * true if unit test instead of normal mode otherwise false
	 */
	private final boolean unitTestMode;

	/**
	 * Constructor.
	 * 
	 * @param values
	 *            Hashtable to validate
	 * @param rules
	 *            Set of rules to check against.
	 * @param converter
	 *            Converter passed to each check.
	 * 
	 */
	public ReportValidator(final Hashtable<String, Object> values, final List<PropertyRule> rules,
			final DateFormatter converter) {
		properties = values;
		this.converter = converter;
		errors = new StringBuilder();
		unitTestMode = StringUtils.toBoolean((String) values.get("isunittest"), false);

		rulesByProperty = new HashMap<String, PropertyRule>();
		if (null != rules) {
			for (int i = 0; i < rules.size(); i++) {
				final PropertyRule rule = rules.get(i);
				rulesByProperty.put(rule.name.toLowerCase(), rule);
			}
		}
	}

	/**
	 * Validates the property values by looking up in the map and executing each
	 * test.
	 * 
	 * @throws ReportException2
	 *             the query exception
	 */
	public void validate(final HashMap<String, ValidationCheck[]> checks) throws ReportException2 {
		if (null == checks || checks.size() == 0) {
			return;
		}
		String[] keys;
		if (unitTestMode) {
			keys = StringUtils.sortedKeys(checks);
		} else {
			keys = checks.keySet().toArray(new String[0]);
		}
		for (final String property : keys) {
			final String name = property.toLowerCase();
			final Object value = properties.get(name);
			if (null != value) {
				validateProperty(name, value, checks.get(property));
			}
		}
	}

	/**
	 * Throws an exception summarizing any errors found.
	 * 
	 * @throws ReportException2
	 *             the query exception
	 */
	public ReportException2 throwIfErrors() throws ReportException2 {
		if (errors.length() > 0) {
			throw ErrorUtils.wrap(new ErrorBuilder.Builder()
					.message(errors.toString())
					.category(ErrorCategory.CORE)
					.code(327683)
					.build());
		}
		return null;
	}

	/**
	 * Validates a specific property.
	 * 
	 * @param property
	 *            Name of the property
	 * @param value
	 *            Value of the property
	 * @param checks
	 *            Array of checks for this property.
	 * @throws ReportException2
	 *             the query exception
	 */
	private void validateProperty(final String property, final Object value, final ValidationCheck[] checks)
			throws ReportException2 {

		// If there are no checks, successful by default
		if (null == checks || checks.length == 0) {
			return;
		}

		final List<String> messages = new ArrayList<String>();

		final PropertyRule rule = (PropertyRule) rulesByProperty.get(property);
		if (rule == null) {
			return;
		}

		final String displayName = rule.displayName;
		for (final ValidationCheck check : checks) {
			final ValidationResult result = check.check(rule, value, converter);
			if (!result.isValid()) {
				messages.add(result.getMessage());
				if (result.isTerminal()) {
					appendErrors(displayName, messages.size(), messages);
					return;
				}
			}
		}

		final int count = messages.size();

		if (count > 0) {
			appendErrors(displayName, count, messages);
		}
	}

	/**
	 * Report an error for the property
	 * 
	 * @param property
	 *            Name of the property
	 * @param count
	 *            Number of errors
	 * @param messages
	 *            Corresponding error messages.
	 */
	private void appendErrors(final String property, final int count, final List<String> messages) {
		errors.append("\r\n");
		final StringBuilder builder = new StringBuilder();
		builder.append("------------------------------------------------").append("\r\n");
		builder.append("Validation error" + (count == 1 ? "" : "s") + " for property '" + property + "': ");
		builder.append("\r\n");

		for (int i = 0; i < count; i++) {
			if (i > 0) {
				builder.append("\r\n");
			}
			builder.append("\u2022 ").append(messages.get(i));
		}
		errors.append(builder);
	}
}
