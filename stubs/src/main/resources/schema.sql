-- Stand-in database schema: the tables and columns that the parts use. Entity x is table t_x,
-- field y is column fy, id is fid.
create sequence seq_global start with 100000;

create table t_msg_channel (fid bigint primary key, fnumber varchar(100), fname varchar(200),
  fcategory varchar(100), fmobileappconfig varchar(2000), fenable boolean default false not null);
-- fchannel: the ids of the channels a message type sends through, comma-separated.
create table t_msg_type (fid bigint primary key, fnumber varchar(100), fchannel varchar(2000));
create table t_msg_operatelog (fid bigint primary key, fentity varchar(100), fopname varchar(200),
  fdescription varchar(2000), fuserid varchar(50), fcreatedate timestamp);
-- A user holds a permission item on an entity only when a row here grants it.
create table t_perm_userperm (fuserid bigint, fentity varchar(100), fpermitem varchar(50));
create table t_wf_msg_failmessage (fid bigint primary key, fsendername varchar(200), freceiver varchar(2000),
  fentityname varchar(200), ftype varchar(100), fchannel varchar(100), ftplscene varchar(100), ftag varchar(200),
  fcreatedate timestamp, ftitle varchar(500), fcontent varchar(4000), ffailreason varchar(2000),
  fconfig varchar(4000), fmsgurl varchar(1000), ftpl varchar(200), fstate varchar(50), ftoall boolean);
