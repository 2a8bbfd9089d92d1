package kd.bos.bill;

import kd.bos.form.IFormView;

/** Stand-in for the platform's view of a bill form (a record of an entity). */
public interface IBillView extends IFormView {
}
