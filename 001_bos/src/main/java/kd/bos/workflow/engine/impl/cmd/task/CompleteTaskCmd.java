/*
 * Completes a workflow task for a user and returns a result string. When checkDecisionNumber is
 * set and the category is not user-task-only, the submitted auditNumber must match a decision
 * option configured on the audit node. The matched option's number, localized name and type are
 * then written into variables. User-task-only tasks are completed directly through TaskHelper: the
 * operation name and sensitive-field data are filled in, a comment is added, the task is completed
 * and a completion event is fired, and a JSON success message is returned. All other categories go
 * to BatchCompleteTask, with audit tasks first getting their sensitive-field data.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.job.EventTriggerCmd;
import kd.bos.workflow.engine.impl.cmd.startup.EnterSensitiveFieldChangeCmd;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.impl.util.SensitiveFieldUtil;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.task.TaskCompleteEventParams;
import kd.bos.workflow.engine.task.TaskEventTypeEnum;

/**
 * 任务完成命令类
 */
public class CompleteTaskCmd extends AbstractCompleteTaskCmd {

	private Log log = LogFactory.getLog(getClass());
	private static final long serialVersionUID = 1L;

	protected Long userId;
	/**
	 * Shared with getSensitiveFieldInfos and parseEventParams; the decision check and
	 * getSensitiveFieldInfos call it without a null check, so those paths need a non-null map.
	 */
	protected Map<String, Object> variables;

	// complete时，是否要校验决策项并且设置决策编码、决策名称等变量，为true时校验
	protected boolean checkDecisionNumber;

	/**
	 * A key whose presence in variables, with any non-null value, suppresses the automatic comment
	 * in the user-task branch.
	 */
	public static final String NOCOMMENT = "nocomment";

	/**
	 * Filled by parseEventParams and serialized into the task-complete event payload.
	 */
	private List<TaskCompleteEventParams> taskCompleteEventParams = new ArrayList<>();

	public CompleteTaskCmd(Long taskId, Long userId, Map<String, Object> variables, boolean checkDecisionNumber) {
		super(taskId);
		this.userId = userId;
		this.variables = variables;
		this.checkDecisionNumber = checkDecisionNumber;
	}

	@Override
	protected String execute(CommandContext commandContext, TaskEntity task) {

		/**
		 * 非纯用户任务时，根据节点配置的决策项，验证前端传入的编码是否正确
		 */
		if (checkDecisionNumber && !BpmnModelUtil.instanceofUserTaskOnly(task.getCategory())) {
			String decOptionNumber = (String) variables.get("auditNumber");
			boolean find = false;
			if (WfUtils.isNotEmpty(decOptionNumber) && BpmnModelUtil.instanceofAuditTask(task.getCategory())) {
				Long procDefId = task.getProcessDefinitionId();
				Long processInstanceId = task.getProcessInstanceId();
				String taskDefinitionKey = task.getTaskDefinitionKey();

				BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(procDefId, processInstanceId);
				AuditTask flowElement = (AuditTask) bpmnModel.getFlowElement(taskDefinitionKey);
				List<DecisionOption> decisionOptions = flowElement.getDecisionOptions();
				for (DecisionOption decision : decisionOptions) {
					// Matching ignores case, and the configured spelling then replaces the input;
					// for example, approve becomes Approve when Approve is the configured number.
					if (decOptionNumber.equalsIgnoreCase(decision.getNumber())) {
						variables.put("auditNumber", decision.getNumber());
						String multiKey = BpmnModelUtil.getDecisionNameMultiKey(flowElement.getId(),
								decision.getId());
						ILocaleString decisionName = BpmnModelUtil.getMultiLangFieldValue(processInstanceId,
								multiKey, decision.getName());
						variables.put("auditName", decisionName);
						// 决策类型追加到流程变量中
						variables.put("auditType", decision.getAuditType());
						// A terminate decision also sets dynType to auditAbort.
						if ("terminate".equalsIgnoreCase(decision.getAuditType())) {
							// 终止
							variables.put("dynType", "auditAbort");
						}
						find = true;
						break;
					}
				}
			}
			// Throws when the number is empty, when the task is not an audit task, or when no
			// configured option matched.
			if (!find || WfUtils.isEmpty(decOptionNumber)) {
				throw new KDBizException(ResManager.loadKDString("传入的决策项编码非法，必须和节点决策项中配置的编码一致。",
						"CompleteTaskCmd_1", "bos-wf-engine", new Object[] {}));
			}
		}

		if (BpmnModelUtil.instanceofUserTaskOnly(task.getCategory())) {
			TaskHelper taskHelper = commandContext.getProcessEngineConfiguration().getTaskHelper();

			// The operation name is looked up only if the caller gave no auditName but did give an
			// auditNumber.
			if (variables != null && variables.get("auditName") == null) {
				String auditNumber = (String) variables.get("auditNumber");
				if (WfUtils.isNotEmpty(auditNumber)) {
					try {
						Map<String, Object> operate = EntityMetadataCache
								.getDataEntityOperate(task.getEntityNumber(), auditNumber);
						ILocaleString name = new LocaleString();
						// Missing or empty metadata still stores an empty LocaleString as
						// auditName.
						if (operate != null && !operate.isEmpty() && operate.get("name") != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> operateName = (Map<String, String>) operate.get("name");
							for (Map.Entry<String, String> entry : operateName.entrySet()) {
								name.setItem(entry.getKey(), entry.getValue());
							}
						}
						variables.put("auditName", name);
					} catch (Exception e) {
						// Lookup failures are only logged; auditName then stays unset, and the
						// sensitive-field and back-to-reject steps below still run.
						log.info(String.format("cannot get operation name for [%s],exception is [%s]", auditNumber,
								e.getMessage()));
					}
					getSensitiveFieldInfos(task);
					taskHelper.wrapBackToRejectVariables(commandContext, task, variables);
				}
			}
			if (variables != null && variables.get("terminal") == null) {
				// If the caller set no terminal, it defaults to the client of the current
				// RequestContext.
				variables.put("terminal", RequestContext.get().getClient());
			}
			// A null variables map also gets a comment.
			if (variables == null || (variables != null && variables.get(NOCOMMENT) == null)){
				taskHelper.addComment(taskId, task.getProcessInstanceId(), userId, null, variables);
			}
			// 组装事件触发CMD的参数
			parseEventParams(task);
			// The syncTaskComplete flag is present on the task only during CompleteTask and is
			// removed once that call returns normally.
			task.setTransientVariable("syncTaskComplete", true);
			taskHelper.CompleteTask(task, userId, variables, true);
			task.removeTransientVariable("syncTaskComplete");
			Map<String, Object> eventMap = new HashMap<>();
			if (variables != null) {
				// auditMessage is copied into the event only when variables exist; otherwise the
				// event carries just the parameters list.
				eventMap.put("auditMessage", variables.get("auditMessage"));
			}
			eventMap.put("taskCompleteEventParams", taskCompleteEventParams);
			// 触发任务完成事件
			new EventTriggerCmd(TaskEventTypeEnum.COMPLATE_TASK_EVENT.getCode(), SerializationUtils
					.toJsonString(eventMap)).execute(commandContext);

			JSONObject result = new JSONObject();
			result.put("success", Boolean.TRUE);
			result.put("result", ResManager.loadKDString("任务已成功完成",
					"CompleteTaskCmd_3", "bos-wf-engine", new Object[] {}));
			return result.toJSONString();

		} else if (BpmnModelUtil.instanceofAuditTask(task.getCategory())) {
			getSensitiveFieldInfos(task);
		}
		// Every other category, including audit tasks, is completed through BatchCompleteTask with
		// both flags TRUE, and its result string is returned as is.
		return new BatchCompleteTask(task, userId, variables, Boolean.TRUE, Boolean.TRUE)
				.execute(commandContext);
	}

