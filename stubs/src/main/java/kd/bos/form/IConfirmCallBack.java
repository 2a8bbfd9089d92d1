package kd.bos.form;

/** Stand-in for the platform's marker of plug-ins that answer confirm boxes. */
public interface IConfirmCallBack {
}
