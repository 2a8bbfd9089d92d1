/*
 * Adds a WfCanWithdrawValidator to the validator list it was built with and reports success; with
 * no list it adds nothing and returns null.
 */
package kd.bos.workflow.facade.entity;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.facade.FacadeResult;
import kd.bos.workflow.facade.validate.WfCanWithdrawValidator;

/**
 * 撤销提交时添加工作流“流转中或重试时不能撤销”校验器
 */
public class WfCanWithdrawValidatorFacade {

	private List<AbstractValidator> validators;

	public WfCanWithdrawValidatorFacade(OperateLog operateLog, String operationKey, MainEntityType mainEntityType,
			List<AbstractValidator> validators, Map<String, Object> operateMetaMap) {
		this.validators = validators;
	}

	/**
	 * 向操作的校验器列表添加WfCanWithdrawValidator
	 * 
	 * @return FacadeResult null：没有校验器列表；否则为成功结果
	 */
	public FacadeResult addWfCanWithdrawValidator() {
		if (null == validators) {
			return null;
		}
		// The list is the caller's own reference, so the operation running its validators sees the
		// added one; calling this twice adds it twice.
		validators.add(new WfCanWithdrawValidator());
		FacadeResult result = new FacadeResult();
		result.setSuccess(true);
		result.setCode(3);
		return result;
	}
}
