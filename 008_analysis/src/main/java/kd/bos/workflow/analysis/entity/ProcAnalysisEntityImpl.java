/*
 * Empty implementation of the process analysis record interface.
 */
package kd.bos.workflow.analysis.entity;

public class ProcAnalysisEntityImpl implements ProcAnalysisEntity {
}
