package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

/** Stand-in for the platform's marker of plug-ins that answer confirm boxes. */
public interface IConfirmCallBack {

	default void confirmCallBack(MessageBoxClosedEvent e) {
	}
}
