/*
 * Reads wf_opbehaviorcollect rows as BehaviorCollectorEntityImpl objects, with one custom query by
 * number and type.
 */
package kd.bos.workflow.devops.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

/**
 * 操作行为采集统计
 */
public class BehaviorCollectorEntityManagerImpl extends AbstractEntityManager<BehaviorCollectorEntity>
		implements BehaviorCollectorEntityManager {

	public BehaviorCollectorEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends BehaviorCollectorEntity> getManagedEntityClass() {
		return BehaviorCollectorEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return "wf_opbehaviorcollect";
	}

	@Override
	public String getSelectFields() {
		return "number,name,type,typename,"
				+ "total,appnumber,createdate,modifydate,"
				+ "dim,category";
	}

	/**
	 * The number filter always applies. The type filter is added only when StringUtils.isNotBlank
	 * passes, so a null, empty or blank type returns the rows of every type for that number, while
	 * type x returns only rows whose type is x.
	 */
	@Override
	public List<BehaviorCollectorEntity> findByNumberAndType(String number, String type) {
		List<QFilter> filters = new ArrayList<>(2);
		QFilter f1= new QFilter("number", "=", number);
		filters.add(f1);
		if (StringUtils.isNotBlank(type)) {
			QFilter f2=  new QFilter("type", "=", type);
			filters.add(f2);
		}
		return findByQueryFilters(filters.toArray(new QFilter[0]));
	}

}
