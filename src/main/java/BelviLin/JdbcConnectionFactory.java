/*
 * Checks that the driver name and connection string are non-blank, then looks up a provider by a
 * fixed name and the URL and wraps it in a QboSchemaAdapter.
 */
package BelviLin;

/**
 * Connection factory that opens connections through a registered provider.
 */
public class JdbcConnectionFactory implements ConnectionFactory {

  @Override
  public BaseConnection connect(String name, String driverName, String url, String configFile) throws Exception {
    if (StringUtils.isBlank(driverName)) {
      throw ErrorUtils.wrap(new ErrorBuilder("The driver can't be empty."));
    }
    else if (StringUtils.isBlank(url)) {
      throw ErrorUtils.wrap(new ErrorBuilder("The connection string can't be empty."));
    }
    else {
      try {
        ApiConnection api = (ApiConnection)ProviderRegistry.getInstance().getProvider("MySql Remoting JDBC", url);
        return new QboSchemaAdapter(api, driverName, url);
      }
      catch (Exception ex) {
        // Any failure from the lookup, the cast or the adapter constructor is passed through
        // ErrorUtils.wrap.
        throw ErrorUtils.wrap((Throwable)ex);
      }
    }
  }

}