	// 覆写抽象方法定义超类异常
	@Override
	protected String getSuspendedTaskException() {
		return ResManager.loadKDString("流程已挂起，请联系管理员。", "CompleteTaskCmd_2", "bos-wf-engine", new Object[] {});
	}

	/**
	 *
	 * @Description 通过接口获取字段敏感权限
	 *
	 */
	private void getSensitiveFieldInfos(TaskEntity task) {
		String decOptionNumber = (String) variables.get("auditNumber");
		// Does nothing when auditNumber is empty; otherwise it loads the business object and asks
		// EnterSensitiveFieldChangeCmd for sensitive-field data for that one object.
		if (WfUtils.isNotEmpty(decOptionNumber)) {
			String businessKey = task.getBusinessKey();
			String entityNumber = task.getEntityNumber();
			DynamicObject dataEntity = WfUtils.findBusinessObject(businessKey, entityNumber);

			CommandContext commandContext = Context.getCommandContext();
			Map<String, Object> map = new EnterSensitiveFieldChangeCmd(task.getEntityNumber(),
					new DynamicObject[] { dataEntity }, decOptionNumber, null, task.getCategory(), true)
					.execute(commandContext);
			if (!map.isEmpty()) {
				String sensitiveFieldInfosStr = (String) map.get("sensitiveFieldInfos");
				if (WfUtils.isNotEmpty(sensitiveFieldInfosStr)) {
					List<Map<String, Object>> sensitiveFieldInfos = SerializationUtils
							.fromJsonString(sensitiveFieldInfosStr, List.class);
					String buildSensitiveFieldKey = SensitiveFieldUtil.buildSensitiveFieldKey(task.getBusinessKey(),
							task.getTaskDefinitionKey());
					// Only the first list element is stored, matching the single data entity
					// passed in, under a key built from the business key and the task definition
					// key.
					variables.put(buildSensitiveFieldKey, SerializationUtils.toJsonString(sensitiveFieldInfos.get(0)));
				}
			}
		}
	}

	//组装事件方法cmd的参数
	private void parseEventParams(TaskEntity task) {
		// Adds one entry per call to taskCompleteEventParams, so the list grows each time this
		// runs on the same command.
		TaskCompleteEventParams taskCompleteEventParam = new TaskCompleteEventParams();
		taskCompleteEventParam.setTaskId(task.getId());
		taskCompleteEventParam.setBusinessKey(task.getBusinessKey());
		taskCompleteEventParam.setEntityNumber(task.getEntityNumber());
		// Guards against null variables, so auditNumber is null in the event when there is no map.
		taskCompleteEventParam.setAuditNumber(variables == null ? null : (String) variables.get("auditNumber"));
		taskCompleteEventParam.setBillNum(task.getBillNo());
		taskCompleteEventParams.add(taskCompleteEventParam);
	}
}
