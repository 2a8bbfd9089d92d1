/*
 * Queries wf_schedulemqmanage rows as MsgJobToMqEntityImpl objects: either the newest row per app
 * id, or the rows linked to one parent id.
 */
package kd.bos.workflow.devops.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class MsgJobToMqEntityManagerImpl extends AbstractEntityManager<MsgJobToMqEntity>
		implements MsgJobToMqEntityManager {

	public MsgJobToMqEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends MsgJobToMqEntity> getManagedEntityClass() {
		return MsgJobToMqEntityImpl.class;
	}

	@Override
	public String getSelectFields() {
		return "startdate,enddate,state,errortype,errorinfo,errorcode,appid,appname,"
				+ "logdetail,messagelog,parentid,errorinfo_tag";
	}

	@Override
	public String getEntityName() {
		return "wf_schedulemqmanage";
	}

	/**
	 * A null or empty appIds yields an empty list. Results follow the order of appIds, and apps
	 * with no rows add nothing. The map keeps a repeated app id, as in [a, b, a], from adding its
	 * row twice.
	 */
	@Override
	public List<MsgJobToMqEntity> findLastMsgJobToMqsByAppIds(List<String> appIds) {
		List<MsgJobToMqEntity> mjtmes = new ArrayList<>();
		if (appIds != null && !appIds.isEmpty()) {
			Map<String,String> map = new HashMap<>();
			// One query per app id, so one app's many rows cannot crowd out another's newest.
			for (String appId : appIds) {
				QFilter filter = new QFilter("appid", "=", appId);
				EntityQueryBuilder<MsgJobToMqEntity> eqb = createEntityQueryBuilder(new QFilter[] { filter })
						.orderBy("startdate desc").setLimit(1);
				findByQueryBuilder(eqb).forEach(entity->{
					if(!map.containsKey(entity.getAppId())) {
						map.put(entity.getAppId(), entity.getAppId());
						mjtmes.add(entity);
					}
				});
			}
		}
		return mjtmes;
	}

	/**
	 * A null parentId returns a new empty list without querying; otherwise the child rows come
	 * back newest id first.
	 */
	@Override
	public List<MsgJobToMqEntity> findByParentId(Long parentId) {
		if (parentId != null) {
			QFilter filter = new QFilter("parentid", "=", parentId);
			EntityQueryBuilder<MsgJobToMqEntity> eqb = createEntityQueryBuilder(new QFilter[] { filter })
					.orderBy("id desc");
			return findByQueryBuilder(eqb);
		}
		return new ArrayList<>();
	}

}
