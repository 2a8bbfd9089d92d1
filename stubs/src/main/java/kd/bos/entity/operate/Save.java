package kd.bos.entity.operate;

/** Stand-in for the platform's save operation: the source of the operation events that the plug-ins test for. */
public class Save {
}
