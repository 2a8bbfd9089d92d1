package kd.bos.workflow.engine.delegate.event;

/** Stand-in for the engine's event dispatcher: prints each event dispatched. */
public class ActivitiEventDispatcher {

	public boolean isEnabled() {
		return true;
	}

	public void dispatchEvent(ActivitiEvent event) {
		System.out.println("engine event " + event.getType() + ": " + event.getEntity());
	}
}
