/*
 * Moves workflow messages older than a cutoff into history tables and removes them from the live
 * tables, handling at most one bounded batch per scheduled run. execute reads the retention
 * setting and two optional limits from the config center, then calls deleteMessage. deleteMessage
 * picks a cutoff date from the oldest message and the retention period. queryWfMessage then
 * selects the oldest messages before that cutoff and updates their quantity summaries. Inside one
 * new transaction, queryDateForMsg copies receiver rows, failed-send rows and message rows to
 * their history tables in that order, and the live rows are deleted after they are copied.
 */
package kd.bos.workflow.message.service.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageSystemParamterUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

/**
 * 系统消息自动化清理任务
 */
public class DeleteMessageTask extends AbstractTask {

	private static Log log = LogFactory.getLog(DeleteMessageTask.class);
	private static final String WF_MSG_MESSAGE = "wf_msg_message";// 消息表
	private static final String WF_MSG_RECEIVER = "wf_msg_receiver";// 接收者消息
	private static final String WF_MSG_FAILMESSAGE = "wf_msg_failmessage";// 发送失败的消息
	private static final String WF_MSG_HIMESSAGE = "wf_msg_himessage";// 历史消息
	private static final String WF_MSG_HIRECEIVER = "wf_msg_hireceiver";// 历史接收者消息
	private static final String WF_MSG_HIFAILMESSAGE = "wf_msg_hifailmessage";// 历史发送失败的消息
	/**
	 * Number of days added to the oldest createdate to bound one run's window; a configured
	 * callStep replaces it only if it is smaller.
	 */
	private static final Integer CALLSTEP = 120;// 一次调用步长（小于）
	/**
	 * Upper bound on messages selected per run; a configured maxDelNum replaces it only if it is
	 * smaller.
	 */
	private static final Integer MAXDELNUM = 50000;//最大删除数量
	private static final Integer MSGNUM = 100;// 消息转入历史表时，一次转移的数据
	private static final Integer MSGRECEIVERNUM = 5000;// 接收者消息
	private static final String MESSAGEID = "messageid";
	private static final String FIDS = "fids";
	private static final String IDS = "ids";
	private static final String ID = "id";
	private static final String CREATEDATE = "createdate";


	/**
	 * Returns early when no retention is set; otherwise derives days and limits and runs one pass.
	 * Only a ParseException is caught here, and any other failure propagates to the scheduler.
	 */
	public void execute(RequestContext context, Map<String, Object> param) throws KDException {
		Integer msgSaveDate = MessageSystemParamterUtils.getMsgSaveDate();
		log.info("DeleteMessageTask msgSaveDate=" + msgSaveDate);
		if ((null == msgSaveDate) || (msgSaveDate == 0)) {
			return;
		}
		// The retention setting is multiplied by 30 to give days, e.g. 3 gives 90; a negative
		// setting gives negative days and stops at the next check.
		Integer days = msgSaveDate * 30;
		log.info("DeleteMessageTask days=" + days);
		if ((null == days) || (days < 0)) {
			log.info("DeleteMessageTask 请在配置工具中设置消息保留时间！");
			return;
		}
		// 取出t_wf_confcenter中的一次调用步长
		Integer callStep = CALLSTEP;
		Object callStepObj = MessageServiceUtil.getConfigCenterProperty("message", "callStep");
		Integer callStepConf = 0;
		if (callStepObj != null) {
			// The config value must be a numeric string, otherwise parseInt throws
			// NumberFormatException, which nothing here catches.
			callStepConf = Integer.parseInt((String) callStepObj);
		}
		// Config can only shorten the step: e.g. 30 is taken, while 0 or 200 keeps 120.
		if (callStepConf > 0 && callStepConf < callStep) {
			callStep = callStepConf;
		}
		log.info("DeleteMessageTask callStep=" + callStep);
		// 取出t_wf_confcenter中的最大删除数量
		Integer maxDelNum = MAXDELNUM;
		Object maxDelNumObj = MessageServiceUtil.getConfigCenterProperty("message", "maxDelNum");
		Integer maxDelNumConf = 0;
		if (maxDelNumObj != null) {
			maxDelNumConf = Integer.parseInt((String) maxDelNumObj);
		}
		// Same rule as callStep: e.g. 10000 is taken, while 80000 keeps 50000.
		if (maxDelNumConf > 0 && maxDelNumConf < maxDelNum) {
			maxDelNum = maxDelNumConf;
		}
		log.info("DeleteMessageTask maxDelNum=" + maxDelNum);
		if ((callStep == 0) || (maxDelNum == 0)) {
			log.info("DeleteMessageTask t_wf_confcenter中最大删除数量或者一次调用步长未设置！");
			return;
		}
		// 一次只删除指定的条数，避免一次加载过多的数据，内存溢出，分批删除
		try {
			deleteMessage(days, callStep,maxDelNum);
		} catch (ParseException e) {
			log.error("DeleteMessageTask 消息自动化清理失败，失败原因=" + WfUtils.getExceptionStacktrace(e));
		}
	}

