-- Stand-in for the platform's business database: every table and column that the plug-in's SQL
-- reads or writes, in plain types, and the base rows a fresh installation holds.
-- The history (_h) tables copy their source's columns, plus FORGID / FUSERID.
-- Loaded unchanged by MariaDB and by PostgreSQL (where datetime is a domain over timestamp).

DROP TABLE IF EXISTS t_org_org;
CREATE TABLE t_org_org (fid BIGINT PRIMARY KEY, fmasterid BIGINT, fyzjorgid VARCHAR(100), fnumber VARCHAR(100),
  fyzjimorted VARCHAR(1), forgpatternid BIGINT, fisadministrative VARCHAR(1), fiscontrolunit VARCHAR(1),
  fisaccounting VARCHAR(1), fispurchase VARCHAR(1), fissale VARCHAR(1), fisproduce VARCHAR(1), fisinventory VARCHAR(1),
  fisqc VARCHAR(1), fissettlement VARCHAR(1), fisbankroll VARCHAR(1), fisasset VARCHAR(1), fishr VARCHAR(1),
  fisscc VARCHAR(1), fisbudget VARCHAR(1), fisbizorg VARCHAR(1), ftaxregnum VARCHAR(100), fphone VARCHAR(100),
  fbankaccount VARCHAR(100), fstatus VARCHAR(1), fenable VARCHAR(1), fcreatorid BIGINT, fcreatetime DATETIME,
  fmodifierid BIGINT, fmodifytime DATETIME, fdisablerid BIGINT, fdisabledate DATETIME,
  funiformsocialcreditcode VARCHAR(100), fregisteredcapital VARCHAR(100), festablishmentdate DATETIME,
  fbusinessterm VARCHAR(100), fstartdate DATETIME, fenddate DATETIME);
DROP TABLE IF EXISTS t_org_org_l;
CREATE TABLE t_org_org_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255),
  fcomment VARCHAR(255), ffirmname VARCHAR(255), ffirmtype VARCHAR(100), frepresentative VARCHAR(100),
  fbizscope VARCHAR(255), faddress VARCHAR(255), fdepositbank VARCHAR(255), fsimplename VARCHAR(255));
DROP TABLE IF EXISTS t_org_org_h;
CREATE TABLE t_org_org_h AS SELECT fid AS forgid, t.* FROM t_org_org t WHERE 1 = 0;
DROP TABLE IF EXISTS t_org_org_h_l;
CREATE TABLE t_org_org_h_l AS SELECT * FROM t_org_org_l WHERE 1 = 0;

DROP TABLE IF EXISTS t_org_structure;
CREATE TABLE t_org_structure (fid BIGINT PRIMARY KEY, fmasterid BIGINT, fnumber VARCHAR(100), fviewid BIGINT,
  forgid BIGINT, fyzjorgid VARCHAR(100), fparentid BIGINT, fyzjparentorgid VARCHAR(100), flevel INT,
  flongnumber VARCHAR(1000), fsortcode VARCHAR(50), fisleaf VARCHAR(1), fisfreeze VARCHAR(1), fishr VARCHAR(1),
  fisctrlunit VARCHAR(1), fisstatsum VARCHAR(1), fisbizunit VARCHAR(1), fstatus VARCHAR(1), fenable VARCHAR(1),
  fcreateorgid BIGINT, fcreatorid BIGINT, fcreatetime DATETIME, fmodifyorgid BIGINT, fmodifierid BIGINT,
  fmodifytime DATETIME, fsealuptime DATETIME, fstartdate DATETIME, fenddate DATETIME);
DROP TABLE IF EXISTS t_org_structure_l;
CREATE TABLE t_org_structure_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20),
  ffullname VARCHAR(1000), fname VARCHAR(255));
DROP TABLE IF EXISTS t_org_structure_h;
CREATE TABLE t_org_structure_h AS SELECT * FROM t_org_structure WHERE 1 = 0;
DROP TABLE IF EXISTS t_org_structure_h_l;
CREATE TABLE t_org_structure_h_l AS SELECT * FROM t_org_structure_l WHERE 1 = 0;

