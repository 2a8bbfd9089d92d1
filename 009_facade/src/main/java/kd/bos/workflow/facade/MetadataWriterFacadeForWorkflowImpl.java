/*
 * Workflow hooks that run around metadata saving and design-metadata building. Each method first
 * checks the map and the entry it needs, and logs and returns null when either is missing.
 * beforeSave runs a number-uniqueness check on the first FormMetadata. beforeSaveRuntimeMeta asks
 * the workflow service to rebuild bill summary configuration for forms whose inherit path matches.
 * beforeBuildDesignMeta builds a workflow tree for bill and base-data entities and puts it into
 * the client metadata map. Apart from the logger the class keeps no state, so the methods do not
 * depend on each other or on call order.
 */
package kd.bos.workflow.facade;

import java.util.Map;

import kd.bos.facade.FacadeResult;
import kd.bos.facade.metadata.IMetadataWriterFacade;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.facade.metadata.BuildWorkflowTreeFacade;
import kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade;

/**
 * 工作流标识元数据写入门面实现类
 */
public class MetadataWriterFacadeForWorkflowImpl implements IMetadataWriterFacade {

	/**
	 * Logger.
	 */
	private Log logger = LogFactory.getLog(this.getClass());	
	
	/**
	 * 添加保存前Override方法
	 * 
	 * @param params 参数信息，包含表单元数据metadatas
	 * @return FacadeResult null:继续元数据入库流程；否则为编码唯一性校验结果
	 */
	public FacadeResult beforeSave(Map<String,Object> params) {
		if (null == params || params.isEmpty()) {
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeSave(Map<String, Object>) params is null.");
			return null;
		}
		
		AbstractMetadata[] metadatas = (AbstractMetadata[]) params.get("metadatas");
		// A null or empty array has nothing to check, so saving continues.
		if(null == metadatas || 0 == metadatas.length) {
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeSave(Map<String, Object>) params(metadatas) is null.");
			return null;
		}
		
		// 循环遍历当前元数据，只校验第一个FormMetadata
		for (AbstractMetadata metadata : metadatas) {
			// Non-form entries are passed over. For example, with [EntityMetadata, FormMetadata A,
			// FormMetadata B] only A is checked.
			if (metadata instanceof FormMetadata) {
				CheckMetadataNumberUniquenessFacade facade = new CheckMetadataNumberUniquenessFacade(metadata);
				FacadeResult result = facade.checkMetadataNumberUniqueness();
				// A non-null result is returned unchanged to stop the save; a null result falls to
				// the break, so later forms are never checked.
				if (null != result) {
					return result;
				}
				break;
			}
		}		
		
		return null;
	}
	
	/**
	 * 添加保存前Override方法(保存运行态元数据)
	 * 
	 * @param params 参数信息，包含运行态FormMetadata元数据formMeta
	 * @return FacadeResult null:参数为空；否则返回成功结果
	 */
	public FacadeResult beforeSaveRuntimeMeta(Map<String,Object> params){
		if (null == params || params.isEmpty()) {
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeSaveRuntimeMeta(Map<String, Object>) params is null.");
			return null;
		}
		
		FormMetadata formMeta = (FormMetadata) params.get("formMeta");
		if (null == formMeta) {
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeSaveRuntimeMeta(Map<String, Object>) formMeta is null.");
			return null;
		}
		
		// 继承路径包含/Y1MTDFYI0H0且不包含/Y1PEU0BGY8S时，重建单据摘要配置元数据
		String inheritPath = formMeta.getInheritPath();
		// Both are plain substring tests. The first segment may appear anywhere in the path, and
		// the form is excluded if the second segment appears anywhere too.
		if (inheritPath.contains("/Y1MTDFYI0H0") && !inheritPath.contains("/Y1PEU0BGY8S")) {
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeSaveRuntimeMeta(Map<String, Object>) rebuildAllMetadataOfBillSummaryCfg begin.");
			IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);
			// The rebuild is keyed by the form's id, and the second argument is passed as null.
			wfService.rebuildAllMetadataOfBillSummaryCfg(formMeta.getId(), null);
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeSaveRuntimeMeta(Map<String, Object>) rebuildAllMetadataOfBillSummaryCfg end.");
		}
		
		// Success with code 3 is returned whether or not the rebuild ran. Only the two early exits
		// above return null.
		FacadeResult facadeResult = new FacadeResult();
		facadeResult.setSuccess(true);
		facadeResult.setCode(3);
		
		return facadeResult;
	}
	
	/**
	 * 添加构建获取设计态元数据方法
	 * 
	 * @param params 元数据参数 map
	 * @return FacadeResult null:未构建工作流树；否则返回包含工作流树的结果
	 */
	public FacadeResult beforeBuildDesignMeta(Map<String,Object> params) {
		if (null == params || params.isEmpty()) {
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeBuildDesignMeta(Map<String, Object>) params is null.");
			return null;
		}
		
		EntityMetadata entityMetadata = (EntityMetadata) params.get("entityMetadata");
		if (null == entityMetadata) {	
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeBuildDesignMeta(Map<String, Object>) entityMetadata is null.");
			return null;
		}
		
		// 如果非单据或者基础资料，直接返回null
		if (!"BaseFormModel".equals(entityMetadata.getModelType()) && !"BillFormModel".equals(entityMetadata.getModelType())) {
			return null;
		}
		
		// Unchecked cast: the entry is assumed to be a String-keyed map that can be written to.
		Map<String, Object> clientMeta = (Map<String, Object>) params.get("clientMeta");
		if (null == clientMeta) {	
			logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeBuildDesignMeta(Map<String, Object>) clientMeta is null.");
			return null;
		}
		
		logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeBuildDesignMeta(Map<String, Object>) buildWorkflowTree begin.");
		// The tree is built from the entity key alone.
		BuildWorkflowTreeFacade facade = new BuildWorkflowTreeFacade(entityMetadata.getKey());
		Map<String, Object> workflowTreeResult = facade.buildWorkflowTree();
		logger.info("kd.bos.workflow.facade.MetadataWriterFacadeForWorkflowImpl.beforeBuildDesignMeta(Map<String, Object>) buildWorkflowTree end and workflowTreeResult is : " + workflowTreeResult);
		
		// A null or empty tree leaves clientMeta unchanged and the call returns null.
		if (null == workflowTreeResult || workflowTreeResult.isEmpty()) {
			return null;
		}
		
		// clientMeta is changed in place, so the caller's map carries the tree under
		// "workflowtree". The same tree also goes back as the result's return data.
		clientMeta.put("workflowtree", workflowTreeResult);
		
		FacadeResult facadeResult = new FacadeResult();
		facadeResult.setSuccess(true);
		facadeResult.setCode(3);
		facadeResult.setReturnData(workflowTreeResult);
		return facadeResult;
	}
}
