/*
 * Adds txid, mtid and stepId fields to a producer record, which SenderRecord.create fills from the
 * current trace context.
 */
package org.apache.kafka.clients.producer;

import org.apache.kafka.common.header.Headers;

import valvadex.agent.api.weaving.SkipLoad;

@SkipLoad
public abstract class ProducerRecord<K, V> {
	public abstract String topic();
	public abstract Headers headers();
	public long txid;
	public long mtid;
	public long stepId;

}
