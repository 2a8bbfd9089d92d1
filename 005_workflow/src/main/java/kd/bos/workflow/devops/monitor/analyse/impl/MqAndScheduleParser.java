/*
 * Classifies a message-to-MQ job record into an error code, a state and, where found, an error
 * stack. Input that is not a MsgJobToMqEntity gives an empty map. When the record's state is
 * error, it looks up the job id in the schedule task table and then in the schedule error-job
 * table on the basedata route; a dead-letter row or a missing task returns early. Otherwise the
 * time since the record's start date picks one of three MQ codes.
 */
package kd.bos.workflow.devops.monitor.analyse.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.workflow.devops.entity.MsgJobToMqEntity;
import kd.bos.workflow.devops.enums.DevopsErrorCode;
import kd.bos.workflow.devops.monitor.analyse.IAutomaticDetectionAnalyse;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public class MqAndScheduleParser implements IAutomaticDetectionAnalyse {

    private Log logger = LogFactory.getLog(MqAndScheduleParser.class);

    /**
     * Only the error value is compared against and written into results.
     */
    private static final String MSGSTATE_ERROR = "error";
    private static final String MSGSTATE_COMPLETE = "complete";

    private static final String ERRORCODE = "errorCode";
    private static final String STATE = "state";


    @Override
    public Map<String, Object> analyse(Entity entity, Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        if (!(entity instanceof MsgJobToMqEntity)) {
            return result;
        }
        MsgJobToMqEntity msgJobToMqEntity = (MsgJobToMqEntity) entity;
        //已完成 1. 没有给跟定的错误 MQDOWN  超过30分钟 MQBLOCK 超过10分钟 MQSLOW



        //病症1 产生异常
        Date endDate = new Date();
        result.put("endDate", new Date());
        String msgState = msgJobToMqEntity.getState();
        String errorCode = msgJobToMqEntity.getErrorCode();
        Date startDate = msgJobToMqEntity.getStartDate();
        // Elapsed milliseconds since the job started; a null start date throws
        // NullPointerException here.
        long betweenTime = endDate.getTime() - startDate.getTime();
        //1. 如果是异常
        if (MSGSTATE_ERROR.equals(msgState)) {
            //获取sch 工单
            String schJobSql = "select fjobid from t_sch_task where fjobid = ?";
            // The entity id is passed as a string. Only the row count is needed, so the data set
            // is closed right after counting.
            DataSet schJobDataSet = DB.queryDataSet("WFDevops.find_sch_job_data", DBRoute.basedata, schJobSql, new Object[]{String.valueOf(msgJobToMqEntity.getId())});
            int jobcCount = schJobDataSet.count("fjobid", false);
            schJobDataSet.close();
            //是否存在 t_sch_task 中 t_sch_task 存在 说明一定有问题
            if (jobcCount > 0) {
                String schErrorJobSql = "select fjobid id, ferrorreason reason from T_SCH_ERRORJOB where fjobid = ?";
                DataSet schErrorJobDataSet = DB.queryDataSet("WFDevops.find_sch_error_job_data", DBRoute.basedata, schErrorJobSql, new Object[]{String.valueOf(msgJobToMqEntity.getId())});
                DynamicObjectCollection  schErrorJobList = ORM.create().toPlainDynamicObjectCollection(schErrorJobDataSet);
                schErrorJobDataSet.close();
                //没有处理的死信
                if (!schErrorJobList.isEmpty()) {
                    result.put(ERRORCODE, DevopsErrorCode.MQPRODUCEERROR);
                    result.put("errorStack", schErrorJobList.get(0).getString("reason"));
                    result.put(STATE, MSGSTATE_ERROR);
                    return result;
                }
                //死信表不存在 说明一定配正确 记录调度执行异常
            } else {
                // With no schedule task for this id, the record is reported as a schedule failure,
                // and the entity's error info tag is used as the stack.
                result.put(ERRORCODE, DevopsErrorCode.SCHEDULEERROR);
                result.put("errorStack", msgJobToMqEntity.getErrorInfoTag());
                result.put(STATE, MSGSTATE_ERROR);
                return result;
            }
        }
        // Thresholds are 600000 ms (10 min) for MQSLOW and 1800000 ms (30 min) for MQBLOCK, with
        // MQDOWN above that. For example, 15 min is 900000 ms and gives MQBLOCK. Every record that
        // reaches this point is marked error.
        if (betweenTime < 10 * 60 * 1000) {
            result.put(ERRORCODE, DevopsErrorCode.MQSLOW);
            result.put(STATE, MSGSTATE_ERROR);
        } else if (betweenTime < 30 * 60 * 1000) {
            result.put(ERRORCODE, DevopsErrorCode.MQBLOCK);
            result.put(STATE, MSGSTATE_ERROR);
        } else if (betweenTime >= 30 * 60 * 1000) {
            result.put(STATE, MSGSTATE_ERROR);
            result.put(ERRORCODE, DevopsErrorCode.MQDOWN);
        } else {
            result.put(ERRORCODE, DevopsErrorCode.MQUNKNOWERROR);
            result.put(STATE, MSGSTATE_ERROR);
        }
        // The duration is added only for time-based outcomes, not on the early returns above.
        result.put("mqErrorDuration", betweenTime);
        logger.info("MqAndScheduleParser_analyse_rsult is : " + result.toString());
        return result;
    }


}
