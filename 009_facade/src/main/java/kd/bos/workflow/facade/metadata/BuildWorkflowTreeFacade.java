/*
 * Builds a tree for one entity: a root holding the entity key and one child per process definition
 * whose entity number matches, each child giving id, number (the definition key), name and
 * version. With no definitions the map is empty, without even the id.
 */
package kd.bos.workflow.facade.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 构建实体的工作流树：根节点为实体，子节点为该实体的流程定义.
 */
public class BuildWorkflowTreeFacade {

	private String entityKey;

	public BuildWorkflowTreeFacade(String entityKey) {
		this.entityKey = entityKey;
	}

	/**
	 * @return Map 工作流树；实体没有流程定义时为空Map
	 */
	public Map<String, Object> buildWorkflowTree() {
		Map<String, Object> tree = new HashMap<>();
		List<Map<String, Object>> children = new ArrayList<>();
		for (DynamicObject procDef : QueryServiceHelper.query("wf_processdefinition", "id,key,name,version",
				new QFilter[] { new QFilter("entitynumber", "=", entityKey) })) {
			// LinkedHashMap keeps child entries in the order id, number, name, version when
			// printed or serialized.
			Map<String, Object> node = new LinkedHashMap<>();
			node.put("id", procDef.get("id"));
			node.put("number", procDef.get("key"));
			node.put("name", procDef.get("name"));
			node.put("version", procDef.get("version"));
			children.add(node);
		}
		// Leaving the root empty lets callers tell an entity without processes by its missing
		// keys.
		if (!children.isEmpty()) {
			tree.put("id", entityKey);
			tree.put("children", children);
		}
		return tree;
	}
}
