/*
 * Binds the recover-system-error job log entity to wf_recoversyserrorjoblog through
 * AbstractEntityManager's generic persistence. getSelectFields names the properties loaded: start
 * and end dates, error type, fix total, duration and recover details.
 */
package kd.bos.workflow.devops.entity;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class RecoverSysErrorEntityManagerImpl extends AbstractEntityManager<RecoverSysErrorEntity>
		implements RecoverSysErrorEntityManager {

	public RecoverSysErrorEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends RecoverSysErrorEntity> getManagedEntityClass() {
		return RecoverSysErrorEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return "startdate,enddate,errortype,fixtotal,recoverdetails,duration,recoverdetails_tag";
	}

	@Override
	public String getEntityName() {
		return "wf_recoversyserrorjoblog";
	}
}
