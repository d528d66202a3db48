package BelviLin;

import java.util.Map;

/** The driver's connection (Connection2) as the table readers use it. */
class DbConnection extends Connection2 {
	DbConnection(Map<String, String> properties) {
		super(properties);
	}

	/** AbstractTableProcessor sets it "ON" after reading the labels; what it switches is not known. */
	void setOption(String value) {
		setProperty("Option", value);
	}
}
