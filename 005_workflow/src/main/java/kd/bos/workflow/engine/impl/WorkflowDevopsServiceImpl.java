/*
 * Implements the workflow devops service mostly by delegation. Schedule-check registration runs a
 * command, and message-job state is written directly onto a loaded wf_schedulemqmanage record.
 * Repair, test completion and indicator saving are forwarded to the service returned by
 * DevopsUtils. Entity-based collection lets each registered capture build an indicator and sends
 * it through the single-indicator path. Failures are logged, not rethrown.
 */
package kd.bos.workflow.engine.impl;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.devopos.WorkflowDevopsService;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.cmd.RegistToScheduleCheckCmd;
import kd.bos.workflow.devops.statisticalanalysis.DataCaptureFactory;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * 工作流运维实现接口
 */
public class WorkflowDevopsServiceImpl implements WorkflowDevopsService {
    private Log logger = LogFactory.getLog(WorkflowDevopsServiceImpl.class);

    /**
     * 注册到消息核对表-定时任务核对
     */
    @Override
    public void registToScheduleCheck(Boolean isSuccess, String exception) {
        new RegistToScheduleCheckCmd(isSuccess, exception).execute();
    }

    /**
     * 更新wf_schedulemqmanage消息数据
     */
    @Override
    public void updateMsgJobToMqData(Long jobId, String state, String error, String errinfo) {
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(jobId, "wf_schedulemqmanage");
        entity.set("state", state);
        entity.set("errorcode", error);
        entity.set("errorinfo_tag", errinfo);
        SaveServiceHelper.update(entity);
    }

    /**
     * 异常流程数据修复
     */
    @Override
    public void repairSysErrorProcessInstance() {
        DevopsUtils.getWorkflowDevopsService().repairSysErrorProcessInstance();
    }

    @Override
    public void finishTestingMsgJobToMq(Long jobId) {
        DevopsUtils.getWorkflowDevopsService().finishTestingMsgJobToMq(jobId);
    }

    /**
     * 工作流运维指标入库
     */
    @Override
    public void exceutionDataCollection(IndicatorInfo indicator) {
        try {
            // The indicator is first converted to an entity, then saved. Any exception from either
            // step is only logged at info level, so the caller never learns that saving failed.
            DevopsUtils.getWorkflowDevopsService().saveDevopsIndicator(CaptureUtils.buildDevopsIndicatorEntity(indicator));
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * 工作流运维指标入库（主动收集）
     */
    @Override
    public void exceutionDataCollectionFromEntity(Entity entity) {
        try {
            Map<String, IDataCapture> capturesMap = DataCaptureFactory.getCapturesMap();
            capturesMap.forEach((key, capture) -> {
                // Captures that build null are skipped. A failed save is caught inside
                // exceutionDataCollection, so the loop continues. An exception thrown by build
                // ends the remaining captures and is caught below.
                Optional.ofNullable(capture.build(entity)).ifPresent(this::exceutionDataCollection);
            });
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
    }
}
