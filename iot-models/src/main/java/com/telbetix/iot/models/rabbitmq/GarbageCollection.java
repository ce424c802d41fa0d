/*
 * Five public long counters held as plain data with no behaviour.
 */
package com.telbetix.iot.models.rabbitmq;

public class GarbageCollection
{
    public long minor_gcs;
    public long fullsweep_after;
    public long min_heap_size;
    public long min_bin_vheap_size;
    public long max_heap_size;
}
