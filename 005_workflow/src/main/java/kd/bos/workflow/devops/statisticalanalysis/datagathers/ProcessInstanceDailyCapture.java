/*
 * Turns started process instances into per-day indicators and feeds them into
 * ProcessInstanceAllCapture, so the per-type instance total grows. build creates an indicator only
 * for execution entities that carry a collectProcessType variable, keyed by the creation day.
 * capture skips indicators without a day and forwards the rest unchanged. fetch normalises the day
 * string before delegating to the inherited fetch.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.statisticalanalysis.DataCaptureFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * @Description 工作流引擎使用统计，按日统计启动的流程实例，并累加到流程实例总数
 */
public class ProcessInstanceDailyCapture extends AbstractOperationCapture {
    private Log log = LogFactory.getLog(ProcessInstanceDailyCapture.class);

    public static final String NUMBER = "processInstanceDaily";
    public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:SS";
    /**
     * Day key of eight digits, year then month then day, with no separators.
     */
    private static final String DATE_FROMAT = "yyyyMMdd";

    @Override
    public void capture(IndicatorInfo indicatorInfo) {
        Object dimValue = indicatorInfo.getDimValue();
        // A blank day means the indicator cannot be attributed, so it is ignored.
        if (StringUtils.isBlank(dimValue)) {
            return;
        }

        // Nothing is stored under this capture's own number; the whole indicator, including the
        // processType set in build, goes to the all-instances capture, which adds its addCount to
        // the per-type total.
        IDataCapture dataCaptureInterface = DataCaptureFactory.getDataCaptureInterface(ProcessInstanceAllCapture.NUMBER);
        dataCaptureInterface.capture(indicatorInfo);
    }

    @Override
    public List<IndicatorInfo> fetch(String number, String dimValue) {
        if (StringUtils.isNotBlank(dimValue)) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(DATE_FROMAT);
                // Parsing and reformatting with the same pattern; SimpleDateFormat is lenient by
                // default, so an out-of-range month or day rolls over into a valid day instead of
                // failing. Unparseable input is only logged and passed on as given.
                Date date = dateFormat.parse(dimValue);
                dimValue = DateFormatUtils.format(date, DATE_FROMAT);
            } catch (ParseException e) {
                log.info("ProcessInstanceDailyCapture_fetch:" + WfUtils.getExceptionStacktrace(e));
            }
        }
        return super.fetch(number, dimValue);
    }

    @Override
    public IndicatorInfo build(Entity entity) {
        if (entity instanceof ExecutionEntity) {
            // Only executions flagged with collectProcessType produce an indicator; that value
            // becomes the processType that ProcessInstanceAllCapture uses to pick its row.
            if (StringUtils.isNotBlank(((ExecutionEntity) entity).getVariable("collectProcessType"))) {
                IndicatorInfo indicatorInfo = new IndicatorInfo(NUMBER,
                        DateFormatUtils.format(entity.getCreateDate(), DATE_FROMAT));
                indicatorInfo.addToSpecialProperty("processType", ((ExecutionEntity) entity).getVariable("collectProcessType"));
                return indicatorInfo;
            }
        }
        return super.build(entity);
    }

    @Override
    public ILocaleString getDimName(String type) {
        return null;
    }

    @Override
    public String getDim() {
        return "date";
    }

}
