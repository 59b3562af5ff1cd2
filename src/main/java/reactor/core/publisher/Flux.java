/*
 * Wraps the consumer passed to subscribe so that, while WtpFlux.reactor_kafka_enabled is set, each
 * Kafka ConsumerRecord it receives runs inside its own trace transaction named "[kafka] " plus the
 * record's topic. Other elements pass straight to the caller's consumer, and the call then
 * continues into the original subscribe through OriginMethod.call.
 */
package reactor.core.publisher;

import java.util.function.Consumer;

import org.apache.kafka.clients.consumer.ConsumerRecord;

import reactor.core.CorePublisher;
import reactor.core.Disposable;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;

@Weaving
public abstract class Flux<T> implements CorePublisher<T> {

	@SuppressWarnings({"unchecked", "rawtypes"})
	public final Disposable subscribe(Consumer<? super T> consumer) {
		if (WtpFlux.reactor_kafka_enabled) {
			// Each consumed Kafka record is traced as its own transaction
			final Consumer<? super T> actual = consumer;
			consumer = new Consumer<T>() {
				@Override
				public void accept(T t) {
					if (t instanceof ConsumerRecord) {
						Throwable thr = null;
						String topic = ((ConsumerRecord) t).topic();

						TraceContext ctx = TxTrace.startTx("[kafka] "+topic);
						try{
							actual.accept(t);
						}catch (RuntimeException e) {
							thr = e;
							throw e;
						} catch (Error e) {
							thr = e;
							throw e;
						} finally {
							// The transaction ends whether accept returns or throws: thr stays
							// null on a normal return and holds the RuntimeException or Error
							// otherwise, which is then rethrown unchanged to the caller.
							TxTrace.endTx(ctx, thr);
						}
					} else {
						actual.accept(t);
					}
				}
			};
		}
		return (Disposable) OriginMethod.call();
	}

}
