package kd.bos.workflow.testing;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.extitf.IWorkflowModelPlugin;

/**
 * @description 单据流程插件：测试时，在日志中打印相关信息
 */
public class ExtItfNodeLifeCycleTestPlugin implements IWorkflowModelPlugin {
	
	/**
	 * Every hook here only writes two log lines, and none of them changes the model or its
	 * arguments. The shared start marker comes first, then a line naming the hook and its
	 * arguments.
	 */
	private Log log = LogFactory.getLog(this.getClass());  
	
	/**
	 * All hooks log this identical text, so only the second line tells which hook ran.
	 */
	private static final String START_LOG = "start executing lifecycle plugin";

    /**
     * 功能描述：发布后的操作接口
     *
     * @param procDefId 流程定义id
     * @param variables 变量信息
     */
	@Override
	public void afterPublish(Long procDefId, Map<String, Object> variables) {
		log.info(START_LOG);
		// The arguments are formatted with %s. A null id or map therefore prints "null", and large
		// maps are written in full through toString.
		log.info(String.format("executing lifecycle plugin of after model published,params:procDefId=%s,variables=%s",procDefId,variables));
	}

	/**
     * 功能描述：保存之后的接口
     *
     * @param modelId   模型ID
     * @param processNumber   业务流程标识
     * @param paramter 扩展信息
     */
	@Override
	public void afterSave(Long modelId, String processNumber, Map<String, Object> paramter) {
		log.info(START_LOG);
		log.info(String.format("executing lifecycle plugin of after model saved,params:modelId=%s,processNumber=%s,paramter=%s",modelId,processNumber,paramter));
	}

	/**
     * 功能描述：导入之后的处理接口
     *
     * @param processNumber  业务流程标识
     * @param paramter 扩展信息
     */
	@Override
	public void afterImport(String processNumber, Map<String, Object> paramter) {
		log.info(START_LOG);
		log.info(String.format("executing lifecycle plugin of after model imported,params:processNumber=%s,paramter=%s",processNumber,paramter));
	}

	/**
     * 功能描述：导出之后的处理接口
     *
     * @param processNumber 业务流程标识
     * @param paramter    扩展信息
     */
	@Override
	public void afterExport(String processNumber, Map<String, Object> paramter) {
		log.info(START_LOG);
		log.info(String.format("executing lifecycle plugin of after model exported,params:processNumber=%s,paramter=%s",processNumber,paramter));
	}

	/**
     * 功能描述：挂起流程后的处理接口
     *
     * @param procDefId 流程定义id
     * @param paramter  扩展信息
     */
	@Override
	public void afterSuspend(Long procDefId, Map<String, Object> paramter) {
		log.info(START_LOG);
		// Suspend and activate receive a process definition id rather than a model id or process
		// number.
		log.info(String.format("executing lifecycle plugin of after procession suspended,params:procDefId=%s,paramter=%s",procDefId,paramter));
	}

	/**
     * 功能描述：激活流程后的处理接口
     *
     * @param procDefId 流程定义id
     * @param paramter  扩展信息
     */
	@Override
	public void afterActivate(Long procDefId, Map<String, Object> paramter) {
		log.info(START_LOG);
		log.info(String.format("executing lifecycle plugin of after procession activated,params:procDefId=%s,paramter=%s",procDefId,paramter));
	}

	/**
     * 功能描述：导入完成的后续操作接口。
     *
     * @param procDefId  流程定义id
     * @param paramter  扩展信息
     */
	@Override
	public void afterImportScheme(Long procDefId, Map<String, Object> paramter) {
		log.info(START_LOG);
		// The scheme hooks receive a process definition id, while afterImport and afterExport
		// receive the process number.
		log.info(String.format("executing lifecycle plugin of after scheme imported,params:procDefId=%s,paramter=%s",procDefId,paramter));
	}

	/**
     * 功能描述：导出完成的后续操作接口。
     *
     * @param procDefId 流程定义id
     * @param paramter  扩展信息
     */
	@Override
	public void afterExportScheme(Long procDefId, Map<String, Object> paramter) {
		log.info(START_LOG);
		log.info(String.format("executing lifecycle plugin of after scheme exported,params:procDefId=%s,paramter=%s",procDefId,paramter));
	}
}
