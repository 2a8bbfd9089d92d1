/*
 * Passes the keys of the operated bills to the workflow service's sendWorkFlowMsg, with the entity
 * name and operation key, then reports success. With no bills it calls nothing and returns null.
 */
package kd.bos.workflow.facade.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperateLog;
import kd.bos.facade.FacadeResult;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 操作回调：将本次操作的单据交给工作流引擎
 */
public class SendWorkFlowMsgFacade {

	private DynamicObject[] objs;

	private String operationKey;

	public SendWorkFlowMsgFacade(OperateLog operateLog, DynamicObject[] objs, String operationKey, OperateOption option) {
		this.objs = objs;
		this.operationKey = operationKey;
	}

	/**
	 * @return FacadeResult null：没有操作的单据；否则为成功结果
	 */
	public FacadeResult callOperation() {
		if (null == objs || 0 == objs.length) {
			return null;
		}
		List<Object> businessKeys = new ArrayList<>();
		for (DynamicObject obj : objs) {
			businessKeys.add(obj.getPkValue());
		}
		IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);
		// The entity name is read from the first bill and used for every key, so all bills are
		// treated as one entity.
		wfService.sendWorkFlowMsg(objs[0].getDataEntityType().getName(), operationKey, businessKeys);
		FacadeResult result = new FacadeResult();
		result.setSuccess(true);
		result.setCode(3);
		return result;
	}
}