DROP TABLE IF EXISTS t_org_viewschema;
CREATE TABLE t_org_viewschema (fid BIGINT PRIMARY KEY, fmasterid BIGINT, fnumber VARCHAR(100), ftreetype VARCHAR(100),
  ftreetypeid BIGINT DEFAULT 0 NOT NULL, fenable VARCHAR(1), fstatus VARCHAR(1), fisdefault VARCHAR(1),
  fcreatorid BIGINT, fcreatetime DATETIME, fcheckerid BIGINT, fcheckdate DATETIME, fmodifierid BIGINT,
  fmodifytime DATETIME, fstartdate DATETIME, fenddate DATETIME);
DROP TABLE IF EXISTS t_org_viewschema_l;
CREATE TABLE t_org_viewschema_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255),
  fcomment VARCHAR(255));
DROP TABLE IF EXISTS t_org_bizlist;
CREATE TABLE t_org_bizlist (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
DROP TABLE IF EXISTS t_org_bizlist_l;
CREATE TABLE t_org_bizlist_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255));
DROP TABLE IF EXISTS t_org_pattern;
CREATE TABLE t_org_pattern (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));

DROP TABLE IF EXISTS t_sec_user;
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fmasterid BIGINT, feid BIGINT, ftid BIGINT, fuid BIGINT,
  fopenid VARCHAR(100), fnumber VARCHAR(100), fphone VARCHAR(100), femail VARCHAR(255), fstatus VARCHAR(1),
  fgender VARCHAR(10), fbirthday DATETIME, fidcard VARCHAR(100), favatar VARCHAR(1000), fheadsculpture VARCHAR(1000),
  fusertype VARCHAR(10), ffullpinyin VARCHAR(100), fsimplepinyin VARCHAR(50), fsortcode BIGINT, fenable VARCHAR(1),
  fcreatorid BIGINT, fcreatetime DATETIME, fmodifierid BIGINT, fmodifytime DATETIME, fdisablerid BIGINT,
  fdisabledate DATETIME, fstartdate DATETIME, fenddate DATETIME);
DROP TABLE IF EXISTS t_sec_user_l;
CREATE TABLE t_sec_user_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), ftruename VARCHAR(255),
  fcomment VARCHAR(255));
DROP TABLE IF EXISTS t_sec_user_u;
CREATE TABLE t_sec_user_u (fid BIGINT PRIMARY KEY, fusername VARCHAR(100), fpassword VARCHAR(255),
  fisactived VARCHAR(1), fisregisted VARCHAR(1), fpsweffectivedate DATETIME, fpswstrategyid BIGINT);
DROP TABLE IF EXISTS t_sec_user_h;
CREATE TABLE t_sec_user_h AS SELECT fid AS fuserid, t.* FROM t_sec_user t WHERE 1 = 0;
DROP TABLE IF EXISTS t_sec_user_h_l;
CREATE TABLE t_sec_user_h_l AS SELECT * FROM t_sec_user_l WHERE 1 = 0;
DROP TABLE IF EXISTS t_sec_userposition;
CREATE TABLE t_sec_userposition (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fdptid BIGINT,
  forgstructureid BIGINT, fsuperiorid BIGINT, fisincharge VARCHAR(1), fispartjob VARCHAR(1), fenable VARCHAR(1),
  fstartdate DATETIME, fenddate DATETIME);
DROP TABLE IF EXISTS t_sec_userposition_l;
CREATE TABLE t_sec_userposition_l (fpkid VARCHAR(100) PRIMARY KEY, fentryid BIGINT, flocaleid VARCHAR(20),
  fposition VARCHAR(255));
DROP TABLE IF EXISTS t_sec_userposition_h;
CREATE TABLE t_sec_userposition_h AS SELECT * FROM t_sec_userposition WHERE 1 = 0;
DROP TABLE IF EXISTS t_sec_userposition_h_l;
CREATE TABLE t_sec_userposition_h_l AS SELECT * FROM t_sec_userposition_l WHERE 1 = 0;
DROP TABLE IF EXISTS t_sec_userposorgview;
CREATE TABLE t_sec_userposorgview (fid BIGINT PRIMARY KEY, fuserpositionid BIGINT, fviewid BIGINT,
  fisdisplay VARCHAR(1));
