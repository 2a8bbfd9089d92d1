package kd.bos.form.control;

/** Stand-in for the platform's label control. */
public class Label extends Control {
}
