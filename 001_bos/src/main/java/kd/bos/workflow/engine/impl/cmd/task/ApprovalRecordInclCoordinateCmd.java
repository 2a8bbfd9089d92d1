/*
 * Adds coordination opinions to the approval history of a business record. execute first runs
 * ApprovalRecordCmd for the business key, with null as its process instance id. For each returned
 * group it then appends the system's automatic coordination records for that group, followed by
 * the manual coordination records tied to the task ids found in the group. Each appended record is
 * tagged autoCorrdinate or manualCorrdinate, so callers can tell it apart from the main records.
 * The groups are modified in place, and the same list is returned.
 */
package kd.bos.workflow.engine.impl.cmd.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class ApprovalRecordInclCoordinateCmd implements Command<List<IApprovalRecordGroup>> {
    private String businessKey;
    /**
     * Type values written by setCoorRecordType; callers must match these exact spellings.
     */
    private static final String AUTO_COORDINATE = "autoCorrdinate";
    private static final String MANUAL_COORDINATE = "manualCorrdinate";

    public ApprovalRecordInclCoordinateCmd(String businessKey) {
        this.businessKey = businessKey;
    }

    @Override
    public List<IApprovalRecordGroup> execute(CommandContext commandContext) {
        ApprovalRecordCmd approvalRecordCmd = new ApprovalRecordCmd(null, businessKey);
        List<IApprovalRecordGroup> aRecordGroups = approvalRecordCmd.execute(commandContext);

        for (IApprovalRecordGroup group : aRecordGroups) {
            List<IApprovalRecordItem> approRecords = group.getChildren();

            String groupIdStr = group.getGroup(); //同一实例审批记录分组
            // The group value must be a numeric string; a null or non-numeric value makes
            // parseLong throw NumberFormatException and aborts the whole command.
            long groupId = Long.parseLong(groupIdStr); // 同一实例审批记录分组
            // 获取系统自动协调意见
            List<IApprovalRecordItem> autoCoorRecords = new GetAutoCoordinatorRecordCmd(groupId)
                    .execute(commandContext); // 系统自动协同意见
            setCoorRecordType(autoCoorRecords, 0); // 设置类型
            approRecords.addAll(autoCoorRecords); // 系统自动协同意见
            // 获取人工协调意见
            List<Long> taskIds = getGroupTaskIds(approRecords); // 同一实例审批主意见任务
            List<IApprovalRecordItem> manualCoorRecords = new GetCoordinatorRecordByTaskIdsCmd(taskIds)
                    .execute(commandContext); // 人工协同意见
            setCoorRecordType(manualCoorRecords, 1); // 设置类型
            approRecords.addAll(manualCoorRecords); // 人工协同意见

        }

        return aRecordGroups;
    }

    /**
     * 设置类型
     * 
     * @param coorRecords
     */
    private void setCoorRecordType(List<IApprovalRecordItem> coorRecords, int type) {
        for (IApprovalRecordItem coorRecord : coorRecords) {
            // Type 0 means automatic and 1 means manual; any other value leaves the records
            // unchanged.
            if (type == 0) {
                coorRecord.setType(AUTO_COORDINATE);
            } else if (type == 1) {
                coorRecord.setType(MANUAL_COORDINATE);
            }
        }
    }

    private List<Long> getGroupTaskIds(List<IApprovalRecordItem> approRecords) {
        // The set removes duplicates: records with task ids 5, 5 and 7 yield two ids. The order of
        // the returned list is not defined.
        Set<Long> taskIdsSet = new HashSet<>(16); // 同一实例审批主意见的任务ID
        for (IApprovalRecordItem approRecord : approRecords) {
            String taskIdStr = approRecord.getTaskId();
            if (WfUtils.isEmpty(taskIdStr)) {
                continue; // 无任务ID时跳过
            }
            // A non-numeric task id throws NumberFormatException and stops the command.
            long taskId = Long.parseLong(taskIdStr);
            taskIdsSet.add(taskId);
        }
        return new ArrayList<>(taskIdsSet);
    }

}
