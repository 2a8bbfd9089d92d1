package kd.bos.workflow.engine.precomputor;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

/** Stand-in for a precomputed next node: its id, type, name and assignees. */
public interface IPreComputorRecordItem {
	String getNodeId();

	String getNodeType();

	ILocaleString getNodeName();

	List<Long> getAssignee();
}
