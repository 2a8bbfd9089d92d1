/*
 * Pushes workflow to-do and message events to Yunzhijia. To-dos are created, marked dealt, deleted
 * or checked through YunzhijiaCommonUtil with a YzjToDoState and the "yunzhijia" channel key, and
 * messages go out once per group of recipient open IDs. Deal and delete share one retry pattern,
 * used only when the context asks for immediate retry, and logYzjError records each failure.
 * Creating, checking and sending fail at once, wrapping any error in a WFMessageServiceException
 * with its own error code. When a process instance completes or is deleted, its stored to-do state
 * rows are removed.
 */
package kd.bos.workflow.engine.msg.handler;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.YzjToDoState;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaPubUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

/**
 * 云之家消息服务：
 * 1、待办-创建、内容更新
 * 2、待办-已办
 * 3、待办-检查
 * 4、待办-删除
 * 5、消息-发送
 */

public class YunzhijiaServiceHandler extends AbstractServiceHandler {

	private static Log logger = LogFactory.getLog(YunzhijiaServiceHandler.class);

	@Override
	public void updateTodoContent(ToDoInfo todoInfo) {
		// Fetches refreshed content for this to-do from the configured service, then passes it
		// with the to-do's params to wrapContent under the "yunzhijia" key.
		Map<String, Object> resultMap = MessageServiceUtil.updateToDoMsgContentForYunzhijia(config, todoInfo);
		YunzhijiaCommonUtil.wrapContent(todoInfo, resultMap, "yunzhijia", todoInfo.getParams());
	};
	
	@Override
	public void createToDo(MessageContext ctx, ToDoInfo info) {
		super.createToDo(ctx, info);
		List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(info);
		for (ToDoInfo toDoInfo : toDoInfos) {
			// A failure on any entry stops the loop, so later entries are not created while
			// earlier ones stay created.
			try {
				YunzhijiaCommonUtil.createUserToDo(ctx, toDoInfo, YzjToDoState.CREATE, "yunzhijia");
				logger.info("create todo content=" + toDoInfo.getTaskId());
			} catch (Exception e) {
				throw new WFMessageServiceException(e, WFErrorCode.yzjSendTodoError(), e.getMessage());
			}
		}
	}

