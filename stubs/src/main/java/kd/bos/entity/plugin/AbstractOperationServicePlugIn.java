package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;

/**
 * Stand-in for the platform's base of operation plug-ins (op.&lt;formId&gt;.&lt;operation&gt;): the plug-ins of
 * one run of an operation share its options and are called in their registered order.
 */
public class AbstractOperationServicePlugIn {
	protected OperateOption operateOption;

	public void setOption(OperateOption operateOption) {
		this.operateOption = operateOption;
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
	}
}
