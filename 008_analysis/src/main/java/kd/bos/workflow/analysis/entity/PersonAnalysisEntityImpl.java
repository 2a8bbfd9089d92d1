/*
 * Empty implementation of the person analysis record interface.
 */
package kd.bos.workflow.analysis.entity;

public class PersonAnalysisEntityImpl implements PersonAnalysisEntity {
}
