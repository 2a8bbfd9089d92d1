/*
 * Runs as a background job that enables a batch of delegation settings. It walks the job's "rows"
 * list, reports progress per row and checks for a stop request. A setting whose id has a duplicate
 * configuration or a delegation ring is skipped, with a message stored under its id; every other
 * setting is activated. The collected id-to-message map is sent back as the job's custom data.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.management.plugin.util.DelegateSettingUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class EnableDelegateSettingTask extends AbstractTask {
    private static final Log log = LogFactory.getLog(EnableDelegateSettingTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        feedbackProgress(0, ResManager.loadKDString("开始执行启动委托设置任务", "EnableDelegateSettingTask_1", "bos-wf-formplugin", new Object[0]), null);
        Integer time = (Integer) map.get("time");
        // A missing or zero count falls back to 20, so "rows" must then hold at least that many
        // entries; reading past its end throws, and the catch below logs it.
        if (time == null || time == 0) {
            time = 20;
        }
        Map<String, Object> resultMap = new HashMap<String, Object>(time);
        try {
            int progress = 0;
            List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("rows");
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            RepositoryService repositoryService = wfService.getRepositoryService();
            for (int i = 0; i < time; i++) {
                String desc = String.format(ResManager.loadKDString("开始进行第  %1$s / %2$s 次循环", "EnableDelegateSettingTask_2", "bos-wf-formplugin", new Object[0]), i + 1, time);
                // Integer division gives the share done before this row: with time 20 and i 5,
                // progress is 25, and it never reaches 100 inside the loop.
                progress = 100 * i / time;
                feedbackProgress(progress, desc, null);
                // A stop request returns before feedbackCustomdata, so the "stop" entry and any
                // messages gathered so far are not sent back.
                if (isStop()) {
                    resultMap.put("stop", "stop");
                    this.stop();
                    return;
                }
                Map<String, Object> row = rows.get(i);

                Long delegateId = (Long) row.get("pkv");
                if (TaskDelegateUtil.existSameDelegateSetting(delegateId)) {
                    String message = ResManager.loadKDString("启用失败，已经存在相同配置的委托设置。",
                            "WorkflowDelegateSettingListPlugin_8", "bos-wf-formplugin");
                    resultMap.put(String.valueOf(delegateId), message);
                } else {
                    //判断委托设置是否存在委托环
                    Map<String, Object> existDelegateRingMap = DelegateSettingUtil.existDelegateRing(delegateId, null, null, true);
                    // The ring check reports under the key "reslut"; true means a ring exists, and
                    // its "message" is stored for this id.
                    if ((boolean) existDelegateRingMap.get("reslut")) {
                        String message = (String) existDelegateRingMap.get("message");
                        resultMap.put(String.valueOf(delegateId), message);
                    } else {
                        // 启动委托设置方法
                        repositoryService.activateDelegationSettings(delegateId);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure inside the try, such as a missing "rows" list or a non-Long "pkv", ends
            // the loop; it is only logged, and the partial map is still sent below.
            log.error(WfUtils.getExceptionStacktrace(e));
        }
        // Only failed ids get an entry, so the map's size is the failure count.
        this.feedbackCustomdata(resultMap);
    }
}
