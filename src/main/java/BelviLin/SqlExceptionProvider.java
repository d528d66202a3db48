package BelviLin;

import java.sql.SQLException;

public interface SqlExceptionProvider {
	SQLException createException(ErrorInfo error);
}
