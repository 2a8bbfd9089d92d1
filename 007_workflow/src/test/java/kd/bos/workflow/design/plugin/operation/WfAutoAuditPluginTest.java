/*
 * Tests the auto-audit settings dialog wf_autoauditconfig through its WfAutoAuditPlugin. Each view
 * is opened either with decisionOptions, which fill the decision combo, or with openParams, a
 * saved config JSON that fills the fields. returnData then gives the name, the operation number
 * and the config JSON, or null with a tip sent to the parent view when a required value is
 * missing.
 */
package kd.bos.workflow.design.plugin.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;

public class WfAutoAuditPluginTest {

	/**
	 * Opens the dialog with one custom parameter, so each test covers one way of opening it.
	 */
	private static FormView open(String key, Object value) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_autoauditconfig");
		parameter.setCustomParam(key, value);
		return FormView.open(parameter);
	}

	private static Map<String, Object> returnData(FormView view) {
		return ((WfAutoAuditPlugin) view.getPlugin(WfAutoAuditPlugin.class)).returnData();
	}

	@Test
	public void optionsFillTheComboAndTheReturnedConfigHoldsTheValues() {
		// Both reject and x are marked defaultDecision, and the model ends up with reject. The
		// option with no name shows as x=null in the combo.
		FormView view = open("decisionOptions", JSON.parse("[{\"number\":\"consent\",\"name\":\"同意\"},"
				+ "{\"number\":\"reject\",\"name\":\"驳回\",\"defaultDecision\":true},{\"number\":\"x\",\"defaultDecision\":true}]"));
		assertEquals("[consent=同意, reject=驳回, x=null]", view.<ComboEdit>getControl("autodecisionwhenmatch").getComboItems().toString());
		assertEquals("reject", view.getModel().getValue("autodecisionwhenmatch"));
		view.edit("processhandler", "7", -1);
		view.edit("autoopinionwhenmatch", "ok", -1);
		// Setting participantasautoauditor hides processhandler. Its value 7 still goes into the
		// config.
		view.edit("participantasautoauditor", true, -1);
		assertEquals(Boolean.FALSE, view.isVisible("processhandler"));
		Map<String, Object> data = returnData(view);
		assertEquals("自动处理", data.get("name"));
		assertEquals("autoAuditExpire", data.get("operationNumber"));
		// The config holds the set fields in camel case, processHandler included although it is
		// hidden.
		assertEquals("{\"autoDecisionWhenMatch\":\"reject\",\"processHandler\":\"7\",\"autoOpinionWhenMatch\":\"ok\","
				+ "\"participantAsAutoAuditor\":true}", data.get("config"));
		view.close();
	}

	@Test
	public void aMissingValueTellsTheParentAndReturnsNull() {
		// The saved config gives a decision and a handler but no opinion. participantasautoauditor
		// defaults to false, so the handler stays visible, and returnData gives null.
		FormView view = open("openParams", "{\"autoDecisionWhenMatch\":\"consent\",\"processHandler\":\"7\"}");
		assertEquals("7", view.getModel().getValue("processhandler"));
		assertEquals(Boolean.FALSE, view.getModel().getValue("participantasautoauditor"));
		assertEquals(Boolean.TRUE, view.isVisible("processhandler"));
		assertNull(returnData(view));
		assertEquals("tip: 自动处理参数不全，请补全", last(view.getParentView()));
		view.close();
	}

	@Test
	public void theHiddenHandlerIsNotRequiredWhenParticipantsAudit() {
		// No handler is given, but with participants as auditors the hidden handler is not
		// required, so a config without processHandler comes back.
		FormView view = open("openParams", "{\"autoDecisionWhenMatch\":\"consent\",\"autoOpinionWhenMatch\":\"ok\"}");
		view.edit("participantasautoauditor", true, -1);
		assertEquals("{\"autoDecisionWhenMatch\":\"consent\",\"autoOpinionWhenMatch\":\"ok\",\"participantAsAutoAuditor\":true}",
				returnData(view).get("config"));
		view.close();
	}

	/**
	 * The latest message shown on the given view.
	 */
	private static String last(FormView view) {
		return view.getMessages().get(view.getMessages().size() - 1);
	}
}
