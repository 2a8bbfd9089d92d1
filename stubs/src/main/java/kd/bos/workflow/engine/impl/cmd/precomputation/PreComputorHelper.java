package kd.bos.workflow.engine.impl.cmd.precomputation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;
import kd.bos.workflow.engine.precomputor.PreComputorRecordItem;

/**
 * Stand-in for the engine's precomputation of the next nodes: the next user task after the node in the
 * flow's order (the first one on a first start), with its participants.
 */
public class PreComputorHelper {

	public static Map<String, Object> getNextPreComputorRecordItem(Long processInstanceId, Long processDefinitionId,
			DynamicObject bill, CommandContext commandContext, String nodeId) {
		List<IPreComputorRecordItem> nodes = new ArrayList<>();
		BpmnModel model = ProcessDefinitionUtil.getBpmnModel(processDefinitionId, processInstanceId);
		boolean after = nodeId == null;
		for (FlowElement element : model == null ? new ArrayList<FlowElement>() : model.getMainProcess().getFlowElements()) {
			if (after && element instanceof UserTask) {
				PreComputorRecordItem item = new PreComputorRecordItem();
				item.setNodeId(element.getId());
				item.setNodeType(element.getClass().getSimpleName());
				item.setNodeName(new LocaleString(element.getName()));
				item.setAssignee(new ArrayList<>(((UserTask) element).getParticipants()));
				nodes.add(item);
				break;
			}
			after |= element.getId().equals(nodeId);
		}
		Map<String, Object> result = new HashMap<>();
		result.put("afternodes", nodes);
		return result;
	}
}