	/**
	 * 执行删除消息
	 *
	 * @param days
	 *            设置的消息保留时间
	 * @param callStep
	 *            一次调用步长
	 * @param maxDelNum
	 *            最大删除数量
	 * @throws ParseException
	 */
	private void deleteMessage(Integer days, Integer callStep, Integer maxDelNum) throws ParseException {
		DynamicObjectCollection cl = null;
		// 获取消息表中最早创建的消息的创建时间，作为开始时间
		try {
			// Reads only the single oldest createdate (ascending order, limit 1); a query failure
			// is rethrown as WFMessageServiceException.
			cl = QueryServiceHelper.query(WF_MSG_MESSAGE, CREATEDATE, null, "createdate asc", 1);
		} catch (Exception e) {
			log.error("deleteMessage queryEarliestCreateDate error : " + WfUtils.getExceptionStacktrace(e));
			throw new WFMessageServiceException(e, WFErrorCode.findBussinessObjectError(), e.getMessage());
		}
		// With no messages at all the run ends without opening a transaction.
		if (WfUtils.isNotEmptyForCollection(cl)) {// 如果 消息表中存在消息
			String earliestCreateDate = cl.get(0).getString(CREATEDATE);
			log.info("deleteMessage earliestCreateDate=" + earliestCreateDate);
			Date endDate = plusDay(callStep, earliestCreateDate);// 开始时间增加一次调用的时间
			log.info("deleteMessage endDate=" + endDate);
			Date startDate = null;
			// Cutoff instant for retention, now minus days in milliseconds; 90 days subtracts
			// 7,776,000,000 ms.
			Date criticalDate = new Date(System.currentTimeMillis() - days * 24 * 3600 * 1000l);// 保留期限的临界时间
			log.info("deleteMessage criticalDate=" + criticalDate);
			// The earlier of the two dates wins. Example: retention 90, step 120, oldest message
			// 400 days old gives endDate 280 days ago, which is used. If the oldest message is 150
			// days old, endDate is 30 days ago and the 90-day cutoff is used.
			if (endDate.compareTo(criticalDate) >= 0) { // 如果开始时间后面一点时间大于等于临界时间
				startDate = criticalDate;// 开始时间用临界时间
			}
			else {
				startDate = endDate;
			}
			// 删除消息， 消息和回复
			Map<String, Object> mapVal = queryWfMessage(startDate, maxDelNum);
			// An empty map means no message lies before startDate.
			if(!WfUtils.isNotEmptyForMap(mapVal)) {
				return;
			}
			// The history inserts and deletes of this batch run in their own transaction; the
			// quantity summaries were already updated by queryWfMessage before it opens.
			TXHandle tx = TX.requiresNew("DeleteMessageTask_deleteMessage");
			try{
				Object idsStr = mapVal.get(FIDS);// 需要删除的消息id集合
				if (null != idsStr) {
					@SuppressWarnings("unchecked")
					List<Long> ids = (List<Long>) mapVal.get(IDS);
					QFilter[] q1 = new QFilter[1];
					q1[0] = new QFilter(MESSAGEID, "in", ids);
					// 接收者消息，插入历史表并删除
					queryDateForMsg(WF_MSG_RECEIVER, WF_MSG_HIRECEIVER, CREATEDATE, (String) idsStr, MESSAGEID);
					// 发送失败的消息，插入历史表
					queryDateForMsg(WF_MSG_FAILMESSAGE, WF_MSG_HIFAILMESSAGE, CREATEDATE, (String) idsStr, MESSAGEID);
					// 删除发送失败的消息
					DeleteServiceHelper.delete(WF_MSG_FAILMESSAGE, q1);
					// 消息，插入历史表
					QFilter[] q2 = new QFilter[1];
					q2[0] = new QFilter(ID, "in", ids);
					// Message rows are copied last, after the rows keyed by their messageid.
					queryDateForMsg(WF_MSG_MESSAGE, WF_MSG_HIMESSAGE, CREATEDATE, (String) idsStr, ID);
					// 删除消息
					DeleteServiceHelper.delete(WF_MSG_MESSAGE, q2);
				}
			}catch(Exception e) {
				log.error("deleteMessage is error, errorinfo is :" + WfUtils.getExceptionStacktrace(e));
				// On any failure the transaction is marked for rollback before finally closes it,
				// and the error is rethrown with the delete-job code.
				tx.markRollback();
				throw new WFMessageServiceException(e, WFErrorCode.deleteJobError(), e.getMessage());
			}finally{
	            tx.close();
	        }
		}
	}

