package kd.bos.form.field;

/** Stand-in for the platform's multi-select base-data (F7) field editor. */
public class MulBasedataEdit extends BasedataEdit {
}
