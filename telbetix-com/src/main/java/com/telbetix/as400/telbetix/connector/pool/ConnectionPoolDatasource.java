package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.as400.telbetix.connector.ConnectionImpl;
import com.telbetix.as400.telbetix.connector.ConnectionManager;
import com.telbetix.as400.telbetix.connector.Logger;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.TelbetixConnectionException;

/**
 * A factory for {@link PooledConnection}s built on {@link Connection}s
 * conformant upon the telbetix.connector interfaces.
 *
 */
public class ConnectionPoolDatasource
{
    private String user;
    private String password;
    private String serverName;
    private String env;
		
	private Integer ccsid;

	private Logger logger;

	private Connection getConnection() throws TelbetixConnectionException {
    	
    	// Each call opens a new session. The cast requires ConnectionManager to return a
    	// ConnectionImpl.
    	ConnectionImpl connectionImpl = (ConnectionImpl) ConnectionManager.getConnection(getServerName(),
                getUser(),
                getPassword(),
                getEnv(),
                getCCCSID());
		// This needs a connected handler. Requests made during connect, such as the environment
		// change, reach no logger.
		connectionImpl.getTelbetixConnectionHandler().setLogger(getLogger());
		return connectionImpl;
		
    }

    /**
     * Returns the env.
     *
     * @return The env
     */
    public String getEnv()
    {
    	return env;
    }
    
    /**
     * Returns the password.
     *
     * @return String
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Returns an instance of <code>PooledConnection</code> that is created from a fresh
     * connection.
     *
     * @return The PooledConnection
     * @exception TelbetixConnectionException
     */
    public synchronized PooledConnection getPooledConnection() throws TelbetixConnectionException {

        // Each call builds a new PooledConnectionImpl. synchronized makes calls on one datasource
        // open their connections one at a time.
        return PooledConnectionImpl.getInstance((ConnectionImpl) getConnection());
    }

    /**
     * Returns the server name.
     *
     * @return The server name
     */
    public String getServerName() {
    	
        return serverName;
    }
    
    /**
     * Returns the user
     *
     * @return The user
     */
    public String getUser() {
    	
        return user;
    }

    /**
     * Set the env name.
     *
     * @param env The env name
     */
    public void setEnv(String env) {
   		this.env = env;
    }

    /**
     * Set the password.
     *
     * @param password The password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set the server name.
     *
     * @param serverName The server name
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Set the user name.
     *
     * @param user The user name.
     */
    public void setUser(String user) {
        this.user = user;
    }

	/**
	 * Returns the logger.
	 *
	 * @return Logger
	 */
	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * Set the logger.
	 *
	 * @param logger
	 */
	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}
	
	/**
	 * Returns the ccsid.
	 *
	 * @return Integer
	 */
	public Integer getCCCSID()
	{
		return ccsid;
	}

	/**
	 * Set the ccsid.
	 *
	 * @param ccsid
	 */
	public void setCCSID(Integer ccsid)
	{
		this.ccsid = ccsid;
	}
}
