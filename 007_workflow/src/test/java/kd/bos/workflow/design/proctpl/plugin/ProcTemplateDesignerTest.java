/*
 * Tests the process-template designer form against seeded rows. Resource 61 holds MODEL, and
 * templates 60 (status 0), 62 (status 1) and 63 (preset) all point to it. User 7 holds two
 * wf_proctemplate permission rows. The tests cover which buttons show by permission, status,
 * preset flag and language; the init data and node-config parameters; how removing an edge changes
 * node properties on save; and refusals to save an enabled or a deleted template.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.lang.Lang;
import kd.bos.mvc.form.FormView;

public class ProcTemplateDesignerTest {
	/**
	 * Node n1 (UserTask, mandatory, sign M) leads by edge f1 to node n2 (AuditTask, mandatory). f1
	 * is bound to its previous node, so removing f1 changes n1.
	 */
	private static final String MODEL = "{\"resourceId\":\"p1\",\"childShapes\":[{\"resourceId\":\"n1\",\"stencil\":{\"id\":\"UserTask\"},"
			+ "\"properties\":{\"name\":\"A\",\"controlintensity\":{\"mandatory\":true,\"mandatorysign\":\"M\"}},\"outgoing\":[{\"resourceId\":\"f1\"}]},"
			+ "{\"resourceId\":\"f1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"properties\":{\"controlintensity\":{\"bindToPrevNode\":true}},"
			+ "\"target\":{\"resourceId\":\"n2\"}},{\"resourceId\":\"n2\",\"stencil\":{\"id\":\"AuditTask\"},"
			+ "\"properties\":{\"name\":\"B\",\"controlintensity\":{\"mandatory\":true}}}]}";

	@Before
	public void template() {
		DB.update("delete from t_wf_resource");
		DB.update("delete from t_wf_proctemplate");
		DB.update("delete from t_perm_userperm");
		DB.update("insert into t_wf_resource values (61, ?)", MODEL);
		// Template 62, with status '1', is treated as enabled in the last test; 63 is preset. Both
		// open with save hidden.
		DB.update("insert into t_wf_proctemplate (fid, fresourceid, fstatus, fpreset, fprocesstype) values"
				+ " (60, 61, '0', false, 'AuditFlow'), (62, 61, '1', false, 'AuditFlow'), (63, 61, '0', true, 'AuditFlow')");
		// Only user 7 gets these rows. The first test switches to user 8 for the denied case.
		DB.update("insert into t_perm_userperm values (7, 'wf_proctemplate', '0=KX5+QVF5+R'), (7, 'wf_proctemplate', '1MUVJAJ6G/B6')");
		RequestContext.get().setUserId("7");
	}

	/**
	 * Runs after every test, so the en_US switch in the first test cannot leak into the next one
	 * even when an assertion fails.
	 */
	@After
	public void language() {
		RequestContext.get().setLang(Lang.zh_CN);
	}

	private static FormView open(String templateId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_proctpldesigner");
		parameter.setCustomParam("templateId", templateId);
		return FormView.open(parameter);
	}

	private static String last(FormView view) {
		return view.getMessages().get(view.getMessages().size() - 1);
	}

	@Test
	public void openingShowsSaveAndCheckByPermissionStateAndLanguage() {
		FormView view = open("60");
		assertEquals(Boolean.TRUE, view.isVisible("save"));
		assertEquals(Boolean.TRUE, view.isVisible("checkbtn"));
		// Enabled and preset templates hide save.
		assertEquals(Boolean.FALSE, open("62").isVisible("save"));
		assertEquals(Boolean.FALSE, open("63").isVisible("save"));
		RequestContext.get().setLang(Lang.en_US);
		// The same editable template 60 also hides save under English.
		assertEquals(Boolean.FALSE, open("60").isVisible("save"));
		RequestContext.get().setLang(Lang.zh_CN);
		RequestContext.get().setUserId("8");
		FormView denied = open("60");
		// Without rights the buttons get no visibility value at all (null). Clicking them shows a
		// tip naming the missing operation.
		assertNull(denied.isVisible("save"));
		assertNull(denied.isVisible("checkbtn"));
		denied.click("save");
		assertEquals("tip: 无“流程模板”的“保存”权限，请联系管理员。", last(denied));
		denied.click("checkbtn");
		assertEquals("tip: 无“流程模板”的“校验”权限，请联系管理员。", last(denied));
	}

	@Test
	public void removingABoundLinkClearsTheNodeAndSaveStoresTheModel() {
		FormView view = open("60");
		Map<String, Object> params = new HashMap<>();
		params.put("templateId", "60");
		ProcTemplateDesignerPlugin plugin = (ProcTemplateDesignerPlugin) view.getPlugin(ProcTemplateDesignerPlugin.class);
		// graph_xml is MODEL turned into mxCell XML, with f1 an edge from n1 to n2.
		Map<String, Object> data = plugin.getDesignerInitData(params);
		assertEquals("AuditFlow", data.get("flowType"));
		assertTrue(data.get("graph_xml").toString().contains("<mxCell id=\"f1\" value=\"\" parent=\"1\" style=\"SequenceFlow\" edge=\"1\" source=\"n1\" target=\"n2\"/>"));
		// Opening an AuditTask's config adds the node property plug-in to the shown form. The
		// shown form's custom parameter dynamic_config_plugin maps wf_audittask_basicinfo to the
		// tab plug-in.
		view.customEvent("designer", "showConfig", "{\"formId\":\"wf_audittask_basicinfo\",\"cellType\":\"AuditTask\"}");
		FormShowParameter config = view.getShownForms().get(0);
		assertEquals("[kd.bos.workflow.design.proctpl.plugin.WorkflowProcTemplateNodePropConfPlugin]", config.getCustPlugins().toString());
		assertEquals(WorkflowProcTemplateNodeTabPropConfPlugin.class.getName(),
				((Map<?, ?>) config.getCustomParam("dynamic_config_plugin")).get("wf_audittask_basicinfo"));
		// After f1 is removed, the saved model has n1's controlintensity reduced to mandatory
		// false with no sign, n2 still mandatory, and no SequenceFlow left.
		view.customEvent("designer", "removeCells", "[\"f1\"]");
		view.click("save");
		assertEquals("success: 保存成功。", last(view));
		String saved = (String) DB.query("select fdata from t_wf_resource").get(0).get("fdata");
		assertTrue(saved, saved.contains("\"name\":\"A\",\"controlintensity\":{\"mandatory\":false}"));
		assertTrue(saved, saved.contains("\"name\":\"B\",\"controlintensity\":{\"mandatory\":true}"));
		assertTrue(saved, !saved.contains("SequenceFlow"));
	}

	@Test
	public void anEnabledOrDeletedTemplateIsNotSaved() {
		FormView enabled = open("62");
		enabled.click("save");
		assertEquals("error notification: 保存失败，模板已被启用，请先禁用后再保存。", last(enabled));
		FormView deleted = open("60");
		// The row is deleted after the view has opened, so the refusal happens at save time.
		DB.update("delete from t_wf_proctemplate where fid = 60");
		deleted.click("save");
		assertEquals("error notification: 保存失败，模板可能已被删除。", last(deleted));
	}
}
