package kd.bos.workflow.engine.impl;

import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.RuntimeService;

/** Stand-in for the workflow engine's runtime service: the running process instances of t_wf_hiprocinst. */
public class RuntimeServiceImpl implements RuntimeService {

	@Override
	public Long getProcessInstanceCountByType(String type) {
		return EntityTable.count("wf_hiprocinst", "id", false,
				new QFilter[] { new QFilter("processtype", "=", type), new QFilter("endtime", "is null", null) });
	}
}
