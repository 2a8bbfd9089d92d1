/*
 * Saves form metadata through the metadata writer and checks three hooks: a duplicate key refusing
 * the save, bill summary configurations being rebuilt, and the workflow tree added to design
 * metadata. Each test starts with the form, process definition and bill summary configuration
 * tables empty.
 */
package kd.bos.workflow.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

/** Metadata saves and design builds through the platform's metadata writer, which calls the registered facade. */
public class MetadataWriterFacadeForWorkflowImplTest {

	@Before
	public void setUp() {
		for (String table : new String[] { "t_bos_formmeta", "t_wf_procdef", "t_wf_billsummarycfg" }) {
			DB.update("delete from " + table);
		}
	}

	/**
	 * Builds a form with the given id, root key and inherit path; everything else stays default.
	 */
	private static FormMetadata form(String id, String key, String inheritPath) {
		FormMetadata formMeta = new FormMetadata();
		formMeta.setId(id);
		formMeta.setRootAp(new FormAp());
		formMeta.getRootAp().setKey(key);
		formMeta.setInheritPath(inheritPath);
		return formMeta;
	}

	@Test
	public void aKeyAnotherFormHasStopsTheSave() {
		assertTrue(MetadataWriter.save(form("2001", "demo_bill", ""), "BillFormModel"));
		FormMetadata twin = form("2002", "demo_bill", "");
		// The twin differs only in id; its build error is set on the metadata object and no second
		// row is stored.
		assertFalse(MetadataWriter.save(twin, "BillFormModel"));
		assertEquals("您输入的编码已存在，请重新输入。", twin.getBuildErrors().get(0).getError());
		assertEquals(1, DB.query("select fid from t_bos_formmeta").size());
	}

	@Test
	public void aFormInheritingTheBillSummaryTemplateHasItsConfigurationRebuilt() {
		// Both configuration rows start with no rebuild time, one for each form id.
		DB.update("insert into t_wf_billsummarycfg values (3001, '2003', null), (3002, '2004', null)");
		MetadataWriter.save(form("2003", "summary", "/Y1MTDFYI0H0"), "BillFormModel");
		MetadataWriter.save(form("2004", "other", "/Y1MTDFYI0H0/Y1PEU0BGY8S"), "BillFormModel");
		// Only form 2003, whose inherit path is exactly the single segment, is stamped; 2004 with
		// a longer path is not. Uppercasing makes the check independent of how the query cases
		// column names.
		assertEquals("[{FFORMID=2003}]", DB.query("select fformid from t_wf_billsummarycfg where frebuildtime is not null").toString()
				.toUpperCase());
	}

	@Test
	public void aBillsDesignMetadataGetsItsWorkflowTree() {
		DB.update("insert into t_wf_procdef (fid, fkey, fname, fversion, fentitynumber) values (501, 'p', 'P', 1, 'demo_bill')");
		MetadataWriter.save(form("2001", "demo_bill", ""), "BillFormModel");
		MetadataWriter.save(form("2005", "no_process", ""), "BillFormModel");
		Map<String, Object> clientMeta = MetadataWriter.buildDesignMeta("2001");
		assertEquals("{children=[{id=501, number=p, name=P, version=1}], id=demo_bill}", clientMeta.get("workflowtree").toString());
		// A form with no process definition gets no workflowtree key at all.
		assertFalse(MetadataWriter.buildDesignMeta("2005").containsKey("workflowtree"));
	}
}