	@Override
	public void dealToDo(MessageContext ctx, ToDoInfo info) {
		logger.info("云之家服务dealToDo ctx: " + ctx.toString() + ",taskId:" + info.getTaskId());
		// The task id is validated before any remote call is made.
		YunzhijiaCommonUtil.checkTaskId(info.getTaskId());
		try {
			YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DEAL, "yunzhijia");
		} catch (Exception e) {
			// Attempt index 0 is logged without a retry prefix.
			logYzjError(e, 0, YzjToDoState.DEAL);
			// Up to three retries follow, after waits of 500, 1000 and 3000 ms, so at most four
			// attempts over about 4.5 s. An interrupted sleep is caught like any other failure and
			// falls through to the next retry.
			if (ctx.isImmediatelyRetry()) {
				try {
					Thread.sleep(500);
					YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DEAL, "yunzhijia");
				} catch (Exception e1) {
					logYzjError(e1, 1, YzjToDoState.DEAL);
					try {
						Thread.sleep(1000);
						YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DEAL, "yunzhijia");
					} catch (Exception e2) {
						logYzjError(e2, 2, YzjToDoState.DEAL);
						try {
							Thread.sleep(3000);
							YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DEAL, "yunzhijia");
						} catch (Exception e3) {
							logYzjError(e3, 3, YzjToDoState.DEAL);
							// The exception carries the first attempt's failure; later failures
							// reach only the log.
							throw new WFMessageServiceException(e, WFErrorCode.yzjdealTodoError(), e.getMessage());
						}
					}
				}
			} else {
				throw new WFMessageServiceException(e, WFErrorCode.yzjdealTodoError(), e.getMessage());
			}
		}
	}

	@Override
	public void deleteToDo(MessageContext ctx, ToDoInfo info) {
		logger.info("云之家服务deleteToDo ctx: " + ctx.toString());
		YunzhijiaCommonUtil.checkTaskId(info.getTaskId());
		try {
			YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DELETE, "yunzhijia");
		} catch (Exception e) {
			logYzjError(e, 0, YzjToDoState.DELETE);
			// Same retry ladder as dealToDo, using the DELETE state and the delete error code.
			if (ctx.isImmediatelyRetry()) {
				try {
					Thread.sleep(500);
					YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DELETE, "yunzhijia");
				} catch (Exception e1) {
					logYzjError(e1, 1, YzjToDoState.DELETE);
					try {
						Thread.sleep(1000);
						YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DELETE, "yunzhijia");
					} catch (Exception e2) {
						logYzjError(e2, 2, YzjToDoState.DELETE);
						try {
							Thread.sleep(3000);
							YunzhijiaCommonUtil.updateUserToDo(ctx, info, YzjToDoState.DELETE, "yunzhijia");
						} catch (Exception e3) {
							logYzjError(e3, 3, YzjToDoState.DELETE);
							throw new WFMessageServiceException(e, WFErrorCode.yzjdeleteTodoError(), e.getMessage());
						}
					}
				}
			} else {
				throw new WFMessageServiceException(e, WFErrorCode.yzjdeleteTodoError(), e.getMessage());
			}
		}
	}

	/**
	 * Builds one log line from three parts: a retry label for times 1 to 3 (none for 0 or any
	 * other value), then a delete-failure or deal-failure text chosen by state, then the exception
	 * message. Every state other than DELETE gets the deal text.
	 */
	private void logYzjError(Exception e, int times, YzjToDoState todostate) {
		StringBuilder errorInfo = new StringBuilder();
		if (1 == times)
			errorInfo.append(ResManager.loadKDString("[第一次重试]", "YunzhijiaServiceHandler_0", "bos-wf-engine"));
		else if (2 == times)
			errorInfo.append(ResManager.loadKDString("[第二次重试]", "YunzhijiaServiceHandler_1", "bos-wf-engine"));
		else if (3 == times)
			errorInfo.append(ResManager.loadKDString("[第三次重试]", "YunzhijiaServiceHandler_2", "bos-wf-engine"));
		if (YzjToDoState.DELETE == todostate)
			errorInfo.append(ResManager.loadKDString("删除云之家待办失败!", "YunzhijiaServiceHandler_3", "bos-wf-engine"));
		else
			errorInfo.append(ResManager.loadKDString("云之家更改为已办状态时失败!", "YunzhijiaServiceHandler_4", "bos-wf-engine"));
		errorInfo.append(e.getMessage());
		logger.info(errorInfo.toString());
	}
	/**
	 * 检查云之家待办状态
	 */
	@Override
	public void checkTodo(MessageContext ctx, ToDoInfo info) {
		logger.info("云之家服务checkToDo ctx: " + ctx.toString());
		YunzhijiaCommonUtil.checkTaskId(info.getTaskId());
		try {
			// Unlike deal and delete, a check failure is not retried.
			YunzhijiaCommonUtil.checkUserToDo(ctx, info, YzjToDoState.CHECK, "yunzhijia");
		} catch (Exception e) {
			logger.info("check user todo is error:" + e.getMessage());
			throw new WFMessageServiceException(e, WFErrorCode.yzjcheckTodoError(), e.getMessage());
		}
	}

	@Override
	public void sendMessage(MessageContext ctx, MessageInfo message) {
		super.sendMessage(ctx, message);
		try {

			// Called with no to-do, this decorates the message URLs before the message is split
			// into a list.
			YunzhijiaCommonUtil.embellishTodoUrl(null, message, "yunzhijia");
			List<MessageInfo> messages = YunzhijiaToDoUtil.rebuildMessage(message);

			// 消息内容为空时不发送
			if (MessageUtils.isBlankMessage(messages)) {
				logger.info("YunzhijiaServiceHandler-- messagecontent is blank");
				throw new WFMessageServiceException(null, WFErrorCode.sendMsgWithoutContentError());
			}

			for (MessageInfo messageInfo : messages) {
				List<Long> userIds = messageInfo.getUserIds();
				// Recipients are grouped by the eid key; a message whose users resolve to no open
				// IDs is skipped without error.
				Map<String, List<String>> eidUserOpenIds = YunzhijiaCommonUtil.getUserOpenIdsGroupByEid(userIds);
				if (eidUserOpenIds == null || eidUserOpenIds.isEmpty())
					continue;
				for (Map.Entry<String, List<String>> entry : eidUserOpenIds.entrySet()) {
					// One send per eid group; a failing group aborts the remaining groups and
					// messages.
					YunzhijiaPubUtil.sendMessage(entry.getKey(), entry.getValue(), messageInfo, "yunzhijia");
				}
			}
			logger.info(String.format("[%s]发送云之家链接消息成功", RequestContext.get().getTraceId()));
		} catch (Exception e) {
			logger.info(e.getMessage());
			throw new WFMessageServiceException(e, WFErrorCode.yzjsendMsgError(), e.getMessage());
		}
	}
	
	/**
	 * 流程结束时，clean一下中间表
	 */
	@Override
	public void completeProcessInstance(MessageContext ctx, Long proceInstanceId) {
		// Keyed only by process instance id, so every stored to-do state row of that instance is
		// removed.
		YunzhijiaToDoUtil.deleteYzjTodoStateByProcessInstanceId(proceInstanceId);
	}

	/**
	 * 流程删除时，clean一下中间表
	 */
	@Override
	public void deleteProcessInstance(MessageContext ctx, Long proceInstanceId) {
		YunzhijiaToDoUtil.deleteYzjTodoStateByProcessInstanceId(proceInstanceId);
	}

	@Override
	public boolean canSynch() {
		return true;
	}

	@Override
	public boolean canCheck() {
		return true;
	}
}
