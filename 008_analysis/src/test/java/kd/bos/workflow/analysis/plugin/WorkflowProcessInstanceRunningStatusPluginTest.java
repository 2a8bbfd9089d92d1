/*
 * Checks the running-status form, which draws four progress bars (underway, suspended, finished,
 * terminated) and four labels that open filtered lists. Each test clears the two instance tables,
 * inserts its own rows, opens the form and reads each bar as its integer percent followed by its
 * text.
 */
package kd.bos.workflow.analysis.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.FormView;

public class WorkflowProcessInstanceRunningStatusPluginTest {

	@Before
	public void clear() {
		DB.update("delete from t_wf_hiprocinst");
		DB.update("delete from t_wf_execution");
	}

	private static FormView open() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_runningstatus");
		return FormView.open(parameter);
	}

	private static String bar(FormView view, String key) {
		ProgressBar bar = view.getControl(key);
		// The two parts round differently: for two of three the percent is 66 while the text shows
		// 66.67%.
		return bar.getPercent() + " " + bar.getText();
	}

	@Test
	public void barsShowEachKindAgainstAuditFlowTotalAndLabelsOpenLists() {
		DB.update("insert into t_wf_hiprocinst (fid, fbiztraceno, fprocesstype, fendtype, fendtime) values (1, 'a', 'AuditFlow', '10', now()), (2, 'b', 'AuditFlow', '20', now()),"
				+ " (3, 'c', 'AuditFlow', null, null), (4, null, 'AuditFlow', '10', now()), (5, 'e', 'BizFlow', null, null)");
		DB.update("insert into t_wf_execution (fid, fsuspensionstate, fscope) values (11, '1', '1'), (12, '2', '1'), (13, '1', '0')");
		FormView view = open();
		// Total: the 3 audit flows with a trace number; the finished count has no such filter.
		assertEquals("33 33.33%", bar(view, "underway"));
		// Underway and suspended come only from execution rows with scope '1', state '1' and '2'
		// respectively: one each, so 1/3; counting row 13 with scope '0' would give 2/3.
		assertEquals("33 33.33%", bar(view, "suspended"));
		// Finished counts end type '10', rows 1 and 4, including row 4 without a trace number: 2
		// of 3.
		assertEquals("66 66.67%", bar(view, "finish"));
		// Terminal counts end type '20', only row 2: 1 of 3.
		assertEquals("33 33.33%", bar(view, "terminal"));
		for (String label : new String[] { "underwaylabel", "exceptionlabel", "terminallabel", "finishlabel" }) {
			// The forms are shown in click order, so indexes 0 to 3 below follow this array.
			view.click(label);
		}
		assertEquals("wf_execution {state=1}", shown(view, 0));
		assertEquals("wf_execution {state=2}", shown(view, 1));
		assertEquals("wf_hiprocinst_layout {condition=terminal}", shown(view, 2));
		assertEquals("wf_hiprocinst_layout {condition=finish}", shown(view, 3));
	}

	private static String shown(FormView view, int index) {
		FormShowParameter parameter = view.getShownForms().get(index);
		return parameter.getFormId() + " " + parameter.getCustomParams();
	}

	@Test
	public void noInstancesGiveEmptyBars() {
		FormView view = open();
		for (String key : new String[] { "underway", "suspended", "finish", "terminal" }) {
			// With no instances the total is zero, and each bar is expected to show zero instead
			// of failing.
			assertEquals("0 0.00%", bar(view, key));
		}
	}
}
