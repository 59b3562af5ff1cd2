// Stands in for the agent.
package valvadex.agent.trace;

public class TraceContext {
	public long txid, mtid;
	public String name;
}
