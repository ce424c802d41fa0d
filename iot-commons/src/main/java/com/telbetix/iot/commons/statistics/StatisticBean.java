package com.telbetix.iot.commons.statistics;

/**
 * Mutable holder of long values with no synchronisation; every value starts at zero. The setters
 * overwrite rather than add, so counting means a read, add and set, which is not atomic when
 * several threads update the same bean.
 */
public class StatisticBean {

    private long incoming;
    private long consumed;
    private long outgoing;
    private long error;
    /**
     * This is a long like the counters, but this class fixes no time unit for it.
     */
    private long as400Time;
    private long queueCounter;


    /**
     * @return the incoming
     */
    public long getIncoming() {
        return incoming;
    }
    /**
     * @param incoming the incoming to set
     */
    public void setIncoming(long incoming) {
        this.incoming = incoming;
    }
    /**
     * @return the consumed
     */
    public long getConsumed() {
        return consumed;
    }
    /**
     * @param consumed the consumed to set
     */
    public void setConsumed(long consumed) {
        this.consumed = consumed;
    }
    /**
     * @return the outgoing
     */
    public long getOutgoing() {
        return outgoing;
    }
    /**
     * @param outgoing the outgoing to set
     */
    public void setOutgoing(long outgoing) {
        this.outgoing = outgoing;
    }
    /**
     * @return the error
     */
    public long getError() {
        return error;
    }
    /**
     * @param error the error to set
     */
    public void setError(long error) {
        this.error = error;
    }
    /**
     * @return the as400Time
     */
    public long getAs400Time() {
        return as400Time;
    }
    /**
     * @param as400Time the as400Time to set
     */
    public void setAs400Time(long as400Time) {
        this.as400Time = as400Time;
    }
    /**
     * @return the queueCounter
     */
    public long getQueueCounter() {
        return queueCounter;
    }
    /**
     * @param queueCounter the queueCounter to set
     */
    public void setQueueCounter(long queueCounter) {
        this.queueCounter = queueCounter;
    }
}
