package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DBRoute;

/** Stand-in for the platform's metadata of an entity: name, table (alias), properties (read from the schema) and database route. */
public class MainEntityType {
	private final String name;
	private final String alias;
	private final DataEntityPropertyCollection properties;

	public MainEntityType(String name, String alias, DataEntityPropertyCollection properties) {
		this.name = name;
		this.alias = alias;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	/** The entity's display name; the stand-in's metadata knows only the number. */
	public LocaleString getDisplayName() {
		return new LocaleString(name);
	}

	public String getAlias() {
		return alias;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	/** The properties by name. */
	public Map<String, IDataEntityProperty> getFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		properties.forEach(property -> fields.put(property.getName(), property));
		return fields;
	}

	/** The id of the app the entity belongs to: its t_bos_formmeta row's bizappid. */
	public String getAppId() {
		java.util.List<Map<String, Object>> rows = kd.bos.db.DB.query("select fbizappid from t_bos_formmeta where fnumber = ?", name);
		return rows.isEmpty() ? null : (String) rows.get(0).get("fbizappid");
	}

	public String getDBRouteKey() {
		return DBRoute.workflow.getRouteKey();
	}
}
