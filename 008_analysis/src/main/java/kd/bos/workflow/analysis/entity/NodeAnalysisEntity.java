package kd.bos.workflow.analysis.entity;

/**
 * Node analysis record (entity wf_nodeanalysis)
 */
public interface NodeAnalysisEntity {
}
