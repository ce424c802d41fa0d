package com.telbetix.as400.telbetix.connector.pool;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbeTixException;
import com.telbetix.telbetix.connector.Statement;

/**
 * The Telbetix Connector Connection wrapper given out to applications by the Telbetix Connector connection pool software.
 *
 */
public class ConnectionWrapper extends WrapperBase implements Connection
{
	/**
     * Return a instance of this class.
     * @param pooledConnection
	 * @param telbetixConnection
	 * @return the connection wrapper
	 * @exception TelbeTixException
	 */
	protected static ConnectionWrapper getInstance(PooledConnectionImpl pooledConnection, Connection telbetixConnection) throws TelbeTixException
	{
    	return new ConnectionWrapper(pooledConnection, telbetixConnection);
	}




	// The connector connection that is being wrapped.
    protected Connection sc = null;

    private final String invalidHandleStr = "Logical handle no longer valid";

    /**
     * This flag covers only this logical handle. Nothing in this class closes sc.
     */
    private boolean closed;


    /**
     * Constructs an instance.
     */
    public ConnectionWrapper(PooledConnectionImpl pooledConnection, Connection telbeTixConnection) throws TelbeTixException
    {
        super(pooledConnection);

        sc = telbeTixConnection;
        closed = false;
    }



	/**
	 * Checks that this connection handle is not closed.
	 *
	 * @exception TelbeTixException
	 */
	protected void checkClosed() throws TelbeTixException
	{
		if (closed)
		{
			throw new TelbeTixException(invalidHandleStr);
		}
	}


    /**
     * Marks this connection closed.
     *
     * @exception TelbeTixException
     */
    @Override
    public void close() throws TelbeTixException
    {
        this.close(true);
    }

    /**
     *
     * @param fireClosedEvent
     * @throws TelbeTixException
     */
    protected void close(boolean fireClosedEvent) throws TelbeTixException
    {
      // Locking on the shared pooled connection lets concurrent close calls fire the closed event
      // at most once per handle.
      synchronized(pooledConnection) {
        if (closed) return;
        // close(false) marks the handle closed without notifying the listeners.
        if (fireClosedEvent) {
            pooledConnection.callConnectionEventListeners(
                PooledConnectionImpl.CONNECTION_EVENT.CONNECTION_CLOSED_EVENT,
                null);
    }
        // This is set only after the listeners return. If a listener throws, the handle stays open
        // and a later close fires the event again.
        closed = true;
      }
    }



    /**
     * This creates a wrapped statement object.  The returned statement
     * object delegates the actual work to the underlying statement object
     * passed in to the constructor.  This allows us to wrap all the method
     * calls, checking closed status and notifying PooledConnection object of
     * various events.
     *
     * @return The statement.
     *
     * @exception TelbeTixException
     */
    @Override
    public Statement createStatement() throws TelbeTixException
    {
    	// Only this handle's flag is checked here, not sc.isClosed().
    	checkClosed();
    	try
    	{
	        return StatementWrapper.getInstance(pooledConnection, sc.createStatement());
    	}
    	catch (TelbeTixException telbeTixException)
    	{
    		// If checkAndFireConnectionError returns without throwing, the caller receives null
    		// instead of a statement.
    		checkAndFireConnectionError(telbeTixException);
    		return null;
    	}
    }


    /**
     * This method does exactly as calling the corresponding
     * com.telbetix.telbetix.connector.Connection's method.
     *
     * @return The meta data for this connection.
     */
    @Override
    public String getMetaData()
    {
    	// There is no checkClosed here, so this and getUsername still answer on a closed handle.
    	return sc.getMetaData();
    }


    /**
     * This method does exactly as calling the corresponding
     * com.telbetix.telbetix.connector.Connection's method.
     *
     * @return The user name for this connection.
     */
   @Override
   public String getUsername()
    {
    	return sc.getUsername();
    }



    /**
     * Returns true if this handle or the underlying connection is closed.
     *
     * @return true if closed, false otherwise.
     *
     * @exception TelbeTixException
     */
    @Override
    public boolean isClosed() throws TelbeTixException
    {
    	// This is true once either this handle is closed or the wrapped connection reports itself
    	// closed.
    	return (closed || sc.isClosed());
    }


    /**
     * This creates a wrapped prepared statement object over the one
     * returned by the underlying connection.
     *
     * @return The prepared statement.
     *
     * @exception TelbeTixException
     */
    @Override
    public PreparedStatement prepareStatement(String fun) throws TelbeTixException
    {
		PreparedStatement preparedStatement;

		checkClosed();
		try
		{
			preparedStatement = PreparedStatementWrapper.getInstance(pooledConnection, sc.prepareStatement(fun));
		}
		catch (TelbeTixException telbeTixException)
		{
    		// As in createStatement, a failure that does not rethrow yields a null prepared
    		// statement.
    		checkAndFireConnectionError(telbeTixException);
			preparedStatement = null;
		}
		return preparedStatement;
	}
	
	
}
