// Stands in for the agent.
package valvadex.agent.trace;

import valvadex.lang.step.HttpcStepX;

public class HttpcContext {
	public HttpcStepX step = new HttpcStepX();
}
