-- Stand-in database schema: the tables and columns that the parts use. Entity x is table t_x,
-- field y is column fy, id is fid.
create sequence seq_global start with 100000;

create table t_msg_channel (fid bigint primary key, fnumber varchar(100), fname varchar(200),
  fcategory varchar(100), fmobileappconfig varchar(2000), fconfig varchar(4000), fenable boolean default false not null,
  fserviceclass varchar(200), flogenable boolean default false);
-- fchannel: the ids of the channels a message type sends through, comma-separated.
create table t_msg_type (fid bigint primary key, fnumber varchar(100), fchannel varchar(2000));
create table t_msg_operatelog (fid bigint primary key, fentity varchar(100), fopname varchar(200),
  fdescription varchar(2000), fuserid varchar(50), fcreatedate timestamp);
-- A user holds a permission item on an entity only when a row here grants it.
create table t_perm_userperm (fuserid bigint, fentity varchar(100), fpermitem varchar(50));
create table t_wf_msg_failmessage (fid bigint primary key, fsendername varchar(200), freceiver varchar(2000),
  fentityname varchar(200), ftype varchar(100), fchannel varchar(100), ftplscene varchar(100), ftag varchar(200),
  fcreatedate timestamp, ftitle varchar(500), fcontent varchar(4000), ffailreason varchar(100000),
  fconfig varchar(4000), fmsgurl varchar(1000), ftpl varchar(200), fstate varchar(50), ftoall boolean,
  fmessageid bigint, fretrysize int default 0);
create table t_wf_msg_hifailmessage as select * from t_wf_msg_failmessage with no data;
alter table t_wf_msg_hifailmessage add column (fdeletedate timestamp, fdeletereason varchar(100));
-- A business's say in the sending of its entity's messages (fsend false: not sent); system parameters of
-- the message centre (msgsavedate: months a message is kept); the SMS quantity bought (fsmsnumber encoded).
create table t_msg_intervene (fentitynumber varchar(100) primary key, fsend boolean);
create table t_msg_sysparam (fkey varchar(100) primary key, fvalue varchar(200));
create table t_wf_smsusingquantity (fid bigint primary key, fsmsnumber varchar(200), fpermitenddate timestamp);
-- Workflow engine: process instances (history) and executions; processtype holds a ModelType name.
-- superprocessinstanceid is column fsuperprocinstid (see EntityTable).
create table t_wf_hiprocinst (fid bigint primary key, fbiztraceno varchar(100), fprocesstype varchar(50),
  fendtype varchar(10), fendtime timestamp, fsuperprocinstid bigint default 0, fbusinesskey varchar(100),
  fbillno varchar(100), fname varchar(200), fprocdefid bigint, fcreatedate timestamp, fentitynumber varchar(100),
  fmodifydate timestamp, fstarterid bigint);
create table t_wf_execution (fid bigint primary key, fsuspensionstate varchar(1), fscope varchar(1),
  fprocessinstanceid bigint, fprocessdefinitionid bigint, fbusinesskey varchar(100), fentitynumber varchar(100),
  fbillno varchar(100), factivityid varchar(100), fprocesstype varchar(50), fsuperexecutionid bigint);
-- The process instances' variables, as JSON.
create table t_wf_variable (fprocinstid bigint, fname varchar(100), fvalue varchar(4000), primary key (fprocinstid, fname));
-- Workflow analysis: yearly sums per node, process and assignee (durations in milliseconds); the _l tables
-- hold the names per language (flocaleid, e.g. zh_CN).
create table t_wf_nodeanalysis (fid bigint primary key, fprocdefid bigint, fschemeid bigint, fprocnumber varchar(100),
  fprocname varchar(200), fentitynumber varchar(100), fentityname varchar(200), forgunitid bigint, fnodeid varchar(100),
  fnodename varchar(200), fnodetype varchar(50), fnodetypename varchar(100), fyears varchar(4), finstancecount int,
  ftotalduration bigint, fmaxduration bigint);
create table t_wf_nodeanalysis_l (fpkid bigint primary key, fid bigint, flocaleid varchar(10), fprocname varchar(200),
  fentityname varchar(200), fnodename varchar(200), fnodetypename varchar(100));
