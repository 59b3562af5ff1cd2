// Stands in for the agent.
package valvadex.agent;

public class Configure {
	public static Configure getInstance() {
		return new Configure();
	}

	public boolean getBoolean(String key, boolean def) {
		// Reads JVM system properties.
		return Boolean.parseBoolean(System.getProperty(key, String.valueOf(def)));
	}
}
