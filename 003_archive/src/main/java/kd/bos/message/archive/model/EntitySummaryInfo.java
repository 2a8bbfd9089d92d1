/*
 * Holds one entity's archive counts for the statistics view, and only archiveSummary can change,
 * through its setter. archivedSummary is read only by toString: number wf_hitaskinst, 3 to archive
 * and 2 archived gives "wf_hitaskinst=3 (2 archived)", and an archived count of zero drops the
 * bracket.
 */
package kd.bos.message.archive.model;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 实体归档数据统计
 */
public class EntitySummaryInfo {

    private final LocaleString name;
    private final String number;
    private int archiveSummary;
    private final int archivedSummary;

    public EntitySummaryInfo(LocaleString name, String number, int archiveSummary, int archivedSummary) {
        this.name = name;
        this.number = number;
        this.archiveSummary = archiveSummary;
        this.archivedSummary = archivedSummary;
    }

    public LocaleString getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getArchiveSummary() {
        return archiveSummary;
    }

    public void setArchiveSummary(int archiveSummary) {
        this.archiveSummary = archiveSummary;
    }

    @Override
    public String toString() {
        return number + "=" + archiveSummary + (archivedSummary > 0 ? " (" + archivedSummary + " archived)" : "");
    }
}