	/**
	 * 查询Message并且转入历史表
	 *
	 * @param tableName
	 *            传入的查询表
	 * @param hiTableName
	 *            对应的历史表
	 * @param orderBy
	 *            排序的字段
	 * @param idsStr
	 *            需要删除的数据的id集合
	 * @param selectProperties
	 *            列
	 */
	@SuppressWarnings("unchecked")
	private void queryDateForMsg(String tableName, String hiTableName, String orderBy, String idsStr,
			String selectProperties) {
		DataSet dataSet = null;
		DataSet hiDataSet = null;
		try {
			// idsStr is the comma list built by queryWfMessage, e.g. "11,12,13" becomes [11, 12,
			// 13].
			String[] idArray = idsStr.split(",");
			List<Long> ids = Arrays.stream(idArray).map(s -> Long.parseLong(s.trim())).collect(Collectors.toList());
			QFilter[] q1 = new QFilter[1];
			q1[0] = new QFilter(selectProperties, "in", ids);
            // Finds which of these ids already exist in the history table, matching on the same
            // key column.
            hiDataSet = QueryServiceHelper.queryDataSet(this.createAlgoKey(), hiTableName,
					selectProperties, q1, null);
            // Ids that already have a history row are dropped, so a rerun does not copy them
            // again. Receiver rows are all copied: a user's own deletion leaves a history row of
            // the message, and the other receivers of it must still move.
            if(!hiDataSet.isEmpty() && !WF_MSG_RECEIVER.equalsIgnoreCase(tableName)){//存在与历史数据集合中的数据，将移除
            	Iterator<Row> hiIter = hiDataSet.iterator();
            	while(hiIter.hasNext()) {
            		Row hiRow = hiIter.next();
            		Object val = hiRow.get(selectProperties);
            		if(!ids.isEmpty()) {
            			// remove(Object) drops the element equal to the row's Long value, not the
            			// element at an index.
            			ids.remove(val);
            		}
            	}
            }
            // When every id already has a history row, nothing is copied.
            if(ids == null || ids.isEmpty()) {
            	return;
            }
			QFilter[] q2 = new QFilter[1];
			q2[0] = new QFilter(selectProperties, "in", ids);
			String columns = getSelectProperties(tableName);
			// Source rows are read with every persisted column and ordered by createdate.
			dataSet = QueryServiceHelper.queryDataSet(this.createAlgoKey(), tableName, columns, q2, orderBy);
			if(!dataSet.isEmpty()){
				Iterator<Row> iter = dataSet.iterator();
				int count = 0;
				List<DynamicObject> objList = new ArrayList<DynamicObject>(ids.size());
				List<Long> messageids = new ArrayList<Long>(ids.size());
				while(iter.hasNext()) {
					Row row = iter.next();
					DynamicObject hiEntityObj = BusinessDataServiceHelper.newDynamicObject(hiTableName);
					String[] columnArray = columns.split(",");
					for (String column : columnArray) {
						Object val = row.get(column);
						if (val != null) {
							// Long text columns are cut to 1900 characters before being stored in
							// history.
							if ("channelcontent".equals(column) || "content".equals(column) || "content_summary".equals(column)
									|| "contenttag".equals(column)) {// 消息表，一个字段超过2000的
								if (val instanceof OrmLocaleValue) {
									val = WfUtils.subILocaleString((OrmLocaleValue) val, 1900);
								}
								else if (val instanceof String) {
									val = WfUtils.subStringForMax((String) val, 1900);
								}
							}
							// Receiver rows keep their messageid so that the rows saved in this
							// batch can be deleted right after the save.
							if (WF_MSG_RECEIVER.equalsIgnoreCase(tableName) && MESSAGEID.equals(column)) {
								messageids.add((Long) val);
							}
						}
						// Null values are also set, so the history field receives null.
						hiEntityObj.set(column, val);
					}
					hiEntityObj.set("deletedate", WfUtils.now());// 删除时间
					hiEntityObj.set("deletereason", "1");// 删除原因
					objList.add(hiEntityObj);
					// count is checked before it is incremented, so a batch is flushed when it
					// holds MSGNUM + 1 rows (101).
					if (count == MSGNUM) {// 每个消息，转入历史消息时，一次转入MSGNUM条，避免内存超出
						if (objList != null && !objList.isEmpty()) {
							SaveServiceHelper.save(objList.toArray(new DynamicObject[0]));
							if (WF_MSG_RECEIVER.equalsIgnoreCase(tableName)) {
								// The delete filters on messageid, so it removes every receiver
								// row of those messages, not only the rows in this batch.
								DeleteServiceHelper.delete(WF_MSG_RECEIVER,
										new QFilter[] { new QFilter(MESSAGEID, "in", messageids) });
							}
						}
						objList.clear();
						messageids.clear();
						count = 0;
					}
					else {
						count = count + 1;
					}
				}
				// Flushes the remainder; e.g. 250 rows give batches of 101, 101 and a final 48.
				if (count > 0) {
					if (objList != null && !objList.isEmpty()) {
						SaveServiceHelper.save(objList.toArray(new DynamicObject[0]));
						if (WF_MSG_RECEIVER.equalsIgnoreCase(tableName)) {
							DeleteServiceHelper.delete(WF_MSG_RECEIVER,
									new QFilter[] { new QFilter(MESSAGEID, "in", messageids) });
						}
					}
				}
			}			
		} finally {
			// Both datasets are closed even when an exception leaves the method early.
			if (dataSet != null) {
				dataSet.close();
			}
			if (hiDataSet != null) {
				hiDataSet.close();
			}
		}
	}

