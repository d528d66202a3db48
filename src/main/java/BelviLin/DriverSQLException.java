package BelviLin;

import java.sql.SQLException;

public class DriverSQLException extends SQLException {
	public DriverSQLException(ErrorInfo error) {
		super(error.message, error.cause);
	}
}
