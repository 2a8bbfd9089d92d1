/*
 * Each method builds a new ErrorCode whose code is bos.wf. followed by the method's own name;
 * where the message holds %s, the caller's arguments fill it, and messages without %s take none.
 */
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

/** Stand-in for the workflow engine's error codes that the parts name: code bos.wf.&lt;name&gt;, message pattern with %s. */
public class WFErrorCode {

	public static ErrorCode dingdingMsgError() {
		return new ErrorCode("bos.wf.dingdingMsgError", "钉钉消息发送失败：%s");
	}

	public static ErrorCode emailSendMsgError() {
		return new ErrorCode("bos.wf.emailSendMsgError", "邮件消息发送失败：%s");
	}

	public static ErrorCode emailSendTodoError() {
		return new ErrorCode("bos.wf.emailSendTodoError", "邮件待办发送失败：%s");
	}

	public static ErrorCode sendMsgWithoutContentError() {
		return new ErrorCode("bos.wf.sendMsgWithoutContentError", "消息内容为空，不发送。");
	}

	public static ErrorCode smsSendMsgError() {
		return new ErrorCode("bos.wf.smsSendMsgError", "%s");
	}

	public static ErrorCode smsSendTodoError() {
		return new ErrorCode("bos.wf.smsSendTodoError", "短信待办发送失败：%s");
	}

	public static ErrorCode stopProcessWhenAfterPersonStrategyIsEmpty() {
		return new ErrorCode("bos.wf.stopProcessWhenAfterPersonStrategyIsEmpty", "下一节点的参与人策略不允许参与人为空，不能提交。");
	}

	public static ErrorCode stopProcessWhenAfterPersonStrategyNotNodes() {
		return new ErrorCode("bos.wf.stopProcessWhenAfterPersonStrategyNotNodes", "没有选择即将执行的节点，不能提交。");
	}

	public static ErrorCode stopProcessWhenAfterPersonStrategyNotSingle() {
		return new ErrorCode("bos.wf.stopProcessWhenAfterPersonStrategyNotSingle", "下一节点的参与人策略只允许一个参与人，不能提交。");
	}

	public static ErrorCode stopProcessWhenNextPersonEmptyError() {
		return new ErrorCode("bos.wf.stopProcessWhenNextPersonEmptyError", "流程%s的节点%s没有处理人，不能提交。");
	}

	public static ErrorCode subProcessException() {
		return new ErrorCode("bos.wf.subProcessException", "子流程出错：%s");
	}

	public static ErrorCode viewFlowchartBillIdError() {
		return new ErrorCode("bos.wf.viewFlowchartBillIdError", "无法从当前页面取得单据id，不能查看流程图。");
	}

	public static ErrorCode yzjSendTodoError() {
		return new ErrorCode("bos.wf.yzjSendTodoError", "云之家待办创建失败：%s");
	}

	public static ErrorCode yzjcheckTodoError() {
		return new ErrorCode("bos.wf.yzjcheckTodoError", "云之家待办检查失败：%s");
	}

	public static ErrorCode yzjdealTodoError() {
		return new ErrorCode("bos.wf.yzjdealTodoError", "云之家待办处理失败：%s");
	}

	public static ErrorCode yzjdeleteTodoError() {
		return new ErrorCode("bos.wf.yzjdeleteTodoError", "云之家待办删除失败：%s");
	}

	public static ErrorCode yzjsendMsgError() {
		return new ErrorCode("bos.wf.yzjsendMsgError", "云之家消息发送失败：%s");
	}

	public static ErrorCode findBussinessObjectError() {
		return new ErrorCode("bos.wf.findBussinessObjectError", "查询业务数据失败：%s");
	}

	public static ErrorCode deleteJobError() {
		return new ErrorCode("bos.wf.deleteJobError", "清理任务失败：%s");
	}

}