create table t_wf_procanalysis (fid bigint primary key, fprocdefid bigint, fprocnumber varchar(100), fprocname varchar(200),
  fprocversion varchar(20), fentitynumber varchar(100), fentityname varchar(200), forgunitid bigint, fyears varchar(4),
  finstancecount int, ftotalduration bigint);
create table t_wf_procanalysis_l (fpkid bigint primary key, fid bigint, flocaleid varchar(10), fprocname varchar(200),
  fentityname varchar(200));
create table t_wf_personanalysis (fid bigint primary key, fprocdefid bigint, fschemeid bigint, fprocnumber varchar(100),
  fprocname varchar(200), fentitynumber varchar(100), fentityname varchar(200), forgunitid bigint, fnodeid varchar(100),
  fnodename varchar(200), fnodetype varchar(50), fnodetypename varchar(100), fassigneeid bigint, fassignee varchar(200),
  fassigneenumber varchar(100), fassigneeavatar varchar(500), fyears varchar(4), finstancecount int,
  ftotalduration bigint, fmaxduration bigint);
create table t_wf_personanalysis_l (fpkid bigint primary key, fid bigint, flocaleid varchar(10), fprocname varchar(200),
  fentityname varchar(200), fnodename varchar(200), fnodetypename varchar(100), fassignee varchar(200));
-- Business events. Base-data fields hold the id of the record they name (see EntityTable.REFERENCES);
-- entry config of evt_event is t_evt_event_config.
-- Form metadata: fmodeltype e.g. BillFormModel, finheritpath the templates it inherits ("/id/id").
create table t_bos_formmeta (fid bigint primary key, fnumber varchar(100), fname varchar(200), fbizappid varchar(50),
  fmodeltype varchar(50), finheritpath varchar(500));
create table t_evt_event (fid bigint primary key, fnumber varchar(200), fnumberview varchar(200), fname varchar(200),
  ftype varchar(50), fentity bigint, fsource varchar(50), foperation varchar(200), fopernumber varchar(100),
  fdescription varchar(500), fispreinsdata boolean default false not null,
  fpassoperparam boolean default false not null, fstatus varchar(10) default '1', fcreater bigint);
-- The events' names per language (flocaleid, e.g. zh_CN).
create table t_evt_event_l (fid bigint, flocaleid varchar(10), fname varchar(200));
create table t_evt_event_config (fentryid bigint primary key, fid bigint, fseq int, fconfigname varchar(200),
  fconfignumber varchar(100), fconfigdescription varchar(500), fconfigtype varchar(2000),
  fiscustom boolean default false not null, fistransfer boolean default false);
-- The service catalogue; fconfig is the service's configuration form (a bos_formmeta record).
create table t_evt_service (fid bigint primary key, fnumber varchar(100), fname varchar(200), fconfig bigint,
  fstatus varchar(10) default '1', fapp varchar(50), finnerservice varchar(10), fimplementation varchar(500));
create table t_evt_subscription (fid bigint primary key, fnumber varchar(200), fname varchar(200), fevent bigint,
  fservice bigint, feventnumber varchar(200), fservicenumber varchar(100), fserviceconfig varchar(4000) default '',
  fcondition varchar(2000) default '', frealcondition varchar(4000) default '', fexpression varchar(4000),
  fnotifytext varchar(500) default '', ferrornotify varchar(4000) default '', fexecutor varchar(500) default '',
  fexecutorvalue varchar(2000) default '', ferrorstrategy varchar(50), fstatus varchar(10),
  fisconcurrent boolean default false not null, fismodified boolean default false not null,
  fispreinsdata boolean default false not null);
create table t_evt_jobrecord (fid bigint primary key, fcreatedate timestamp, fhandlertype varchar(100), fstate varchar(50));
create table t_evt_jobstatistics (fid bigint primary key, fjobcurrentcount int, fhandlertype varchar(100),
  fjobstate varchar(50));
