package kd.bos.workflow.engine.impl.participant;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.engine.impl.cmd.precomputation.PreComputorHelper;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;

/**
 * Stand-in for the engine's next-participant scene: the scene, way and node choice of the setting;
 * the window opens when there are next nodes to assign.
 */
public class ParticipantSceneContext {
	private final AllowNextPersonSetting setting;
	private List<IPreComputorRecordItem> preComputorRecordItemList = new ArrayList<>();

	public ParticipantSceneContext(AllowNextPersonSetting setting) {
		this.setting = setting;
	}

	public String getParticipantScene() {
		return setting.getParticipantScene();
	}

	public String getParticipantWay() {
		return setting.getParticipantWay();
	}

	public String getSceneNextNodeAssignValue() {
		return setting.getSceneNextNodeAssignValue();
	}

	public Boolean getIsAllowOpenWinow(Long processInstanceId, Long processDefinitionId, String nodeId, DynamicObject bill,
			CommandContext commandContext, Object unused) {
		setPreComputorRecordItemList(processInstanceId, processDefinitionId, nodeId, bill, commandContext, unused);
		return !preComputorRecordItemList.isEmpty();
	}

	public List<IPreComputorRecordItem> getPreComputorRecordItemList() {
		return preComputorRecordItemList;
	}

	@SuppressWarnings("unchecked")
	public void setPreComputorRecordItemList(Long processInstanceId, Long processDefinitionId, String nodeId,
			DynamicObject bill, CommandContext commandContext, Object unused) {
		preComputorRecordItemList = (List<IPreComputorRecordItem>) PreComputorHelper
				.getNextPreComputorRecordItem(processInstanceId, processDefinitionId, bill, commandContext, nodeId).get("afternodes");
	}
}
