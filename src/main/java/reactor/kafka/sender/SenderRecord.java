package reactor.kafka.sender;

import org.apache.kafka.clients.producer.ProducerRecord;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxHttpC;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.HttpcContext;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.HttpcStepX;

@Weaving
public abstract class SenderRecord<K, V, T> extends ProducerRecord<K, V> {

	/**
	 * Failure log budget: logs while logBudget >= 0, so at most 11 messages (10 down to 0).
	 */
	static int logBudget = 10;

	public static <K, V, T> SenderRecord<K, V, T> create(ProducerRecord<K, V> record, T correlationMetadata) {
		SenderRecord out = (SenderRecord) OriginMethod.call();

		// Without a local trace context the record is returned untouched.
		TraceContext ctx = TraceContextManager.getLocalContext();
		if(ctx != null) {
			try {
				out.txid = ctx.txid;
				out.mtid = ctx.mtid;

				// Record the send as a call step and keep its id on the record
				HttpcContext hCtx = TxHttpC.startHttpCall("", 0, record.topic());
				HttpcStepX httpcStep = (HttpcStepX) hCtx.step;
				httpcStep.driver = "ReactorKafkaScheduler";
				out.stepId = httpcStep.stepId;

				// Ended right after it starts, so the step marks record creation, not delivery.
				TxHttpC.endHttpCall(hCtx,0,null,null);

			} catch (Throwable t) {
				if (logBudget >= 0) {
					Logger.println("SenderRecord.create", t);
				}
				logBudget--;
			}
		}

		return out;
	}

}
