/*
 * Loads and checks wf_alarmrule rows, as AlarmRuleEntityImpl objects, for the alarm rule entity
 * manager.
 */
package kd.bos.workflow.devops.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class AlarmRuleEntityManagerImpl extends AbstractEntityManager<AlarmRuleEntity>
		implements AlarmRuleEntityManager {
	public AlarmRuleEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends AlarmRuleEntity> getManagedEntityClass() {
		return AlarmRuleEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return "number,name,alarmscene,channel,receiver_show,"
				+ "times_show,interval_show,times,interval,receivername,"
				+ "receiver_real,enable,channelname,sendlog,creator,createdate";
	}

	@Override
	public String getEntityName() {
		return "wf_alarmrule";
	}
	
	/**
	 * Tells whether another rule already uses the scene. With a null pkId, as for a rule not yet
	 * saved, any rule with that scene counts. With pkId 7, rule 7 itself is excluded, so editing a
	 * rule does not match its own row.
	 */
	@Override
	public Boolean existSameSceneRule(String scene,Long pkId) {
		List<QFilter> filters = new ArrayList<>(2);
		if (pkId != null) {
			filters.add(new QFilter("id", "!=", pkId));
		} 
		filters.add(new QFilter("alarmscene", "=", scene));
		return exist(filters.toArray(new QFilter[0]));
	}
}
