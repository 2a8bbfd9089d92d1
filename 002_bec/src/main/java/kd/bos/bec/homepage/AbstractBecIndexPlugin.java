/*
 * Provides a base for the event-center home page cards. It shares the parameter keys used to open
 * the evt_job list and to read statistics. It also finds the creation time of the earliest job
 * record on the workflow DB route, and opens a list form as a new tab inside the app page.
 */
package kd.bos.bec.homepage;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AbstractBecIndexPlugin extends AbstractFormPlugin {
    protected static final String APPID = "appid";
    protected static final String EVT_JOB = "evt_job";
    protected static final String BILL_FORM_ID = "billFormId";
    protected static final String LIST = "list";
    protected static final String TYPE = "type";
    protected static final String _SUBMAINTAB = "_submaintab_";
    protected static final String FILTER_SCHEME_ID = "filterSchemeId";
    protected static final String JOBCURRENTCOUNT = "jobcurrentcount";
    protected static final String EVT_JOBSTATISTICS = "evt_jobstatistics";
    protected static final String HANDLERTYPE = "handlertype";
    protected static final String BEC_SCHEDULE_STATISTICS_MOMENT = "bec.schedule.statisticsmoment";

    /**
     * The logger is private, so subclasses each create their own.
     */
    private static Log logger = LogFactory.getLog(AbstractBecIndexPlugin.class);

    /**
     * Returns null when the job record table is empty or the query fails. A failure is logged only
     * at info level, never rethrown.
     */
    protected Date getOldestTime() {
        Date date = null;
        try (
                DataSet ds = DB.queryDataSet("getQuerySQLForOldestTime", DBRoute.workflow, getQuerySQLForOldestTime())) {
            // 获取最早日志,提取日志创建时间，判断是否为统计修改之前，选择数据从那里查
            Iterator<Row> iter = ds.iterator();
            // Only the first row is read. The SQL orders by fid ascending, so the row with the
            // lowest fid is taken as the oldest.
            if (iter.hasNext()) {
                Row row = iter.next();
                date = (Date) row.get("fcreatedate");
            }
        } catch (Exception e) {
            logger.info("getOldestTime方法数据查询失败，异常信息：" + e.getMessage());
        }
        return date;
    }

    /**
     * 获取最早时间
     */
    protected static String getQuerySQLForOldestTime() {
        StringBuilder sql = new StringBuilder();
        sql.append("select top 1 ");
        sql.append("fcreatedate ");
        sql.append("from t_evt_jobrecord ");
        sql.append("order by ");
        sql.append("fid asc ");
        return sql.toString();
    }

    /**
     * 根据事件类型查出对应的数量
     */
    protected static String getQuerySQLForAnyTypes() {
        // The single placeholder is filled with a handler type by whoever runs this SQL.
        StringBuilder sql = new StringBuilder();
        sql.append("select count(1) as count ");
        sql.append("from t_evt_jobrecord ");
        sql.append("where fhandlertype = ?  ");
        return sql.toString();
    }

    /**
     * Returns a new formatter on each call, because SimpleDateFormat keeps mutable state and is
     * not thread-safe. The pattern gives a six-digit year-month string.
     */
    public static SimpleDateFormat getYearsDateFormatToMonth() {
        return new SimpleDateFormat("yyyyMM");
    }

    /**
     * The scheme id is written into the caller's JSON object itself. That object then serves both
     * to build the show parameter and as its custom params. The form opens as a new tab in the
     * _submaintab_ container of the app page view, and sendFormAction pushes that view's pending
     * actions to the client.
     */
    protected void showForm(String schemaId, JSONObject parameter, IFormView view, IFormView appPageView) {
        parameter.put(FILTER_SCHEME_ID, schemaId);
        FormShowParameter fsp = FormShowParameter.createFormShowParameter(parameter);
        fsp.setCustomParams(parameter);
        fsp.getOpenStyle().setShowType(ShowType.NewTabPage);
        fsp.getOpenStyle().setTargetKey(_SUBMAINTAB);
        appPageView.showForm(fsp);
        view.sendFormAction(appPageView);
    }
}
