// Stands in for the agent.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxTrace {
	private static long lastId;

	public static TraceContext startTx(String name) {
		TraceContext ctx = new TraceContext();
		ctx.name = name;
		ctx.txid = ++lastId;
		ctx.mtid = ++lastId;
		TraceContextManager.local.set(ctx);
		return ctx;
	}

	public static void endTx(TraceContext ctx, Throwable thr) {
		// Ignores ctx and thr; clears this thread's context.
		TraceContextManager.local.remove();
	}
}
