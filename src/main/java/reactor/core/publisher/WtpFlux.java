/*
 * Holds the flag Flux.subscribe checks, computed once in the static block and recomputed by
 * config() whenever configuration changes.
 */
package reactor.core.publisher;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;

public class WtpFlux {

	private static boolean _reactor_kafka_embedded = false;
	public static boolean reactor_kafka_enabled = false;

	static {
		try {
			// Any Throwable from loading the class, not just ClassNotFoundException, counts as
			// Kafka being absent.
			Class.forName("org.apache.kafka.clients.consumer.ConsumerRecord");
			_reactor_kafka_embedded = true;
		} catch (Throwable t) {
			_reactor_kafka_embedded = false;
		}
		config();
		ConfObserver.add("weaving@reactor-kafka-1.3", new Runnable() {
			public void run() {
				config();
			}
		});

	}

	protected static void config() {
		Configure conf = Configure.getInstance();
		// Both the class check and the configuration key, which defaults to false, must be true.
		reactor_kafka_enabled = _reactor_kafka_embedded && conf.getBoolean("reactor_kafka_enabled", false);
	}
}
