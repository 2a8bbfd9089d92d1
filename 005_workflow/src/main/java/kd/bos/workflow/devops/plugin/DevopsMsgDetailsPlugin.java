/*
 * Fills a new message-details form with the title and content passed as custom params, as set by
 * AlarmMsgSendlogListPlugin.showMessageDetails.
 */
package kd.bos.workflow.devops.plugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class DevopsMsgDetailsPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		Object title = this.getView().getFormShowParameter().getCustomParam("title");
		Object content = this.getView().getFormShowParameter().getCustomParam("content");
		getModel().setValue("title", title);
		getModel().setValue("content", content);
		super.afterCreateNewData(e);
	}

}