-- The config centre's values, and the apps' menus with the parameters of the form each opens.
create table t_wf_configcenter (fkey varchar(200) primary key, fvalue varchar(2000));
create table t_app_menu (fappid varchar(50), fmenuid varchar(50), fparams varchar(2000));
create table t_wf_hitaskinst (fid bigint primary key, fprocinstid bigint);
create table t_wf_repairtask (fid bigint primary key, fnumber varchar(100), fstate varchar(50));
-- Message archive: services, their run logs, the archive platform's cascades, databases, zones, route index.
create table t_wf_archiveservice (fid bigint primary key, fnumber varchar(100), farchiveentity varchar(100),
  fdatabase varchar(100), fdatabasezone varchar(100), fdbzonename varchar(200), fstartdate timestamp,
  fenddate timestamp, farchivedaterangelist varchar(50), farchstartdate varchar(10), farchenddate varchar(10),
  farchplanstartdate timestamp, falldatasum double precision, fpredicttime double precision, fprogress varchar(20),
  ffailreason varchar(2000), fschedulesize int, farchivemsg varchar(4000), fstate varchar(20),
  farchservicestartdate timestamp, farchserviceenddate timestamp);
create table t_wf_archivelog (fid bigint primary key, farchiveserviceid bigint, fparententity varchar(100),
  ftaskid bigint, fscheduleid bigint, fschstartdate timestamp, fschenddate timestamp, ftargetdate timestamp,
  fresourceids varchar(100000));
create table t_bos_cbs_archi_cascade (fid bigint primary key, fnumber varchar(100), fentitynumber varchar(100),
  fparentnumber varchar(100), fjoinfield varchar(100));
-- froutekey: the database route whose data a physical database can archive.
create table t_bos_archi_database (fid bigint primary key, fnumber varchar(100), fname varchar(200),
  froutekey varchar(50));
create table t_bos_archi_dbzone (fid bigint primary key, fnumber varchar(100), fname varchar(200),
  fdatabase varchar(100), fgroup varchar(100), farchiveroutekey varchar(100));
create table t_bos_archi_routeindex (fid bigint primary key, ftable varchar(100), fcolumn varchar(100),
  fvalue varchar(200), farchiveroutekey varchar(100));
create table t_sch_schedule (fid varchar(50) primary key, fnumber varchar(100), fjobid varchar(50),
  fstarttime timestamp, fendtime timestamp, frepeatminutes int, fenable boolean);
create table t_wf_archiveservice_archivedetail (fentryid bigint primary key, fid bigint, fseq int,
  fentityname varchar(200), fentitynumber varchar(100), fentityarchivesum int, fentrydaterange varchar(50));
-- Workflow engine: the instances' nodes, the process definitions and the records of the
-- engine's asynchronous jobs (fduration in milliseconds).
create table t_wf_hiactinst (fid bigint primary key, fprocinstid bigint, factid varchar(100), factname varchar(200),
  facttype varchar(50),
  fexecutionid bigint, ftaskid bigint, fparenttaskid bigint, fsourceid bigint, ftargetid bigint, fjoinflag varchar(50),
  fbusinesskey varchar(100), fentitynumber varchar(100), fstarttime timestamp, fendtime timestamp);
create table t_wf_procdef (fid bigint primary key, fkey varchar(100), fname varchar(200), fversion int, fentitynumber varchar(100),
  foperation varchar(200), ftype varchar(50), fenable varchar(20) default 'enable', fmodel varchar(1000000));
create table t_wf_jobrecord (fid bigint primary key, fbusinesskey varchar(100), fretries int, fhandlertype varchar(100),
  felementid varchar(100), fcreatedate timestamp, fendtime timestamp, fexecutor varchar(100), froottraceno varchar(100),
  fduration bigint, fstate varchar(50), fsrcjobid bigint, frootjobid bigint);
-- The rows of the job-record search form's grid (entry entrylog of wf_searchjobrecord).
create table t_wf_searchjobrecord_entrylog (fentryid bigint primary key, fid bigint, fseq int, fprocnum varchar(100),
  fprocname varchar(200), fprocversion varchar(20), fnodenum varchar(100), fnodename varchar(200), fstarttime varchar(50),
  fendtime varchar(50), frunat varchar(100), ftraceid varchar(100), fjobstate varchar(50), fresult varchar(50),
  fduration varchar(20), fshowsch varchar(50), fjobid varchar(50), fhandlertype varchar(100), fsrcjobid varchar(50),
  frootjobid varchar(50));
