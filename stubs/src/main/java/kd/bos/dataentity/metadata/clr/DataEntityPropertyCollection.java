package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's list of an entity's properties. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
}
