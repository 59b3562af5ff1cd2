// Stands in for the agent.
package valvadex.lang.step;

public class HttpcStepX {
	private static long lastStepId;

	public long stepId = ++lastStepId;
	public String driver;
}
