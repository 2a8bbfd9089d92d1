/*
 * Keeps one static registry from indicator numbers to IDataCapture implementations, shared by
 * every caller. On a lookup the registry is filled with the thirteen built-in captures if it is
 * empty or has no "billRelationGraph" entry. register adds further captures under new keys.
 * getCapturesMap, getDataCaptureInterface(String) and register all synchronize on the class.
 * getCapturesMap returns the live map itself, so callers see later registrations.
 */
package kd.bos.workflow.devops.statisticalanalysis;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.ApproveTerminalCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.BillRelationCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.BusinessEventJobRecordCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.BusinessEventSceneCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.BusinessEventSubscriptionCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.EffectiveCustomerCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.HistoricProcessInstanceCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.OperationLogCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.ProcessDefinitionCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.ProcessInstanceAllCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.ProcessInstanceCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.ProcessInstanceDailyCapture;
import kd.bos.workflow.devops.statisticalanalysis.datagathers.RejectBillsCapture;

public class DataCaptureFactory
{
    /**
     * A plain HashMap. Every read or write of it inside this class runs in a synchronized static
     * method or goes through one.
     */
    private static Map<String, IDataCapture> capturesMap = new HashMap();

    /**
     * put overwrites existing keys. A capture registered under a built-in key before the first
     * lookup is therefore replaced when init runs. Captures under other keys survive.
     */
    private static void init() {
        capturesMap.put("billRelationGraph", new BillRelationCapture());
        capturesMap.put("approveTerminal", new ApproveTerminalCapture());
        capturesMap.put("businessEventEntityNumber", new BusinessEventSceneCapture());
        capturesMap.put("effectiveCustomer", new EffectiveCustomerCapture());
        capturesMap.put("operationLog", new OperationLogCapture());
        capturesMap.put("rejectBills", new RejectBillsCapture());
        capturesMap.put("businessEventJobRecord", new BusinessEventJobRecordCapture());
        capturesMap.put("businessEventSubscription", new BusinessEventSubscriptionCapture());
        capturesMap.put("processDefinition", new ProcessDefinitionCapture());
        capturesMap.put("processInstance", new ProcessInstanceCapture());
        capturesMap.put("historicProcessInstance", new HistoricProcessInstanceCapture());
        capturesMap.put("processInstanceDaily", new ProcessInstanceDailyCapture());
        capturesMap.put("processInstanceAll", new ProcessInstanceAllCapture());
    }

    /**
     * A null info yields null. Otherwise the number is looked up through the synchronized
     * overload, which also triggers lazy initialization.
     */
    public static IDataCapture getDataCaptureInterface(IndicatorInfo info)
    {
        if (info != null) {
            return getDataCaptureInterface(info.getNumber());
        }
        return null;
    }

    public static synchronized Map<String, IDataCapture> getCapturesMap()
    {
        // The "billRelationGraph" key marks that init has run. A map holding only register()ed
        // entries still gets the built-ins added here.
        if ((capturesMap.isEmpty()) || (!capturesMap.containsKey("billRelationGraph"))) {
            init();
        }
        return capturesMap;
    }

    public static synchronized IDataCapture getDataCaptureInterface(String number) {
        // Same lazy-initialization check as getCapturesMap, so a lookup works whichever method is
        // called first.
        if ((capturesMap.isEmpty()) || (!capturesMap.containsKey("billRelationGraph"))) {
            init();
        }
        // An unknown or null number returns null rather than throwing.
        return capturesMap.get(number);
    }

    public static final synchronized void register(String key, IDataCapture capture) {
        // Blank keys are ignored, and an existing key is never replaced, so the first registration
        // wins. Once init has run, built-in keys cannot be overridden through this method.
        if ((StringUtils.isNotBlank(key)) && (!capturesMap.containsKey(key))) {
            capturesMap.put(key, capture);
        }
    }
}
