/*
 * Gathers approval record groups across all the process instances of a business record. When no
 * instances are supplied, execute loads them through GetParentProcessInstanceInfoCmd. It then runs
 * ApprovalRecordCmd once per instance and concatenates the non-empty results in instance order.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.impl.cmd.procinst.GetParentProcessInstanceInfoCmd;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;

public class ApprovalRecordSupportAllCmd implements Command<List<IApprovalRecordGroup>> {

	private String businesskey;
	private String entityNumber;
	private boolean allRecord;
	private List<HistoricProcessInstanceEntity> entities;

	public ApprovalRecordSupportAllCmd(String businesskey, String entityNumber, boolean allRecord,
			List<HistoricProcessInstanceEntity> entities) {
		super();
		this.businesskey = businesskey;
		this.entityNumber = entityNumber;
		this.allRecord = allRecord;
		this.entities = entities;
	}

	@Override
	public List<IApprovalRecordGroup> execute(CommandContext commandContext) {
		if (null == entities || entities.isEmpty()) {
			// Requests only processinstanceid and createdate, ordered by createdate; the last
			// argument is the negation of allRecord. The loaded list replaces the field, so a
			// later call reuses it.
			entities = new GetParentProcessInstanceInfoCmd(businesskey, entityNumber,
					"processinstanceid,createdate", "createdate", !allRecord).execute(commandContext);
		}
		if (null != entities && !entities.isEmpty()) {
			List<IApprovalRecordGroup> approvalRecordGroups = new ArrayList<>(entities.size());
			List<IApprovalRecordGroup> approvalRecordGroupsChild = null;
			Long processInstanceId = null;
			for (HistoricProcessInstanceEntity entity : entities) {
				if(null == entity) {
					// A null element ends the command with null and drops any groups already
					// collected.
					return null;
				}
				processInstanceId = entity.getProcessInstanceId();
				approvalRecordGroupsChild = new ApprovalRecordCmd(processInstanceId, businesskey)
						.execute(commandContext);
				if (null != approvalRecordGroupsChild && !approvalRecordGroupsChild.isEmpty()) {
					approvalRecordGroups.addAll(approvalRecordGroupsChild);
				}
			}
			return approvalRecordGroups;
		}
		// Returns null, not an empty list, when no instances are supplied or found.
		return null;
	}

}
