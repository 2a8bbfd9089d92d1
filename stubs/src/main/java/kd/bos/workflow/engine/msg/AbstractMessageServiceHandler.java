package kd.bos.workflow.engine.msg;

import java.util.Map;

import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Stand-in for the engine's channel handler base: the channel's config (its JSON, parsed), sending and what the handler can do. */
public abstract class AbstractMessageServiceHandler {
	protected Map<String, Object> config;

	public void setConfig(Map<String, Object> config) {
		this.config = config;
	}

	public abstract void sendMessage(MessageContext ctx, MessageInfo messageInfo);

	public boolean canDealMessage(MessageInfo message, Map<String, Object> param) {
		return true;
	}

	public boolean canSynch() {
		return false;
	}

	public boolean canCheck() {
		return false;
	}
}