DROP TABLE IF EXISTS t_sec_userchange;
CREATE TABLE t_sec_userchange (fid BIGINT PRIMARY KEY, fuserid BIGINT, fchangetime DATETIME);
DROP TABLE IF EXISTS t_sec_userchange_l;
CREATE TABLE t_sec_userchange_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20),
  fdescription VARCHAR(255));
DROP TABLE IF EXISTS t_sec_director;
CREATE TABLE t_sec_director (fid BIGINT PRIMARY KEY, forgid BIGINT, fdirectorid BIGINT, fischief VARCHAR(1),
  fstartdate DATETIME, fenddate DATETIME);
DROP TABLE IF EXISTS t_sec_director_l;
CREATE TABLE t_sec_director_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20),
  fname VARCHAR(255));
DROP TABLE IF EXISTS t_sec_director_h;
CREATE TABLE t_sec_director_h AS SELECT * FROM t_sec_director WHERE 1 = 0;
DROP TABLE IF EXISTS t_sec_director_h_l;
CREATE TABLE t_sec_director_h_l AS SELECT * FROM t_sec_director_l WHERE 1 = 0;

DROP TABLE IF EXISTS t_perm_admin;
CREATE TABLE t_perm_admin (fid BIGINT PRIMARY KEY, fmasterid BIGINT, fnumber VARCHAR(100), fuserid BIGINT,
  ftype VARCHAR(10), flevel INT, flongnumber VARCHAR(1000), fisleaf VARCHAR(1), fparentid BIGINT,
  fstatus VARCHAR(1), fenable VARCHAR(1), fcreatorid BIGINT, fcreatetime DATETIME, fmodifierid BIGINT,
  fmodifytime DATETIME);
DROP TABLE IF EXISTS t_perm_admin_l;
CREATE TABLE t_perm_admin_l (fpkid VARCHAR(100) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20),
  ffullname VARCHAR(1000), fname VARCHAR(255));
DROP TABLE IF EXISTS t_perm_adminbizentry;
CREATE TABLE t_perm_adminbizentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fbizorgid BIGINT, fseq INT);

DROP TABLE IF EXISTS t_int_language;
CREATE TABLE t_int_language (fid BIGINT PRIMARY KEY, fnumber VARCHAR(20), fenable VARCHAR(1));
DROP TABLE IF EXISTS t_int_timezone;
CREATE TABLE t_int_timezone (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
DROP TABLE IF EXISTS t_int_systimezone;
CREATE TABLE t_int_systimezone (fid BIGINT PRIMARY KEY, ftimezoneid BIGINT);
DROP TABLE IF EXISTS t_int_enabledlanguage;
CREATE TABLE t_int_enabledlanguage (fid BIGINT PRIMARY KEY, fmasterid BIGINT, fnumber VARCHAR(20),
  fisdefault VARCHAR(1), fname VARCHAR(255), fdescription VARCHAR(255));
DROP TABLE IF EXISTS t_msg_channel;
CREATE TABLE t_msg_channel (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255), fenable VARCHAR(1),
  fcreatedate DATETIME, fmodifydate DATETIME);
DROP TABLE IF EXISTS t_msg_channel_l;
CREATE TABLE t_msg_channel_l (fpkid BIGINT PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(20), fname VARCHAR(255),
  fdescription VARCHAR(1000));

INSERT INTO t_org_pattern (fid, fnumber) VALUES (1, '1'), (2, '2'), (3, '3'), (4, '4');
INSERT INTO t_int_timezone (fid, fnumber) VALUES (1, 'Asia/Shanghai'), (2, 'Asia/Tokyo'), (3, 'Europe/London'),
  (4, 'America/New_York');
INSERT INTO t_int_language (fid, fnumber, fenable) VALUES (1, 'zh_CN', '0'), (2, 'en_US', '0'), (3, 'zh_TW', '0');
INSERT INTO t_org_bizlist (fid, fnumber) VALUES (101, '01'), (102, '02'), (103, '03'), (104, '04'), (105, '05'),
  (106, '06'), (107, '07'), (108, '08'), (109, '09'), (110, '10'), (111, '11'), (112, '12'), (113, '13'),
  (114, '14'), (115, '15'), (116, '16');
