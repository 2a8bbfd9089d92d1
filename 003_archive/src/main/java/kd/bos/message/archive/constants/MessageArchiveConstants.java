/*
 * Holds the field names, entity names, setting keys and limits shared by the archive code. These
 * include the archive service and archive log fields that HiprocinstArchiveImpl reads and writes,
 * and the INITLEVEL and MAXLEVEL bounds of its recursive history-instance lookup. Every member is
 * a public static final String or int with a literal value, so each is a compile-time constant.
 * The compiler copies such constants into the classes that use them, so a changed value reaches
 * those classes only once they are rebuilt.
 */
package kd.bos.message.archive.constants;

/**
 * 消息归档插件常量类
 *
 */
public class MessageArchiveConstants {

	/**
	 * 字段 id
	*/
	public final static String ID = "id";
	/**
	 * 字段 创建时间
	*/
	public final static String CREATEDATE = "createdate";

	/**
	 * 字段 修改时间
	*/
	public final static String MODIFYDATE = "modifydate";
	/**
	 * 创建时间排序
	*/
	public final static String CREATEDATEASC = "createdate asc";

	/**
	 * Camel-case key names, unlike the lower-case field names around them.
	 */
	public final static String ARCHIVEMAXDATE = "archiveMaxDate";

	public final static String ARCHIVEMINDATE = "archiveMinDate";

	/**
	 * 字段 结束时间
	*/
	public final static String ENDTIME = "endtime";

	/**
	 * 字段 流程类型
	*/
	public final static String PROCESSTYPE = "processtype";

	/**
	 * Camel-case key, distinct from the lower-case resourceids field name.
	 */
	public final static String HIPROCINSTIDS = "hiprocinstIds";

	/**
	 * Camel-case key, distinct from the lower-case taskresourceids field name.
	 */
	public final static String HITASKIDS = "hitaskIds";

	/**
	 * 中间实体的字段ID
	*/
	public final static String ARCHIVEMIDDLEID = "archiveMiddleId";

	/**归档资源开始时间*/
	public final static String RESOURCESTARTDATE = "resourceStartDate";

	/**归档资源结束时间*/
	public final static String RESOURCEENDDATE = "resourceEndDate";

	/**流程资源ids*/
	public final static String RESOURCEIDS = "resourceids";

	/**
	 * Paired with RESOURCEIDS; HiprocinstArchiveImpl writes only resourceids.
	 */
	public final static String TASKRESOURCEIDS = "taskresourceids";

	/**
	 * 字段 结束时间
	*/
	public final static String ENDDATE = "enddate";

	/**
	 * 字段 流程任务id
	*/
	public final static String TASKID = "taskid";

	/**
	 * 字段 归档方案
	*/
	public final static String ARCHIVESERVICE = "archiveservice";
	/**
	 * 字段 归档方案id
	*/
	public final static String ARCHIVESERVICEID = "archiveserviceid";

	/**
	 * Differs from ARCHIVESERVICEID only in letter case; string comparison is case-sensitive, so
	 * the two are not interchangeable.
	 */
	public final static String ARCHIVESERVICEID_KEY = "archiveServiceId";

	/**
	 * 字段 方案id
	*/
	public final static String SCHEDULEID = "scheduleid";

	/**
	 * 对应归档方案里面的字段 schstartdate
	*/
	public final static String SCHSTARTDATE = "schstartdate";

	/**
	 * 归档实体
	*/
	public final static String ENTITY = "entity";

	/**
	 * 关联实体
	*/
	public final static String PARENTENTITY = "parententity";

	/**日志的归档时刻*/
	public final static String TARGETDATE = "targetdate";

	/**
	 *  日志的终止时刻
	*/
	public final static String SCHENDDATE = "schenddate";

	/**
	 * 归档日志实体
	*/
	public final static String ENTITY_ARCHIVELOG = "wf_archivelog";

