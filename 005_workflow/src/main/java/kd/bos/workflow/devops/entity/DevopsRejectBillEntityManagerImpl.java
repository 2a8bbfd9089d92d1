/*
 * Reads wf_devopsrejectbills rows, holding business key, bill number, entity number and reject
 * count, as DevopsRejectBillEntityImpl objects.
 */
package kd.bos.workflow.devops.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class DevopsRejectBillEntityManagerImpl extends AbstractEntityManager<DevopsRejectBillEntity>
		implements DevopsRejectBillEntityManager {

	public DevopsRejectBillEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends DevopsRejectBillEntity> getManagedEntityClass() {
		return DevopsRejectBillEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return "wf_devopsrejectbills";
	}

	@Override
	public String getSelectFields() {
		return "businesskey,billno,entitynumber,rejecttimes,createdate,modifydate";
	}

	/**
	 * entitynumber is always filtered. businesskey is added only when StringUtils.isNotBlank
	 * passes, so a blank key returns every row of that entity number, and a given key narrows the
	 * result to that bill's rows.
	 */
	@Override
	public List<DevopsRejectBillEntity> findByEntityNumberAndBusinessKey(String entityNumber, String businessKey) {
		List<QFilter> filters = new ArrayList<>(2);
		QFilter f1 = new QFilter("entitynumber", "=", entityNumber);
		filters.add(f1);
		if (StringUtils.isNotBlank(businessKey)) {
			QFilter f2 = new QFilter("businesskey", "=", businessKey);
			filters.add(f2);
		}
		return findByQueryFilters(filters.toArray(new QFilter[0]));
	}
}
