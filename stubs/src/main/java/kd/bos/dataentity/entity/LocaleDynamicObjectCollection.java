package kd.bos.dataentity.entity;

/** Stand-in for the platform's collection of an entity's per-language rows (a property type). */
public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
