// Stands in for the agent.
package valvadex.agent;

public class Logger {
	public static void println(String id, Throwable t) {
		System.out.println(id + " " + t);
	}
}
