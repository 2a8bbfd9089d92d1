package kd.bos.bec.model;

import com.alibaba.fastjson.annotation.JSONType;

/** Stand-in for an event that is not an entity's: its source data is JSON text. */
@JSONType(typeName = "json")
public class JsonEvent extends KDBizEvent {
}
