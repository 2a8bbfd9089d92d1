/*
 * Queries and updates wf_alarmmsgsendlog rows through AbstractEntityManager, loading them as
 * AlarmMsgSendLogEntityImpl. Send state is held as one of two strings, unfinish or complete. Every
 * query here filters on it, together with the id, rule, monitor or scene.
 */
package kd.bos.workflow.devops.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class AlarmMsgSendLogEntityManagerImpl extends AbstractEntityManager<AlarmMsgSendLogEntity>
		implements AlarmMsgSendLogEntityManager {

	/**
	 * Stored values of the state property; setState accepts any string, but these two are the only
	 * values the queries here match.
	 */
	private static final String UNCOMPLETE = "unfinish";
	private static final String COMPLETE = "complete";
	private static final String STATE = "state";
	
	public AlarmMsgSendLogEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends AlarmMsgSendLogEntity> getManagedEntityClass() {
		return AlarmMsgSendLogEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return "createdate,alarmscene,receiver,times,title,"
				+ "content,content_show,channel,channelname,state,"
				+ "messageids,monitorid,alarmruleid,modifydate,messageids_tag";
	}

	@Override
	public String getEntityName() {
		return "wf_alarmmsgsendlog";
	}

	@Override
	public List<AlarmMsgSendLogEntity> findUncompleteLogsById(Long id) {
		EntityQueryBuilder<AlarmMsgSendLogEntity> eqb = createQueryBuilder();
		eqb.addFilter("id", "=", id).addFilter(STATE, "=", UNCOMPLETE);
		return findByQueryBuilder(eqb);
	}

	/**
	 * Matches rows in both known states, so a row holding any other state value is left out.
	 */
	@Override
	public List<AlarmMsgSendLogEntity> findNoInterruptLogsByRuleId(Long alarmRuleId, Long monitorId) {
		EntityQueryBuilder<AlarmMsgSendLogEntity> eqb = createQueryBuilder();
		eqb.addFilter("alarmruleid", "=", alarmRuleId).addFilter("monitorid", "=", monitorId).addFilter(STATE,
				"in", new String[] { UNCOMPLETE, COMPLETE });
		return findByQueryBuilder(eqb);
	}

	/**
	 * Loads each row of the monitor in either state, sets it to complete and updates it one row at
	 * a time. Three rows mean three update calls, including rows that were already complete.
	 */
	@Override
	public void completeSendMessage(Long monitorId) {
		EntityQueryBuilder<AlarmMsgSendLogEntity> eqb = createQueryBuilder();
		eqb.addFilter("monitorid", "=", monitorId).addFilter(STATE, "in", new String[] { UNCOMPLETE, COMPLETE });
		List<AlarmMsgSendLogEntity> entitys = findByQueryBuilder(eqb);
		entitys.forEach(entity -> {
			entity.setState(COMPLETE);
			update(entity);
		});
	}

	/**
	 * Same filter shape as findUncompleteLogsById, but built from QFilters and keyed by rule id.
	 */
	@Override
	public List<AlarmMsgSendLogEntity> findUncompleteLogsByRuleId(Long ruleId) {
		QFilter f1 = new QFilter("alarmruleid", "=", ruleId);
		QFilter f2 = new QFilter("state", "=", UNCOMPLETE);
		return findByQueryFilters(new QFilter[] { f1, f2 });
	}

	@Override
	public List<AlarmMsgSendLogEntity> findUnfinishLogByScence(String alarmScene) {
		List<QFilter> filters = new ArrayList<>(2);
		filters.add(new QFilter("alarmscene", "=", alarmScene));
		filters.add(new QFilter("state", "=", UNCOMPLETE));
		return findByQueryFilters(filters.toArray(new QFilter[0]));
	}
}
