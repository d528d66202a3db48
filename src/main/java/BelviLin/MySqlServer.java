/*
 * Runs a server that speaks the MySQL protocol. It maps named configuration properties onto
 * base-class setters or its own ServerSettings, and it creates one MySqlSession per connection,
 * with a context drawn from those settings. It also registers metadata providers and uses them to
 * add INFORMATION_SCHEMA and mysql databases to the catalog when these are missing. Sessions
 * receive this.providers, so they see whatever registerProviders put there.
 */
package BelviLin;

public class MySqlServer
extends ServerBase
implements ServerComponent, ServerInfo {
    /**
     * Server-specific settings; MaxConnections and max_sessions are written both to a base setter
     * and here, and other keys land here when the settings object supports them.
     */
    private ServerSettings settings;

    public MySqlServer() {
        super("MySQL");
        this.settings = new ServerSettings(new NullListener());
    }

    @Override
    public void stop() throws Exception {
        // Once stopped is set, further calls return at once without shutting down the session
        // config or closing listeners again.
        if (this.stopped) {
            return;
        }
        if (this.sessionConfig != null) {
            this.sessionConfig.shutdown();
        }
        this.closeListeners();
        this.stopped = true;
    }

    @Override
    public void setProperty(String key, Object value) throws Exception {
        // Keys are matched case-insensitively, and each value is cast to the type its setter
        // takes, so a value of the wrong type throws ClassCastException.
        if (StringUtils.equalsIgnoreCase("ListeningPort", key)) {
            this.setListeningPort((Integer)value);
        } else if (StringUtils.equalsIgnoreCase("SSLAuthenticateClients", key)) {
            this.setAuthenticateClients((Boolean)value);
        } else if (StringUtils.equalsIgnoreCase("KeepAlive", key)) {
            this.setKeepAlive((Boolean)value);
        } else if (StringUtils.equalsIgnoreCase("KeepAliveTime", key)) {
            this.setKeepAliveTime((Integer)value);
            // Giving a keepalive time also turns keepalive on, so callers need not set KeepAlive
            // separately.
            this.setKeepAlive(true);
        } else if (StringUtils.equalsIgnoreCase("KeepAliveInterval", key)) {
            this.setKeepAliveInterval((Integer)value);
        } else if (StringUtils.equalsIgnoreCase("MaxConnections", key)) {
            this.setMaxConnections((Integer)value);
            this.settings.set(ServerSettings.MAX_CONNECTIONS, value + "");
        } else if (StringUtils.equalsIgnoreCase("MaxThreads", key)) {
            this.setMaxThreads((Integer)value);
        } else if (StringUtils.equalsIgnoreCase("SessionTimeout", key)) {
            // Timeouts are parsed from the value's text, with 7200000 passed as the default for
            // SessionTimeout and 10000 for IdleTcpTimeout.
            this.setSessionTimeout(StringUtils.toLong(value.toString(), 7200000L));
        } else if (StringUtils.equalsIgnoreCase("IdleTcpTimeout", key)) {
            this.setIdleTcpTimeout(StringUtils.toLong(value.toString(), 10000L));
        } else if (StringUtils.equalsIgnoreCase(key, "max_sessions")) {
            this.setMaxSessions((Integer)value);
            this.settings.set(ServerSettings.MAX_SESSIONS, value + "");
        } else if (StringUtils.equalsIgnoreCase(key, "max_users")) {
            this.setMaxUsers((Integer)value);
        } else if (StringUtils.equalsIgnoreCase(key, "max_databases")) {
            this.setMaxDatabases((Integer)value);
        } else if (StringUtils.equalsIgnoreCase(key, "allowed_ipaddresses")) {
            this.setAllowedIpAddresses((String)value);
        } else if (StringUtils.equalsIgnoreCase(key, "OutBufferSize")) {
            this.setOutBufferSize(((Integer)value).intValue());
        } else if (StringUtils.equalsIgnoreCase(key, "SslCipherSuites")) {
            this.setSslCipherSuites((String)value);
        } else if (StringUtils.equalsIgnoreCase(key, "SslProtocols")) {
            this.setSslProtocols(((Integer)value).intValue());
        } else if (StringUtils.equalsIgnoreCase(key, "DynamicIPBlocking")) {
            this.setDynamicIpBlocking((Boolean)value);
        } else if (this.settings.isSupported(key) && value != null) {
            this.settings.set(key, value + "");
        } else {
            super.addOtherSetting(key + "=" + value);
        }
    }

    @Override
    public void checkLicense(String server_mode, String base_edition) throws Exception {
        // Only the five listed server modes pass; any other mode, including null, raises an error
        // whose message names base_edition.
        if (!("PRO".equals(server_mode) || "ENT".equals(server_mode) || "SRRF".equals(server_mode) || "1SRV".equals(server_mode) || "NXRF".equals(server_mode))) {
            throw ErrorUtils.toException(new ErrorBuilder(Messages.format("The MySQL Remoting feature is only available with a server license of the {0}.", new Object[]{base_edition})));
        }
    }

    @Override
    protected ProtocolHandler createSession(String id) {
        MysqlProtocolHandler t = new MySqlSession(this, id, this.engine, this.providers);
        ContextHolder cc = new ContextHolder();
        // The context is active only when the setting allows it (default true) and an SSL
        // certificate is configured; locked defaults to false.
        cc.active = this.settings.getBoolean(ServerSettings.CONTEXT_ACTIVE, true) && this.getSslCertificate() != null;
        cc.locked = this.settings.getBoolean(ServerSettings.CONTEXT_LOCKED, false);
        cc.globalContext = this.settings.getGlobalContext();
        cc.config = this.sessionConfig;
        cc.schema = this.catalog;
        t.init(cc);
        return t;
    }

    @Override
    public ServerSettings getServerSettings() {
        return this.settings;
    }

    public void registerProviders() {
        this.providers.registerNamed("ProviderBase", new BaseProvider(this.catalog, this.engine));
        this.providers.register(new VariablesProvider(this));
        this.providers.register(new StatusProvider(this));
        this.providers.register(new ProcessListProvider(this));
        this.providers.register(new CharsetProvider(this));
        this.providers.register(new CollationProvider(this));
        // INFORMATION_SCHEMA is built from the registered providers' tables only when the catalog
        // lacks it, and a failure becomes an unchecked RuntimeException.
        if (this.catalog.getDatabase("INFORMATION_SCHEMA") == null) {
            SchemaDatabase information_schema = new SchemaDatabase();
            try {
                information_schema.setTables(this.providers.createTables(information_schema));
            } catch (Exception e) {
                throw new RuntimeException(StringUtils.getMessage(e), e);
            }
            this.catalog.addDatabase(information_schema);
        }
        if (this.catalog.getDatabase("mysql") == null) {
            SchemaDatabase mysql = new SchemaDatabase("mysql");
            // The mysql database reuses INFORMATION_SCHEMA's table list, which exists here because
            // the block above adds it when missing.
            mysql.setTables(this.catalog.getDatabase("INFORMATION_SCHEMA").getTables());
            this.catalog.addDatabase(mysql);
        }
    }

    /**
     * Ignores every database change notification; an instance is handed to ServerSettings at
     * construction.
     */
    class NullListener
    implements DatabaseListener {
        private NullListener() {
        }

        @Override
        public void databaseChanged(String db_name, String table_name) {
        }
    }
}
