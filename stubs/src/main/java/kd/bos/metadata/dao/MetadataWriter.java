package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.facade.FacadeResult;
import kd.bos.facade.metadata.IMetadataWriterFacade;
import kd.bos.host.Registry;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Stand-in for the platform's metadata writer, around the facades registered as
 * service.IMetadataWriterFacade: a form's metadata is saved (to t_bos_formmeta) after they were asked
 * before the save (a code 6 stops it; the metadata's errors are printed) and before its runtime metadata
 * is saved; a form's design metadata is built from its saved row, they add to its client metadata, which
 * is printed.
 */
public class MetadataWriter {

	public static boolean save(FormMetadata formMeta, String modelType) {
		List<IMetadataWriterFacade> facades = Registry.instances("service.IMetadataWriterFacade", IMetadataWriterFacade.class);
		Map<String, Object> params = new HashMap<>();
		params.put("metadatas", new AbstractMetadata[] { formMeta });
		for (IMetadataWriterFacade facade : facades) {
			FacadeResult result = facade.beforeSave(params);
			if (result != null && result.getCode() == 6) {
				System.out.println("metadata " + formMeta.getRootAp().getKey() + " not saved");
				formMeta.getBuildErrors().forEach(error -> System.out.println("  " + error));
				return false;
			}
		}
		params.clear();
		params.put("formMeta", formMeta);
		facades.forEach(facade -> facade.beforeSaveRuntimeMeta(params));
		DB.update("merge into t_bos_formmeta (fid, fnumber, fmodeltype, finheritpath) key (fid) values (?, ?, ?, ?)",
				Long.valueOf(formMeta.getId()), formMeta.getRootAp().getKey(), modelType, formMeta.getInheritPath());
		System.out.println("metadata " + formMeta.getRootAp().getKey() + " saved");
		return true;
	}

	public static Map<String, Object> buildDesignMeta(String id) {
		Map<String, Object> row = DB.query("select fnumber, fmodeltype from t_bos_formmeta where fid = ?", Long.valueOf(id)).get(0);
		EntityMetadata entityMetadata = new EntityMetadata();
		entityMetadata.setId(id);
		entityMetadata.setKey((String) row.get("fnumber"));
		entityMetadata.setModelType((String) row.get("fmodeltype"));
		Map<String, Object> clientMeta = new LinkedHashMap<>();
		clientMeta.put("id", id);
		clientMeta.put("key", entityMetadata.getKey());
		Map<String, Object> params = new HashMap<>();
		params.put("entityMetadata", entityMetadata);
		params.put("clientMeta", clientMeta);
		for (IMetadataWriterFacade facade : Registry.instances("service.IMetadataWriterFacade", IMetadataWriterFacade.class)) {
			facade.beforeBuildDesignMeta(params);
		}
		System.out.println("design metadata " + JSON.toJSONString(clientMeta));
		return clientMeta;
	}
}
