package kd.bos.workflow.engine.msg.model.yzj;

/** Stand-in for the Yunzhijia to-do states. */
public enum YzjToDoState {
	CREATE, DEAL, DELETE, CHECK
}
