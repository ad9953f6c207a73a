/*
 * Runs the directory import end to end. An in-process HTTP directory server answers the import; it
 * is started once with a fresh RSA key pair and the data in directory.json, and ErpDb checks what
 * was written. The parameterized case runs on both databases and covers a bad key, a full import
 * and a second call that is refused. The other cases check that ERP ids already present are kept,
 * that long statements finish, and that an unknown eid writes nothing.
 */
package kd.bas.tenant.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bas.tenant.ErpDb;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubs.directory.DirectoryServer;

/**
 * Job 6, importYzjData4TenantMgr, against the directory stand-in and each database stand-in.
 */
class ImportYzjDataTest {
    static final String EID = "10001";
    private static KeyPair keyPair;
    private static HttpServer directory;

    @BeforeAll
    static void startDirectory() throws Exception {
        // The server gets the public half; the tests pass the private half, as Base64 of its
        // PKCS#8 encoding, as the key parameter.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/test/resources/directory.json")),
            StandardCharsets.UTF_8));
        // Port 0 lets the OS choose a free port, which importParams reads back.
        directory = DirectoryServer.start(0, EID, keyPair.getPublic(), data);
    }

    @AfterAll
    static void stopDirectory() {
        directory.stop(0);
    }

    private static Map<String, String> importParams(ErpDb db, String key) {
        // Adds the eid, key and admin phone, plus a yzjurl aimed at the local server's port, to
        // the database's connection settings.
        return db.params("eid", EID, "key", key, "superUserPhone", "13800000000",
            "yzjurl", "http://127.0.0.1:" + directory.getAddress().getPort());
    }

    private static String id(ErpDb db, String table, String yzjColumn, String yzjId) throws Exception {
        return db.value("select fid from " + table + " where " + yzjColumn + " = '" + yzjId + "'");
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgres"})
    void importsOrgsAndUsersOnceThenRefuses(String database) throws Exception {
        ErpDb db = ErpDb.fresh(database);
        String key = Base64.encodeBase64String(keyPair.getPrivate().getEncoded());

        // A key that is not a valid encoded RSA private key must give errorcode 1 and leave
        // t_org_org empty.
        JSONObject badKey = JSON.parseObject(OpenTenant.importYzjData4TenantMgr(importParams(db, "bm90IGEga2V5")));
        assertEquals(1, badKey.getIntValue("errorcode"), badKey.toString());
        assertEquals(0, db.count("t_org_org"));

        String answer = OpenTenant.importYzjData4TenantMgr(importParams(db, key));
        assertEquals(0, JSON.parseObject(answer).getIntValue("errorcode"), answer);

        // The root keeps a fixed id, while the department ids are assigned during the import and
        // are looked up by their directory ids.
        String root = "100000";
        String d1 = id(db, "t_org_org", "fyzjorgid", "d1");
        String d2 = id(db, "t_org_org", "fyzjorgid", "d2");
        String d3 = id(db, "t_org_org", "fyzjorgid", "d3");
        String d4 = id(db, "t_org_org", "fyzjorgid", "d4");
        // These are the rows of view 1, ordered by level. Each long number is the ancestor ids
        // joined by !, and each full name is the names joined by _; for example, d3 sits at level
        // 4 below d2, d1 and the root.
        assertEquals(Arrays.asList(
                root + "|0|1|" + root + "|示例集团",
                d1 + "|" + root + "|2|" + root + "!" + d1 + "|示例集团_研发中心",
                d4 + "|" + root + "|2|" + root + "!" + d4 + "|示例集团_华东分公司",
                d2 + "|" + d1 + "|3|" + root + "!" + d1 + "!" + d2 + "|示例集团_研发中心_平台部",
                d3 + "|" + d2 + "|4|" + root + "!" + d1 + "!" + d2 + "!" + d3 + "|示例集团_研发中心_平台部_数据组"),
            db.rows("select s.forgid, s.fparentid, s.flevel, s.flongnumber, l.ffullname from t_org_structure s "
                + "join t_org_structure_l l on l.fid = s.fid where s.fviewid = 1 order by s.flevel, s.forgid"));
        // The root has one structure row for each of the 16 views that setRootOrg creates.
        assertEquals(16, db.count("t_org_structure where forgid = 100000"));
        // The root is a control unit with pattern 1, while d4 has pattern 2 and is not one.
        assertEquals(Arrays.asList(root + "|1|1", d4 + "|2|0"),
            db.rows("select fid, forgpatternid, fiscontrolunit from t_org_org where fid in (100000, " + d4 + ") order by fid"));

        String p1 = id(db, "t_sec_user", "fopenid", "p1");
        String p2 = id(db, "t_sec_user", "fopenid", "p2");
        // Ids below 100 are the built-in users; imported users get ids above 100.
        assertEquals(Arrays.asList("1", "2", "3", "10"), db.rows("select fid from t_sec_user where fid < 100 order by fid"));
        // p2's number equals its ERP id, while p1 and p3 keep E001 and E003; p3's pinyin columns
        // hold its name as written, and only p1 has a birthday.
        assertEquals(Arrays.asList("p1|E001|zhangsan|zs|1990-05-01", "p2|" + p2 + "|lisi|ls|null", "p3|E003|Wang Wu|Wang Wu|null"),
            db.rows("select fopenid, fnumber, ffullpinyin, fsimplepinyin, cast(fbirthday as date) from t_sec_user "
                + "where fid > 100 order by fopenid"));
        // Seven rows: the four built-in users plus the three imported ones.
        assertEquals(7, db.count("t_sec_user_u"));
        // p1 has a post in d3 and a part-time post in d4 as fseq 2, both with p2 as superior; p2
        // is in charge in d1 and has no superior.
        assertEquals(Arrays.asList(p1 + "|1|" + d3 + "|0|0|" + p2 + "|工程师", p1 + "|2|" + d4 + "|1|0|" + p2 + "|顾问",
                p2 + "|1|" + d1 + "|0|1|null|总监"),
            db.rows("select p.fid, p.fseq, p.fdptid, p.fispartjob, p.fisincharge, p.fsuperiorid, l.fposition "
                + "from t_sec_userposition p join t_sec_userposition_l l on l.fentryid = p.fentryid "
                + "where p.fid in (" + p1 + ", " + p2 + ") order by p.fid, p.fseq"));
        assertEquals(d1 + "|" + p2 + "|1", db.value("select forgid, fdirectorid, fischief from t_sec_director"));
        assertEquals("administrator", db.value("select fname from t_perm_admin_l"));

        // History row counts for orgs, structures, users, posts and directors, read in one query
        // so that value returns them as a single row.
        assertEquals("5|20|7|4|1", db.value("select (select count(*) from t_org_org_h), (select count(*) from t_org_structure_h), "
            + "(select count(*) from t_sec_user_h), (select count(*) from t_sec_userposition_h), (select count(*) from t_sec_director_h)"));
        // substring(0, 19) drops any fractional seconds the driver appends, so the same text
        // matches on both databases.
        assertEquals("2999-12-31 00:00:00", db.value("select max(fenddate) from t_sec_user_h").substring(0, 19));
        assertEquals(28, db.backupTables().size());

        // The repeat call is refused yet still answers errorcode 0, so only the description tells
        // it apart; the unchanged counts show it wrote nothing.
        JSONObject again = JSON.parseObject(OpenTenant.importYzjData4TenantMgr(importParams(db, key)));
        assertEquals(0, again.getIntValue("errorcode"));
        assertTrue(again.getString("description").startsWith("已存在历史数据"), again.toString());
        assertEquals(28, db.backupTables().size());
        assertEquals(7, db.count("t_sec_user"));
        assertEquals(5, db.count("t_org_org"));
    }

    @Test
    void importKeepsTheErpIdsOfOrgsAndUsersThatExistBeforeIt() throws Exception {
        ErpDb db = ErpDb.fresh("mariadb");
        // d4 and p3, listed after other new ones, already hold the ids the counters hand out next,
        // as after an earlier import in another JVM
        long orgId = nextId(SyncOrgAction.class, "orgId");
        long userId = nextId(SyncUserAction.class, "userId");
        // These rows take the next ids the counters will hand out, so the import must reuse them
        // for d4 and p3 instead of colliding.
        db.execute("insert into t_org_org (fid, fyzjorgid) values (" + orgId + ", 'd4')");
        db.execute("insert into t_sec_user (fid, fopenid) values (" + userId + ", 'p3')");

        String answer = OpenTenant.importYzjData4TenantMgr(importParams(db, Base64.encodeBase64String(keyPair.getPrivate().getEncoded())));

        assertEquals(0, JSON.parseObject(answer).getIntValue("errorcode"), answer);
        // Each lookup must find exactly one row, and it must carry the id inserted above.
        assertEquals(orgId + "|" + userId, id(db, "t_org_org", "fyzjorgid", "d4") + "|" + id(db, "t_sec_user", "fopenid", "p3"));
    }

    /**
     * Reads a private static long counter by reflection; renaming the field makes getDeclaredField
     * throw NoSuchFieldException.
     */
    private static long nextId(Class<?> action, String counter) throws Exception {
        Field field = action.getDeclaredField(counter);
        field.setAccessible(true);
        return field.getLong(null);
    }

    @Test
    void statementsLongerThanThreeSecondsAreNotCutOff() throws Exception {
        // sleep(4) outlasts three seconds; the handler ResultSet::next returns true only if the
        // query comes back with its one row.
        assertEquals(Boolean.TRUE, ErpDataSource.getErpRs(ErpDb.fresh("mariadb").params(), "select sleep(4)", ResultSet::next));
    }

    @Test
    void importAnswersErrorOneWhenTheDirectoryRefusesTheEid() throws Exception {
        ErpDb db = ErpDb.fresh("mariadb");
        Map<String, String> params = importParams(db, Base64.encodeBase64String(keyPair.getPrivate().getEncoded()));
        // The directory server was not started with this eid, so the organization request fails.
        params.put("eid", "99999");

        JSONObject answer = JSON.parseObject(OpenTenant.importYzjData4TenantMgr(params));

        assertEquals(1, answer.getIntValue("errorcode"));
        assertEquals("获取云之家组织信息失败", answer.getString("description"));
        // The sum checks in one assertion that no org, user or org history row was written.
        assertEquals(0, db.count("t_org_org") + db.count("t_sec_user") + db.count("t_org_org_h"));
    }
}
