package kd.bos.message.utils;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the message centre's attachment download. The files lie on an outside server, which is not
 * called here: the download is printed and the message keeps its attachment URLs.
 */
public class MessageAttachmentUtils {

	public static void downloadAttachmentData(MessageInfo message) {
		System.out.println("attachments of message " + message.getId() + " not downloaded: "
				+ message.getParams().get("attachmentUrls"));
	}
}