-- Platform metadata: apps (entities are t_bos_formmeta), entity operations.
create table t_meta_bizapp (fid varchar(50) primary key, fnumber varchar(100));
create table t_meta_operate (fentitynumber varchar(100), fkey varchar(100), fname varchar(200));
create table t_bos_user (fid bigint primary key, fname varchar(200), fenable char(1) default '1', fphone varchar(50),
  femail varchar(200), fmasterid bigint);
-- What the channel gateway stand-ins were asked to send (kd.bos.host.Outbox).
create table t_msg_outbox (fid bigint primary key, fchannel varchar(50), faction varchar(100), freceiver varchar(2000),
  ftitle varchar(500), fcontent varchar(4000));
-- Users' accounts on outside channels: ftype 1 Yunzhijia, 2 DingTalk; feid the company.
create table t_msg_useropenid (fuserid bigint, ftype int, fopenid varchar(100), feid varchar(100));
create table t_wf_dingtodo (fid bigint primary key, fprocinstid bigint, ftaskid bigint, fuserid bigint, fdingtaskid bigint,
  fdingprocinstid varchar(100), fstate varchar(20));
create table t_wf_dingtpl (fentitynumber varchar(100), ftplid varchar(100), ftplname varchar(200), ftpldescription varchar(500));
create table t_wf_yzjtodo (fid bigint primary key, fprocinstid bigint, ftaskid bigint, fuserid bigint, fopenid varchar(100),
  fstate varchar(20));
-- Engine jobs: workflow jobs, their dead letters, event-centre jobs.
create table t_wf_job (fid bigint primary key, fbusinesskey varchar(100), foperation varchar(100), fjobtype varchar(50),
  fjobhandlertype varchar(100), fexecutionid bigint, fjobhandlerconfiguration varchar(1000000), fprocessinstanceid bigint,
  fprocessdefinitionid bigint, fentitynumber varchar(100), flockownerid varchar(100), fretries int, felementid varchar(100),
  frepeat varchar(100), fduedate timestamp, fsrcjobid bigint, froottraceno varchar(100), fsource varchar(50),
  fexecutor varchar(100), fsuccess boolean, fendtime timestamp, fduration bigint, fstate varchar(50), frootjobid bigint,
  fbiztraceno varchar(100), fexceptionmessage varchar(1000000), fcreatedate timestamp, flockexpirationtime timestamp,
  fbizkey varchar(1000), fsrctraceid varchar(100), frooteventinstid bigint, fappnumforsubapp varchar(100));
-- Dead letters and event-centre jobs have the job's columns.
create table t_wf_deadletterjob as select * from t_wf_job with no data;
alter table t_wf_deadletterjob alter column fid set not null;
alter table t_wf_deadletterjob add primary key (fid);
create table t_evt_job as select * from t_wf_job with no data;
alter table t_evt_job alter column fid set not null;
alter table t_evt_job add primary key (fid);
create table t_evt_log (fid bigint primary key, fscene varchar(100), fentitynumber varchar(100), fjobid bigint,
  fbusinesskey varchar(100), feventnumber varchar(100), feventid bigint, fcontent varchar(1000000));
create table t_wf_concurrentdata (fid bigint primary key, fdata varchar(1000000), ftype varchar(100), fstate varchar(20),
  fparam varchar(4000), fcreatedate timestamp default current_timestamp, fmodifydate timestamp);
-- Messages (wf_msg_message), their receivers (wf_msg_receiver) and each user's counts per message type; the
-- multilingual fields of a record x lie in x_l, a row per language. Deleted ones move to the history tables
-- (wf_msg_himessage, wf_msg_hireceiver, wf_msg_hifailmessage).
create table t_wf_message (fid bigint primary key, ftype bigint, fcontenturl varchar(2000), fmobcontenturl varchar(2000),
  fsender varchar(50), fsendtime timestamp, foperation varchar(100), fcreatedate timestamp, fmodifydate timestamp,
  ftoall boolean default false, fconfig varchar(1000000), fchannels varchar(200), ftplscene varchar(100),
  fentitynumber varchar(100), fbizdataid bigint, fsource varchar(100), fnestentitynumber varchar(100), fnestbillid bigint,
  fnestbillno varchar(100), fnestappid varchar(100), fdeletedate timestamp);
