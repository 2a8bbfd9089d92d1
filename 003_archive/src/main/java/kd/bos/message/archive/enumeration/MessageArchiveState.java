/*
 * Each of the four archive states carries a fixed lowercase string, exposed through getValue.
 */
package kd.bos.message.archive.enumeration;

/**
 * 归档服务状态
 */
public enum MessageArchiveState {

    ARCHIVEWILL("archivewill"), ARCHIVEING("archiveing"), ARCHIVEFAIL("archivefail"), ARCHIVEOK("archiveok");

    private final String value;

    MessageArchiveState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
