package com.telbetix.as400.telbetix.connector.pool;

/**
 * CDI event: the connection pool drops its idle connections when it is fired.
 */
public class ClearObjectPool {

}
