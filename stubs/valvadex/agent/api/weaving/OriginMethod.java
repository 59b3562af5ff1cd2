// Stands in for the agent.
package valvadex.agent.api.weaving;

public class OriginMethod {
	/** The agent replaces each call of this with the original method. */
	public static Object call() {
		return null;
	}
}
