package kd.bos.workflow.devops.entity;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

/**
 * 数据报送日志
 */
public interface DevopsIndicatorEntityManager extends EntityManager<DevopsIndicatorEntity> {

	/**
	 * 获取指标数据
	 * 
	 * @param size   大小
	 * @param orderBy 排序字段
	 * @param fields 查询字段
	 * @param afterId 只查询大于此ID的数据
	 * @return
	 */
	List<DevopsIndicatorEntity> getTopnDatas(int size, String orderBy, String fields, Long afterId);

	/**
	 * 根据ID查找指标数据
	 * 
	 * @param ids
	 * @return
	 */
	List<DevopsIndicatorEntity> findByIds(List<Long> ids);

	/**
	 * 批量更新重试次数
	 * 
	 * @param paramList
	 * @param batchCount
	 */
	void batchUpdateRetryTimes(List<Object[]> paramList, int batchCount);

	/**
	 * 批量删除指标数据
	 * 
	 * @param deleteIds
	 */
	void deleteDevopsIndicatorsByIds(List<Long> deleteIds);

	/**
	 * 发送成功，批量更新次数
	 * 
	 * @param ids
	 */
	void batchUpdateDevopsIndicatorsSendTimes(List<Long> ids);

}