create table t_wf_message_l (fid bigint, flocaleid varchar(10), ftitle varchar(500), fcontent varchar(1000000),
  fcontent_summary varchar(2000), fcontenttag varchar(2000), ftag varchar(200), fsendername varchar(200));
create table t_wf_msgreceiver (fid bigint primary key, fmessageid bigint, freceiverid bigint, freadstate varchar(20),
  freadtime timestamp, fcreatedate timestamp, fmodifydate timestamp, fpopup boolean default false, fterminalway varchar(50),
  ftype bigint, fsender varchar(50), foperation varchar(100), ftoall boolean default false, ftplscene varchar(100),
  fentitynumber varchar(100), fsource varchar(100), fbizdataid bigint, fnestentitynumber varchar(100), fnestbillid bigint,
  fnestbillno varchar(100), fnestappid varchar(100), fconfig varchar(1000000), fcontenturl varchar(2000));
create table t_wf_msgreceiver_l (fid bigint, flocaleid varchar(10), ftitle varchar(500), ftag varchar(200),
  fsendername varchar(200), fcontent_summary varchar(2000));
create table t_wf_himessage as select * from t_wf_message with no data;
alter table t_wf_himessage add column fdeletereason varchar(100);
create table t_wf_himessage_l as select * from t_wf_message_l with no data;
create table t_wf_hireceiver as select * from t_wf_msgreceiver with no data;
alter table t_wf_hireceiver add column (fdeletedate timestamp, fdeletereason varchar(100));
create table t_wf_hireceiver_l as select * from t_wf_msgreceiver_l with no data;
create table t_wf_msg_quantitysum (fid bigint primary key, fuserid bigint, ftype varchar(50), ftotal int, funread int);
-- Workflow: schemes, tasks, comments and coordination records, sensitive fields.
create table t_wf_scheme (fid bigint primary key, fprocdefid bigint, fcondition varchar(2000));
create table t_wf_task (fid bigint primary key, fbusinesskey varchar(100), fentitynumber varchar(100), fbillno varchar(100),
  fcategory varchar(50), factive boolean, fhandlestate varchar(50), ftaskdefinitionkey varchar(100),
  fprocessinstanceid bigint, fprocessdefinitionid bigint, fsuspensionstate varchar(1) default '1', fassigneeid bigint);
create table t_wf_comment (fid bigint primary key, ftaskid bigint, fprocinstid bigint, fuserid bigint, fdecision varchar(100),
  fdecisiontype varchar(50),
  fmessage varchar(4000), ftime timestamp);
create table t_wf_coordinate (fid bigint primary key, ftaskid bigint, fprocinstid bigint, fuserid bigint, fauto boolean,
  fmessage varchar(4000), ftime timestamp);
create table t_wf_sensitivefield (fentitynumber varchar(100), ffield varchar(100));
-- Schedule tasks (kd.bos.schedule): status RUNNING, STOPPING, STOPPED or COMPLETED; the page that started one;
-- the job a task runs.
create table t_sch_task (fid varchar(50) primary key, fstatus varchar(20), fprogress int, fdesc varchar(500),
  fdata varchar(4000), fparentpageid varchar(100), fjobid varchar(50));
-- Workflow delegation: a consignor's tasks (of an entity, or of all when blank) go to a trustee; fenable '1'.
create table t_wf_delegatesetting (fid bigint primary key, fconsignorid bigint, ftrusteeid bigint,
  fentitynumber varchar(100), fenable varchar(1) default '0', fcreatorid bigint);
-- Tasks' participants (and of finished tasks): ftype participant, coordinator or transferrer; freadtime when first read.
create table t_wf_participant (fid bigint primary key, ftaskid bigint, fuserid bigint, ftype varchar(20),
  freadtime timestamp);