	/**
	 * 流程实例历史表实体
	*/
	public final static String ENTITY_HIPROCINST = "wf_hiprocinst";

	/**
	 * 流程消息渠道表实体
	*/
	public final static String ENTITY_MSGCHANNEL = "msg_channel";

	/**
	 * 归档补偿实体
	*/
	public final static String ENTITY_REARCHIVE = "wf_rearchive";

	/**
	 * 归档信息库
	*/
	public final static String ENTITY_ARCHIVEDBZONE = "wf_archivedbzone";
	/**
	 * Same value as the entity name HiprocinstArchiveImpl loads archive services from.
	 */
	public final static String ENTITY_ARCHIVESERVICE = "wf_archiveservice";
	/**
	 * 归档布局
	*/
	public final static String ENTITY_ARCHIVELOGLAYOUT = "wf_archiveloglayout";

	public final static String ENTITY_CBS_ARCHIVE_LOG = "bos_cbs_archi_log";
	public final static String ENTITY_CBS_ARCHIVE_CASCADE = "bos_cbs_archi_cascade";
	public final static String ENTITY_REPAIRTASK = "wf_repairtask";
	public static final String ENTITY_BOS_LIST = "bos_list";

	/**
	 * 消息归档消息转储
	 */
	public static final String BOS_WF_MESSAGEDUMP = "bos-wf-archive";

	/**
	 * 工作流子单据细览Tree
	 */
	public static final String WF_SUBMAINTAB = "_submaintab_";

	/**
	 * 工作流归档数据库组
	 */
	public static final String DATABASEZONEGROUP = "wf_archives_dbgroup";

	/**
	 * 归档组件调度后缀
	 */
	public static final String ARCHIVESCHEDULE_SUFFIX = "_arch_skdp";

	/**
	 * 归档调度 hiprocinst
	 */
	public static final String ARCHIVESCHEDULE = "wf_hiprocinst_arch_skdp";
	/**
	 * 归档组件调度2022-04-01 00:00:30
	 */
	public static final String ARCHIVESCHEDULESTARTDATE = "2022-04-01 00:00:30";

	/**
	 * 归档组件调度2100-01-01 00:00:30
	 */
	public static final String ARCHIVESCHEDULEENDDATE = "2100-01-01 00:00:30";

	/**
	* 历史参与者修复
	 */
	public static final String REPAIR_HIPARTICIPANT = "archiveHiparticipantRepair";

	/**
	 * 规则任务关系修复
	 */
	public static final String REPAIR_RTRELATION = "wfRuleTaskRelationRepair";

	/**
	 * 调度时间
	 */
	public static final int SCHEDULETIME = 5;

	/**
	 * 配置项开关
	 */
	public static final String ARCHIVECONFIGENABLE = "mc.archive.config";

	/**
	 * 归档方案开关
	 */
	public static final String ARCHIVEENABLE = "archive.enable";

	/**
	 * mc定时任务ID
	 */
	public static final String MESSAGEARCHIVEJOBID = "2+/Z1=ARC3BT";
	/**
	 * mc调度方案ID
	 */
	public static final String MESSAGEARCHIVEPLANID = "2+0/ARCHI/0D";

	/**
	 * 库名、表名、列名的正则表达式
	 */
	public static final String NUMBER_REGULAR_EXPRESSION = "^[\\w]+$";
	/**
	 * 嵌套流程
	 */
	public static final String BIZFLOW = "BizFlow";

	/**
	 * 归档路由键
	 */
	public static final String ARCHIVEROUTE = "archiveRouteKey";

	/**
	 * A value of 0 in this field marks a top-level instance in HiprocinstArchiveImpl, which spells
	 * the name out rather than using this constant.
	 */
	public static final String SUPERPROCINSTID = "superprocessinstanceid";


	/**
	 * 历史实例递归查询初始值
	 */
	public static final int INITLEVEL = 0;
	/**
	 * 历史实例递归查询最大值
	 */
	public static final int MAXLEVEL = 3;
}
