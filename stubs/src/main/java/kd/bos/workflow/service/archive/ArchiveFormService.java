package kd.bos.workflow.service.archive;

import java.util.List;

import kd.bos.archive.route.index.ArchiveRouteCondition;
import kd.bos.archive.route.index.ArchiveRouteIndex;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DBRoute;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;

/**
 * Stand-in for the platform's form-side archive service: it finds through the route index the archive
 * route holding an entity's rows that match a condition, maps the entity's route to it and keeps its key
 * on the view (custom parameter archiveRouteKey), from where forms shown next take it.
 */
public class ArchiveFormService {
	public static final String ARCHIVEROUTEKEY = "archiveRouteKey";
	private static final ArchiveFormService INSTANCE = new ArchiveFormService();

	public static ArchiveFormService create() {
		return INSTANCE;
	}

	/** Returns the archive route key found, or null. */
	public String injectArchiveRouteInfo(IFormView view, String entity, ArchiveRouteIndexCondition condition) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
		IDataEntityProperty property = null;
		for (IDataEntityProperty p : type.getProperties()) {
			if (p.getName().equalsIgnoreCase(condition.getIndex())) {
				property = p;
			}
		}
		String column = property == null ? condition.getIndex() : property.getAlias();
		List<String> keys = ArchiveRouteIndex.getArchiveRoute(DBRoute.of(type.getDBRouteKey()), type.getAlias(),
				Boolean.FALSE, new ArchiveRouteCondition[] { new ArchiveRouteCondition(column, condition.getIndexValue()) });
		if (keys.isEmpty()) {
			return null;
		}
		ArchiveRoute.mapRoute(type.getDBRouteKey(), keys.get(0));
		view.getFormShowParameter().setCustomParam(ARCHIVEROUTEKEY, keys.get(0));
		return keys.get(0);
	}

	/** The form to show reads from the same archive route as the view. */
	public void setArchiveRouteInfo(IFormView view, FormShowParameter parameter) {
		Object key = view.getFormShowParameter().getCustomParam(ARCHIVEROUTEKEY);
		if (key != null) {
			parameter.setCustomParam(ARCHIVEROUTEKEY, key);
		}
	}
}
