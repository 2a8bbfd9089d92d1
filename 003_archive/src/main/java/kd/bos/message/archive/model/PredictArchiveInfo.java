/*
 * Immutable pair returned by MessageArchiveUtil.getPredictArchiveData: the row count summed over
 * all entities and the predicted minutes, both kept as double.
 */
package kd.bos.message.archive.model;

/**
 * 归档预计：数据总数和预计耗时（分钟）
 */
public class PredictArchiveInfo {

    private final double predictSummary;
    private final double predictTime;

    public PredictArchiveInfo(double predictSummary, double predictTime) {
        this.predictSummary = predictSummary;
        this.predictTime = predictTime;
    }

    public double getPredictSummary() {
        return predictSummary;
    }

    public double getPredictTime() {
        return predictTime;
    }
}
