/*
 * Plain holder of public fields with no behaviour. delta is an untyped List<Object> and
 * target_ram_count is a String, so their contents are never checked here.
 */
package com.telbetix.iot.models.rabbitmq;

import java.util.List;

public class BackingQueueStatus
{
    public String mode;
    public int q1;
    public int q2;
    public List<Object> delta;
    public int q3;
    public int q4;
    public int len;
    public String target_ram_count;
    public long next_seq_id;
    public double avg_ingress_rate;
    public double avg_egress_rate;
    public double avg_ack_ingress_rate;
    public double avg_ack_egress_rate;
}
