/*
 * Application-scoped pool of host connections built on commons-pool2. init reads the injected
 * Configuration, builds a GenericObjectPool with this class as its factory, and prepares the
 * ConnectionPoolDatasource that create uses to open each pooled connection. getConnection borrows
 * a pooled connection and hands out its Connection. Every created connection has this object
 * registered as its listener, so closing it returns it to the pool and an error invalidates it.
 * Idle connections are checked through ConnectionValidator during eviction runs, and shutdown
 * clears and closes the pool when the bean is destroyed.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.as400.telbetix.connector.pool.ClearObjectPool;
import com.telbetix.as400.telbetix.connector.pool.ConnectionPoolDatasource;
import com.telbetix.as400.telbetix.connector.pool.ConnectionPoolException;
import com.telbetix.as400.telbetix.connector.pool.PooledConnection;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.ConnectionFactory;
import com.telbetix.telbetix.connector.TelbetixConnectionException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

@ApplicationScoped
public class ConnectionFactoryImpl extends BasePooledObjectFactory<PooledConnection>
		implements ConnectionFactory, ConnectionEventListener {

	private static final long serialVersionUID = 1L;
	
	private static final int A_MINUTE_IN_MILLIS = 1000 * 60;

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ConnectionFactoryImpl.class.getName());

	private ObjectPool<PooledConnection> objectPool;

	@Inject
	private Instance<Configuration> configurationInstance;

	/**
	 * Eviction runs every 2 × 60,000 = 120,000 ms.
	 */
	private final int TIME_BETWEEN_EVICTION_RUNS_MILLIS = 2 * A_MINUTE_IN_MILLIS;

	private ConnectionValidator connectionValidator;

	private ConnectionPoolDatasource connectionPoolDatasource;

	/**
	 * On a GenericObjectPool, clear removes idle connections only; borrowed ones stay out until
	 * they are returned.
	 */
	public void clear(@Observes ClearObjectPool clearObjectPool) throws UnsupportedOperationException, Exception {
		getObjectPool().clear();
	}

	@Override
	public void connectionClosed(ConnectionEvent event) {
		// The cast relies on the event coming from a PooledConnection made by create, since only
		// those have this listener registered; returning it makes it idle for the next borrow.
		PooledConnection pooledConnection = (PooledConnection) event.getSource();
		try {
			getObjectPool().returnObject(pooledConnection);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void connectionErrorOccurred(ConnectionEvent event) {
		LOGGER.warning("Connection error occurred");
		PooledConnection pooledConnection = (PooledConnection) event.getSource();
		try {
			// Invalidating destroys the object through destroyObject, which closes it and frees
			// its slot under maxTotal.
			getObjectPool().invalidateObject(pooledConnection);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public PooledConnection create() throws TelbetixConnectionException {
		// connectionPoolDatasource is set in init after the pool is built; that happens before any
		// borrow, because the bean is handed out only after @PostConstruct completes.
		PooledConnection pooledConnection = connectionPoolDatasource.getPooledConnection();
		pooledConnection.addConnectionEventListener(this);
		return pooledConnection;
	}

	private ObjectPool<PooledConnection> createGenericObjectPool(Integer minIdle, Integer maxIdle, Integer maxTotal) {
		GenericObjectPool<PooledConnection> op = new GenericObjectPool<>(this);
		// Test-while-idle makes each eviction run call validateObject on up to 4 idle connections.
		// A borrow waits at most 60,000 ms when maxTotal connections are in use, then fails, and
		// getConnection wraps that failure in ConnectionPoolException.
		op.setTimeBetweenEvictionRunsMillis(TIME_BETWEEN_EVICTION_RUNS_MILLIS);
		op.setTestWhileIdle(true);
		op.setMinIdle(minIdle);
		op.setMaxIdle(maxIdle);
		op.setMaxTotal(maxTotal);
		op.setMaxWaitMillis(A_MINUTE_IN_MILLIS);
		op.setNumTestsPerEvictionRun(4);
		return op;
	}

	@Override
	public void destroyObject(PooledObject<PooledConnection> obj) {
		LOGGER.finer("Destroing connection...");
		PooledConnection pooledConnection = obj.getObject();
		pooledConnection.close();
	}

	@Override
	public Connection getConnection() throws ConnectionPoolException {
		LOGGER.fine("Num active: " + this.getObjectPool().getNumActive());
		LOGGER.fine("Num idle: " + this.getObjectPool().getNumIdle());
		Connection connection = null;
		try {
			// The borrowed PooledConnection is not kept here; it goes back to the pool only
			// through its connectionClosed event.
			connection = getObjectPool().borrowObject().getConnection();
		} catch (Exception e) {
			throw new ConnectionPoolException(e);
		}
		return connection;
	}

	private ObjectPool<PooledConnection> getObjectPool() {
		return objectPool;
	}

	@PostConstruct
	public void init() {
		Configuration configuration = configurationInstance.get();
		// Defaults apply when the configuration returns null: minIdle 0, maxIdle 8, maxTotal 16.
		// For example, a configuration giving only maxTotal 4 yields minIdle 0, maxIdle 8 and
		// maxTotal 4.
		Integer minIdle = 0;
		if (null != configurationInstance.get().getMinIdle()) {
			minIdle = configurationInstance.get().getMinIdle();
		}
		Integer maxIdle = 8;
		if (null != configurationInstance.get().getMaxIdle()) {
			maxIdle = configurationInstance.get().getMaxIdle();
		}
		Integer maxTotal = 16;
		if (null != configurationInstance.get().getMaxTotal()) {
			maxTotal = configurationInstance.get().getMaxTotal();
		}
		setObjectPool(this.createGenericObjectPool(minIdle, maxIdle, maxTotal));
		connectionPoolDatasource = new ConnectionPoolDatasource();
		connectionPoolDatasource.setServerName(configuration.getServerName());
		connectionPoolDatasource.setUser(configuration.getUserName());
		connectionPoolDatasource.setPassword(configuration.getPassword());
		connectionPoolDatasource.setEnv(configuration.getEnvironment());
		connectionPoolDatasource.setCCSID(configuration.getCCSID());
		connectionPoolDatasource.setLogger(configuration.getLogger());
		connectionValidator = new ConnectionValidator();
	}

	private void setObjectPool(ObjectPool<PooledConnection> objectPool) {
		this.objectPool = objectPool;
	}

	@PreDestroy
	public void shutdown() {
		try {
			ObjectPool<PooledConnection> pool = getObjectPool();
			pool.clear();
			pool.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean validateObject(PooledObject<PooledConnection> obj) {
		// The probe can block for up to 40 seconds; a false result makes the pool destroy the
		// connection.
		return connectionValidator.test(obj.getObject().getConnection());
	}

	@Override
	public PooledObject<PooledConnection> wrap(PooledConnection obj) {
		return new DefaultPooledObject<>(obj);
	}

}
