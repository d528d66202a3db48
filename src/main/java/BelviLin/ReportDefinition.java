package BelviLin;

import java.util.ArrayList;

public class ReportDefinition {
	private final String[] reportColumns;
	private final ArrayList<String[]> filterMappings;
	private final String[] defaultColumns;
	private final String code;
	private final String displayName;
	private boolean customColumns;

	public ReportDefinition(String[] reportColumns, ArrayList<String[]> filterMappings, String[] defaultColumns, String code, String displayName) {
		this.reportColumns = reportColumns;
		this.filterMappings = filterMappings;
		this.defaultColumns = defaultColumns;
		this.code = code;
		this.displayName = displayName;
	}

	public String[] getReportColumns() {
		return reportColumns;
	}

	public ArrayList<String[]> getFilterMappings() {
		return filterMappings;
	}

	public String[] getDefaultColumns() {
		return defaultColumns;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setCustomColumns(boolean customColumns) {
		this.customColumns = customColumns;
	}

	// reports registered with custom columns are the ones whose rows carry an indentation level
	public boolean supportsIndentation() {
		return customColumns;
	}
}
