/*
 * Checks whether a form's root key is already used as a number on the workflow side, and on a
 * clash turns the workflow service's reply into a FacadeResult carrying a build error. The
 * constructor only stores the metadata. The check method reads the root FormAp key and asks
 * IWorkflowService about it. On a duplicate it records an ErrorInfo on the metadata and copies the
 * metadata's build errors into the returned map. Every other path yields null, so null means there
 * is nothing to report.
 */
package kd.bos.workflow.facade.metadata;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.facade.FacadeResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 检查即将发布的表单元数据标识是否与已发布的元数据标识重复，如果重复则返回包含错误信息的结果.
 * 
 */
public class CheckMetadataNumberUniquenessFacade {

    private Log logger = LogFactory.getLog(this.getClass());
    
    private AbstractMetadata metadata;

    public CheckMetadataNumberUniquenessFacade(AbstractMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * 这里只支持表单元数据.
     * 
     * @return FacadeResult
     */
    public FacadeResult checkMetadataNumberUniqueness() {

        // 检查的元数据为空时，直接返回null.
        if (null == metadata) {
            return null;
        }

        // 表单元数据的rootAp.
        FormAp rootAp = ((FormMetadata)metadata).getRootAp();
        // The metadata is cast to FormMetadata without a type check, so any other AbstractMetadata
        // subtype throws ClassCastException first. A form without a root element is treated as
        // nothing to check.
        if (null == rootAp) {
            logger.info("kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade.checkMetadataNumberUniqueness() rootAp is null.");
            return null;
        }

        // 元数据标识.这里元数据的Key属性作为元数据的标识.
        String entryKey = rootAp.getKey();
        
        logger.info("kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade.checkMetadataNumberUniqueness() begin check and entryKey is : " + entryKey);

        // 元数据的标识为空时，直接返回null.
        if (null != entryKey && !entryKey.trim().isEmpty()) {

            // 工作流的业务接口.
            IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);

            // 根据元数据标识调用工作流的接口检查元数据标识是否已经存在.
            Map<String, Object> resultMap = wfService.checkMetadataNumberUniqueness(entryKey);
            
            // Only a non-null map whose numberHasExit entry is present and true counts as a
            // duplicate. The separate null check keeps the Boolean unboxing from throwing when the
            // entry is missing.
            logger.info("kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade.checkMetadataNumberUniqueness() end check and resultMap is : " + resultMap);

            // 工作流中核验元数据标识是否已经存在.
            if (null != resultMap && null != resultMap.get("numberHasExit") && (Boolean)resultMap.get("numberHasExit")) {

                logger.info("kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade.checkMetadataNumberUniqueness() numberHasExit and data encapsulation begin.");
                
                // The service's own map is changed in place and returned, so the caller gets the
                // service's entries plus success false and the collected errors.
                resultMap.put("success", false);

                ErrorInfo error = new ErrorInfo();
                // The error is tied to this metadata's id and to its Key property, the value that
                // was checked.
                error.setItemId(metadata.getId());
                error.setPropertyName("Key");
                error.setType("formmeta");
                error.setLevel(2);

                error.setError(ResManager.loadKDString("您输入的编码已存在，请重新输入。", "CheckMetadataNumberUniquenessFacade_0", "bos-wf-facade", new Object[] {}));

                // Add error
                metadata.addError(error);

                // Build Error info.
                resultMap.put("errors", metadata.getBuildErrors());

                // Facade Result.
                FacadeResult result = new FacadeResult();
                // Callers see the clash through code 6 and the map's success entry, since the
                // FacadeResult itself is set successful.
                result.setSuccess(true);
                result.setCode(6);
                result.setReturnData(resultMap);
                
                logger.info("kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade.checkMetadataNumberUniqueness() numberHasExit and data encapsulation end.");

                return result;
            } else {
                // 检查完毕且校验成功返回null.
                logger.info("kd.bos.workflow.facade.metadata.CheckMetadataNumberUniquenessFacade.checkMetadataNumberUniqueness() end check and verify success.");

                return null;
            }
        }
        else {
            return null;
        }
    }
    
}
