package kd.bos.entity.operate;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityTable;

/** Stand-in for the platform's delete operation: deletes the given records of an entity from its table. */
public class Delete {

	public OperationResult execute(String entity, List<Object> pks) {
		EntityTable.delete(entity, pks);
		return new OperationResult(true, pks);
	}
}
