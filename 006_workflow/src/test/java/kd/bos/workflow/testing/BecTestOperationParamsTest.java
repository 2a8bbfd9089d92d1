/*
 * Runs two operations on a fresh test-bill view and checks what the parameter-printing plug-in
 * writes to standard error. With "becparams" it prints the four pairs set before it; with
 * "becprint" alone it reports empty parameters.
 */
package kd.bos.workflow.testing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BecTestOperationParamsTest {

	/**
	 * Opens a new view on every call, so no variables carry over between operations.
	 */
	private static String operation(String key) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bec_testbill");
		FormView view = FormView.open(parameter);
		return Logs.of(() -> view.invokeOperation(key));
	}

	@Test
	public void thePrintPluginPrintsWhatTheSetPluginSetBeforeIt() {
		assertTrue(operation("becparams").contains("事件中心测试操作参数打印:{becTestParamsKey1=becTestParamsValue1, "
				+ "becTestParamsKey2=becTestParamsValue2, becTestParamsKey3=becTestParamsValue3, becTestParamsKey4=becTestParamsValue4}"));
	}

	@Test
	public void thePrintPluginAloneFindsNoVariables() {
		assertTrue(operation("becprint").contains("事件中心测试操作参数打印参数为空"));
	}
}