	/**
	 * 获取所有列名
	 *
	 * @param tableName
	 *            表名
	 * @return 所有列名
	 */
	@SuppressWarnings("unchecked")
	private String getSelectProperties(String tableName) {
		// A blank entity of the table is created only to read its property metadata.
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(tableName);
		DataEntityPropertyCollection propertyCollection = obj.getDataEntityType().getProperties();
		StringBuilder columns = new StringBuilder();
		for (IDataEntityProperty iDataEntityProperty : propertyCollection) {
			// Only properties with both a name and an alias are kept, and contenttag is always
			// left out.
			if (WfUtils.isNotEmpty(iDataEntityProperty.getName()) && WfUtils.isNotEmpty(iDataEntityProperty.getAlias())
					&& !"contenttag".equalsIgnoreCase(iDataEntityProperty.getName())) {
				columns.append(iDataEntityProperty.getName()).append(",");
			}
		}
		// Trims the trailing comma, e.g. "id,type," becomes "id,type".
		return removeCommas(columns);
	}

	/**
	 * 查询满足条件的消息，并返回这些消息的id，拼接成字符串，以及id集合
	 *
	 * @param startDate
	 *            开始时间
	 * @param maxDelNum
	 *            最大删除数
	 * @return 满足条件的消息
	 */
	private Map<String, Object> queryWfMessage(Date startDate, Integer maxDelNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder fids = new StringBuilder();
		List<Long> ids = new ArrayList<Long>();
		DynamicObject[] dynamicObjects = null;
		try {
			// 查询满足条件的消息（包括待办类型），并获取这些消息的id
			QFilter q1 = new QFilter(CREATEDATE, "<", startDate);
			// Loads at most maxDelNum messages older than startDate, oldest first; only id and
			// type are read.
			dynamicObjects = BusinessDataServiceHelper.load(WF_MSG_MESSAGE, "id,type", new QFilter[] { q1 },
					CREATEDATE, maxDelNum);
			if ((null != dynamicObjects) && dynamicObjects.length > 0) {
				for (DynamicObject dynamicObject : dynamicObjects) {
					fids.append(dynamicObject.getLong(ID)).append(",");
					ids.add(dynamicObject.getLong(ID));
				}
			}
			if (WfUtils.isNotEmptyString(fids)) {
				// FIDS is set only when at least one message was found.
				map.put(FIDS, removeCommas(fids));
			}
			// need propertites:messageId, readstate, receiverid
			if (!ids.isEmpty()) {
				map.put(IDS, ids);
				// 更新消息统计量:大于5000，循环
				List<DynamicObject> objList = new ArrayList<DynamicObject>(ids.size());
				DataSet dataSet = null;
				try {
                    // Reads the receiver rows of all selected messages, which drive the quantity
                    // summary update.
                    dataSet = QueryServiceHelper.queryDataSet(this.createAlgoKey(), WF_MSG_RECEIVER, "messageId, readstate, receiverid",
	                            new QFilter[] { new QFilter("messageId", "in", ids) }, null);
					if(!dataSet.isEmpty()) {
						Iterator<Row> iter = dataSet.iterator();
						int count = 0;
						while(iter.hasNext()) {
							Row row = iter.next();
							DynamicObject entityObj = BusinessDataServiceHelper.newDynamicObject(WF_MSG_RECEIVER);
							entityObj.set("messageId", row.get("messageId"));
							entityObj.set("readstate", row.get("readstate"));
							entityObj.set("receiverid", row.get("receiverid"));
							objList.add(entityObj);
							// As in queryDateForMsg, each summary batch holds MSGRECEIVERNUM + 1
							// rows (5001) before it is flushed.
							if (count == MSGRECEIVERNUM) {// 每MSGRECEIVERNUM条更新一次消息统计量，避免内存超出
								if (objList != null && !objList.isEmpty()) {
									// Each call passes the full array of selected messages along
									// with the current batch of receiver rows.
									MessageQuantitySummaryUtils.updateMessageQuantitySummary(objList.toArray(new DynamicObject[0]),dynamicObjects, null, "deleteMessge");
								}
								objList.clear();
								count = 0;
							}
							else {
								count = count + 1;
							}
						}
						if (count > 0) {
							if (objList != null && !objList.isEmpty()) {
								MessageQuantitySummaryUtils.updateMessageQuantitySummary(objList.toArray(new DynamicObject[0]),dynamicObjects, null, "deleteMessge");
							}
						}
					}
				}finally {
					if (dataSet != null) {
						dataSet.close();
					}
				}
			}
			// The map holds FIDS (comma string) and IDS (list) together, or is empty when no
			// message matched.
			return map;
		} catch (Exception e) {
			log.error("deleteMessage queryWfMessage error : " + WfUtils.getExceptionStacktrace(e));
			throw new WFMessageServiceException(e, WFErrorCode.findBussinessObjectError(), e.getMessage());
		}
	}

