/*
 * Chooses which analysis manager the service uses for a report.
 */
package kd.bos.workflow.analysis.enumeration;

/**
 * 流程分析报表类型
 */
public enum WorkflowReportType {
	NODE, PROCESS, PERSON
}