create table t_wf_hiparticipant as select * from t_wf_participant with no data;
-- Process templates (status '1' enabled) and the designer's model resources (fdata: the model JSON).
create table t_wf_proctemplate (fid bigint primary key, fnumber varchar(100), fentity varchar(100), fresourceid bigint,
  fstatus varchar(1) default '0', fpreset boolean default false not null, fprocesstype varchar(50));
create table t_wf_resource (fid bigint primary key, fdata varchar(100000));
-- A plain form with an entry (wf_entryfill, entry entryentity) for the entry-fill helpers.
create table t_wf_entryfill (fid bigint primary key);
create table t_wf_entryfill_entryentity (fentryid bigint primary key, fid bigint, fseq int, fname varchar(200),
  fvalue varchar(200));
-- 005_workflow, the devops centre: alarm rules, their send logs, the MQ and schedule test jobs, the
-- repair log and the usage indicators with their totals.
create table t_wf_alarmrule (fid bigint primary key, fnumber varchar(100), fname varchar(200), falarmscene varchar(100),
  fchannel varchar(500), fchannelname varchar(2000), freceiver_real varchar(2000), freceivername varchar(2000),
  ftimes int default 0 not null, finterval int default 0 not null, ftimes_show varchar(50), finterval_show varchar(50),
  fenable boolean default false not null, fsendlog varchar(50), fcreator bigint, fcreatedate timestamp);
create table t_wf_alarmmsgsendlog (fid bigint primary key, fcreatedate timestamp, fmodifydate timestamp,
  falarmscene varchar(100), freceiver varchar(2000), ftimes int default 0 not null, ftitle varchar(2000),
  fcontent varchar(4000), fcontent_show varchar(50), fchannel varchar(500), fchannelname varchar(2000), fstate varchar(50),
  fmessageids varchar(255), fmessageids_tag varchar, fmonitorid bigint, falarmruleid bigint);
create table t_wf_schedulemqmanage (fid bigint primary key, fstartdate timestamp, fenddate timestamp, fstate varchar(50),
  ferrortype varchar(50), ferrorinfo varchar(255), ferrorcode varchar(100), fappid varchar(50), fappname varchar(200),
  flogdetail varchar(2000), fmessagelog varchar(2000), fparentid bigint, ferrorinfo_tag varchar);
create table t_wf_recoversyserrorjoblog (fid bigint primary key, fstartdate timestamp, fenddate timestamp,
  ferrortype varchar(50), ffixtotal int default 0 not null, frecoverdetails varchar(255), fduration bigint default 0 not null,
  frecoverdetails_tag varchar);
create table t_wf_devopsindicator (fid bigint primary key, fnumber varchar(100), fdimvalue varchar(200),
  fdimdisplayvalue varchar(2000), fcount int default 0 not null, fcreatedate timestamp, fparam varchar(4000),
  fsendtimes int default 0 not null);
create table t_wf_opbehaviorcollect (fid bigint primary key, fnumber varchar(100), fname varchar(2000), ftype varchar(200),
  ftypename varchar(2000), ftotal bigint default 0 not null, fappnumber varchar(100), fcreatedate timestamp,
  fmodifydate timestamp, fdim varchar(100), fcategory varchar(50));
create table t_wf_devopsrejectbills (fid bigint primary key, fbusinesskey varchar(100), fbillno varchar(100),
  fentitynumber varchar(100), fentityname varchar(2000), frejecttimes int default 0 not null, fcreatedate timestamp,
  fmodifydate timestamp);
-- The schedule service's dead letters (error jobs), by job id.
create table t_sch_errorjob (fid varchar(50) primary key, fjobid varchar(50), ferrorreason varchar(4000));
-- The workflow's bill summary configurations of a summary form (fformid), with when they were last rebuilt.
create table t_wf_billsummarycfg (fid bigint primary key, fformid varchar(50), frebuildtime timestamp);
-- A plain test bill (entity bec_testbill) whose creator and modifier are users (see EntityTable).
create table t_bec_testbill (fid bigint primary key, fbillno varchar(100), fcreator bigint, fmodifier bigint);
