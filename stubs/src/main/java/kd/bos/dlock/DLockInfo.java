package kd.bos.dlock;

/** Stand-in for the information on a held distributed lock: the parts only ask whether there is one. */
public class DLockInfo {
}
