/*
 * Tests of the failed message detail form. A single row of t_wf_msg_failmessage is stored under a
 * chosen id and the form msg_faildetail is opened with that id as failMsgId. The checks cover what
 * the form model shows: plain fields, a null content, the config JSON with its phone list encoded,
 * and where msgurl comes from.
 */
package kd.bos.message.config.formplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

public class MessageDetailPluginTest {

	private static FormDataModel open(long id, String config) {
		// The table is emptied first, so the form can only find the row inserted here.
		DB.update("delete from t_wf_msg_failmessage");
		DB.update("insert into t_wf_msg_failmessage (fid, fsendername, freceiver, ftitle, fcontent, ffailreason,"
				+ " fconfig, fmsgurl, ftoall) values (?, 'Li', 'Wang', 'Hi', null, 'timeout', ?, 'http://b', true)", id,
				config);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("msg_faildetail");
		// The form reads the record id from this custom parameter.
		parameter.setCustomParam("failMsgId", id);
		return FormView.open(parameter).getModel();
	}

	@Test
	public void showsStoredFailedMessageWithPhonesEncoded() {
		FormDataModel model = open(5L, "{\"bizDescprtion\":\"d\",\"phone\":[\"138\"],\"msgUrl\":\"http://a\"}");
		// The model holds 17 values for a loaded record.
		assertEquals(17, model.getValues().size());
		assertEquals("Li", model.getValue("sendername"));
		assertEquals("Wang", model.getValue("receiver"));
		assertEquals("timeout", model.getValue("failreason"));
		// A null content is shown as an empty string.
		assertEquals("", model.getValue("content"));
		assertEquals(true, model.getValue("toall"));
		// The phone array ["138"] is replaced by an encoded string. The other config keys keep
		// their values and their order.
		assertEquals("{\"bizDescprtion\":\"d\",\"phone\":\"WyIxMzgiXQ==\",\"msgUrl\":\"http://a\"}",
				model.getValue("config"));
		assertEquals("http://a", model.getValue("msgurl"));
	}

	@Test
	public void msgurlComesFromRecordWhenConfigLacksIt() {
		// With no config at all, msgurl falls back to the record's column.
		assertEquals("http://b", open(6L, null).getValue("msgurl"));
		FormDataModel model = open(7L, "{\"phone\":[\"138\"],\"msgUrl\":null}");
		assertEquals("http://b", model.getValue("msgurl"));
		// A config whose msgUrl is null also falls back to the record's column, and the null key
		// is dropped from the shown config.
		assertEquals("{\"phone\":[\"138\"]}", model.getValue("config"));
	}
}
