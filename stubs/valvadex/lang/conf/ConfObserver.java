// Stands in for the agent.
package valvadex.lang.conf;

import java.util.ArrayList;
import java.util.List;

public class ConfObserver {
	private static final List<Runnable> observers = new ArrayList<>();

	public static void add(String name, Runnable r) {
		// The name is ignored.
		observers.add(r);
	}

	public static void run() {
		for (Runnable r : observers) {
			r.run();
		}
	}
}
