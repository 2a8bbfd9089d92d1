package kd.bos.bec.engine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntity;
import kd.bos.workflow.engine.impl.persistence.entity.event.EventLogEntity;

/** Stand-in for the event centre's log: saves the record (entity evt_log) and prints its heading. */
public class EvtLogUtils {

	public static void saveEvtLog(EventLogEntity log) {
		if (log.getId() == null) {
			log.setId(DB.genGlobalLongId());
		}
		SaveServiceHelper.save(new DynamicObject[] { ((AbstractEntity) log).getDynamicObject() });
		System.out.println("event log " + log.getScene() + " job " + log.getJobid() + " event " + log.getEventnumber()
				+ " entity " + log.getEntitynumber());
	}
}
