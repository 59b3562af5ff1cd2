// Stands in for the agent.
package valvadex.agent.api.trace;

import valvadex.agent.trace.HttpcContext;

public class TxHttpC {
	public static HttpcContext startHttpCall(String host, int port, String url) {
		return new HttpcContext();
	}

	/**
	 * Empty body: call results dropped.
	 */
	public static void endHttpCall(HttpcContext hCtx, int status, String msg, Throwable thr) {
	}
}
