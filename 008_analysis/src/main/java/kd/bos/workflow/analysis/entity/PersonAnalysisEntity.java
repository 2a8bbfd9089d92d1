package kd.bos.workflow.analysis.entity;

/**
 * Person analysis record (entity wf_personanalysis)
 */
public interface PersonAnalysisEntity {
}