	/**
	 * 将时间加上指定天数
	 * 
	 * @param num
	 *            指定天数
	 * @param newDate
	 *            操作的时间
	 * @return
	 */
	public static Date plusDay(int num, String newDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Throws ParseException when the stored createdate is not in the "yyyy-MM-dd HH:mm:ss"
		// form.
		Date currdate = format.parse(newDate);
		Calendar ca = Calendar.getInstance();
		// 设置时间为传入的时间
		ca.setTime(currdate);
		// Adds whole calendar days in the default time zone, e.g. num 120 moves the date 120 days
		// later.
		ca.add(Calendar.DATE, num);// num为增加的天数，可以改变的
		currdate = ca.getTime();
		log.info("deleteMessage endDate=" + format.format(currdate));
		return currdate;
	}

	/**
	 * Drops the last character, which the callers always leave as a trailing comma. An empty
	 * builder returns an empty string.
	 */
	private String removeCommas(StringBuilder sb) {
		String str = "";
		if (WfUtils.isNotEmptyString(sb)) {
			str = sb.toString();
			if (str.length() != 0) {
				str = str.substring(0, str.length() - 1);
			}else {
				str = "";
			}
		}
		return str;
	}

	protected String createAlgoKey() {
		// Index 2 of the stack trace is the method that called createAlgoKey. A call from
		// queryDateForMsg therefore gives "bos.wf." + class name + ".queryDateForMsg".
		String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
		return (new StringBuffer()).append("bos.wf.").append(this.getClass().getName()).append(".")
				.append(methodName).toString();
	}


}
