package iaik.pki.store;

import iaik.pki.GenericCertStoreParameters;

/**
 * Parameters of a database, given by a JDBC URL or by its parts.
 */
public class DefaultDataBaseParameters extends GenericCertStoreParameters {

    private String jdbcUrl;
    private String dbType;
    private String host;
    private int port;
    private String database;
    private String user;
    private String password;

    /** Creates the parameters of a database given by a JDBC URL. */
    public DefaultDataBaseParameters(String id, String jdbcUrl, boolean readOnly) {
        super(id, readOnly, "database");
        this.jdbcUrl = jdbcUrl;
    }

    /** Creates the parameters of a database given by its parts. */
    public DefaultDataBaseParameters(String id, String dbType, String host, int port, String database,
            String user, String password, boolean readOnly) {
        super(id, readOnly, "database");
        this.dbType = dbType;
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getDbType() {
        return dbType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
