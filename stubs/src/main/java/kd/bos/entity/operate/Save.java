package kd.bos.entity.operate;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityTable;

/** Stand-in for the platform's save operation: writes a record and its entry rows to the entity's tables. */
public class Save {

	public OperationResult execute(String entity, DynamicObject data) {
		Object pk = EntityTable.save(entity, data);
		return new OperationResult(true, Collections.singletonList(pk));
	}
}
