/*
 * Turns error info into an SQLException, always as a DriverSQLException.
 */
package BelviLin;

import java.sql.SQLException;

public class SqlExceptionFactory
implements SqlExceptionProvider {
    @Override
    public SQLException createException(ErrorInfo parse) {
        return new DriverSQLException(parse);
    }
}
