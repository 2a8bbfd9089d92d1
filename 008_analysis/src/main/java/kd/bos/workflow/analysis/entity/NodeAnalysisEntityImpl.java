/*
 * Empty implementation of the node analysis record interface.
 */
package kd.bos.workflow.analysis.entity;

public class NodeAnalysisEntityImpl implements NodeAnalysisEntity {
}
