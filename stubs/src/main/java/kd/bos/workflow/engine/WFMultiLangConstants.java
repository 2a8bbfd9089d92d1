package kd.bos.workflow.engine;

/** Stand-in for the engine's shared texts. */
public class WFMultiLangConstants {

	public static String getNoDataSelectedTip() {
		return "请至少选择一行数据。";
	}
}
