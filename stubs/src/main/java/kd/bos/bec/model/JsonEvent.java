package kd.bos.bec.model;

/** Stand-in for an event that is not an entity's: its source data is JSON text. */
public class JsonEvent extends KDBizEvent {
}
