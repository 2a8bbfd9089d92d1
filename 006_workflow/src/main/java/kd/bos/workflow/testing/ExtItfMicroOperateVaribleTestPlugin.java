/*
 * Counts calls through the process variable accessNum. calcUserIds and hasTrueCondition each read
 * it, add one, write it back and re-read it, so the log shows the stored value. calcUserIds then
 * returns the current request's user as the only approver, and hasTrueCondition always returns
 * true.
 */
package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * @description 任务审批人计算插件
 */
public class ExtItfMicroOperateVaribleTestPlugin implements IWorkflowPlugin {
	private static final String ACCESS_NUM = "accessNum";
	private static final String START_LOG = "start microOperateVarible lifecycle plugin";
	private Log log = LogFactory.getLog(this.getClass());
	
	@Override
	public List<Long> calcUserIds(AgentExecution execution) {
		log.info(START_LOG);
		// accessNum must already be set, and its text form is parsed; a value of 5 is logged, then
		// stored and logged as 6.
		Long value = Long.parseLong(execution.getVariable(ACCESS_NUM).toString());
		//指定信息打印
		log.info(String.format("executing microOperateVarible plugin, accessNum : %s",value));
		//修改变量值（+1）
		execution.setVariable(ACCESS_NUM, 1L+value);
		value = Long.parseLong(execution.getVariable(ACCESS_NUM).toString());
		log.info(String.format("finish microOperateVarible plugin, accessNum : %s",value));
		
		List<Long> list = new ArrayList<>();
    	//添加审批人：当前用户
		list.add(RequestContext.get().getCurrUserId());
		return list;
	}

	//插件基本样例，始终返回true
	public boolean hasTrueCondition(AgentExecution execution) {
		log.info(START_LOG);
		Long value = Long.parseLong(execution.getVariable(ACCESS_NUM).toString());
		log.info(String.format("executing microOperateVarible plugin, accessNum : %s",value));
		//修改变量值（+1）
		execution.setVariable(ACCESS_NUM, 1L+value);
		value = Long.parseLong(execution.getVariable(ACCESS_NUM).toString());
		log.info(String.format("finish microOperateVarible plugin, accessNum : %s",value));
		return true;
	}
}
