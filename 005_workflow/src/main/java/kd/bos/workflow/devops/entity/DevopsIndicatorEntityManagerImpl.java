/*
 * Manages wf_devopsindicator rows. Reads go through AbstractEntityManager queries, while send
 * counts and deletions are written with SQL against t_wf_devopsindicator through WfDBUtils.
 * Counting a send reads each row's sendtimes first and then writes back the next value.
 */
package kd.bos.workflow.devops.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.db.EntityQueryBuilder;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class DevopsIndicatorEntityManagerImpl extends AbstractEntityManager<DevopsIndicatorEntity>
		implements DevopsIndicatorEntityManager {

	public DevopsIndicatorEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
		super(processEngineConfiguration);
	}

	@Override
	public Class<? extends DevopsIndicatorEntity> getManagedEntityClass() {
		return DevopsIndicatorEntityImpl.class;
	}

	@Override
	public String getEntityName() {
		return "wf_devopsindicator";
	}

	@Override
	public String getSelectFields() {
		return "number,dimvalue,dimdisplayvalue,count,createDate,param,sendtimes";
	}

	/**
	 * Returns up to size rows with id above afterId. An empty fields or orderBy falls back to
	 * getSelectFields and to id order. In id order, passing the last id of one call as afterId of
	 * the next steps through the table: for example, size 100 with afterId 0, then afterId set to
	 * the last id returned.
	 */
	@Override
	public List<DevopsIndicatorEntity> getTopnDatas(int size, String orderBy, String fields, Long afterId) {
		EntityQueryBuilder<DevopsIndicatorEntity> queryBuilder = createQueryBuilder();
		queryBuilder.addFilter("id", ">", afterId);
		queryBuilder.setSelectFields(WfUtils.isEmpty(fields) ? getSelectFields() : fields).setLimit(size)
				.orderBy(WfUtils.isEmpty(orderBy) ? "id" : orderBy);
		return findByQueryBuilder(queryBuilder);
	}

	@Override
	public List<DevopsIndicatorEntity> findByIds(List<Long> list) {
		QFilter[] filters = { new QFilter("id", "in", list.toArray(new Object[list.size()])) };
		return findByQueryFilters(filters);
	}

	/**
	 * Each array holds the new send times first and the row id second, matching the two
	 * placeholders.
	 */
	@Override
	public void batchUpdateRetryTimes(List<Object[]> paramList, int batchCount) {
		String sql = "update t_wf_devopsindicator set fsendtimes = ? where fid = ?";
		WfDBUtils.executeBatch(sql, paramList, batchCount);
	}

	/**
	 * The ids are copied into a List<Object> before being handed to WfDBUtils with 100 and false.
	 */
	@Override
	public void deleteDevopsIndicatorsByIds(List<Long> ids) {
		String sql = "delete from t_wf_devopsindicator where fid in (?)";
		List<Object> list = new ArrayList<>(ids.size());
		list.addAll(ids);
		WfDBUtils.executeBatchDeleteByIn(sql, list, 100, false);
	}

	/**
	 * An empty list does nothing. Otherwise each row found is written back with its stored send
	 * times plus one, so 2 becomes 3. Ids that have no row add no parameter.
	 */
	@Override
	public void batchUpdateDevopsIndicatorsSendTimes(List<Long> ids) {
		if (!ids.isEmpty()) {
			List<DevopsIndicatorEntity> entitys = findByIds(ids);
			List<Object[]> params = new ArrayList<>(ids.size());
			entitys.forEach(entity -> {
				params.add(new Object[] { entity.getSendTimes() + 1, entity.getId() });
			});
			String sql = "update t_wf_devopsindicator set fsendtimes = ? where fid = ?";
			WfDBUtils.executeBatch(sql, params, ids.size());
		}
	}

}
