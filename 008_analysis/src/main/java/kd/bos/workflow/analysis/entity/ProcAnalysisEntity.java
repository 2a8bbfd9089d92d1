package kd.bos.workflow.analysis.entity;

/**
 * Proc analysis record (entity wf_procanalysis)
 */
public interface ProcAnalysisEntity {
}
