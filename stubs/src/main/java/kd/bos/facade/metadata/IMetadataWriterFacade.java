package kd.bos.facade.metadata;

import java.util.Map;

import kd.bos.facade.FacadeResult;

/**
 * Stand-in for the platform's facade on metadata writing (service.IMetadataWriterFacade): called before
 * form metadata and runtime metadata are saved and before design metadata is built.
 */
public interface IMetadataWriterFacade {

	FacadeResult beforeSave(Map<String, Object> params);

	FacadeResult beforeSaveRuntimeMeta(Map<String, Object> params);

	FacadeResult beforeBuildDesignMeta(Map<String, Object> params);
}
