/*
 * Calls each setup entry point with the database settings plus the console's keys, then checks the
 * answer's errorcode and the rows left behind. A fresh database before each test keeps the cases
 * independent. Root org creation, system parameters, the super admin, the message channel and the
 * enabled languages each get a success case and a failure or repeat case.
 */
package kd.bas.tenant.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bas.tenant.ErpDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1-5, called as the console calls them, against the MariaDB stand-in.
 */
class OpenTenantSetupTest {
    /**
     * The fourteen duty flags of the root org, all expected to be 1.
     */
    private static final String ROOT_DUTIES = "fisadministrative,fispurchase,fissale,fisproduce,fisinventory,fisqc,"
        + "fissettlement,fisbankroll,fisasset,fisaccounting,fishr,fisscc,fisbudget,fiscontrolunit";
    private ErpDb db;

    @BeforeEach
    void freshDatabase() throws Exception {
        db = ErpDb.fresh("mariadb");
    }

    /**
     * Reads errorcode from the JSON answer; these tests treat 0 as success.
     */
    private static int errorCode(String answer) {
        return JSON.parseObject(answer).getIntValue("errorcode");
    }

    @Test
    void setRootOrgCreatesViewsRootAndStructures() throws Exception {
        String answer = OpenTenant.setRootOrg(db.params("name", "示例集团", "number", "JT01"));

        assertEquals(0, errorCode(answer), answer);
        assertEquals(16, db.count("t_org_viewschema"));
        assertEquals("101", db.value("select ftreetypeid from t_org_viewschema where fid = 1"));
        assertEquals("JT01|示例集团", db.value("select o.fnumber, l.fname from t_org_org o join t_org_org_l l on l.fid = o.fid"));
        // nCopies builds the expected text 1|1|...|1 with one 1 for each duty flag.
        assertEquals(String.join("|", Collections.nCopies(14, "1")), db.value("select " + ROOT_DUTIES + " from t_org_org"));
        // Aggregates over the root's 16 structure rows: max parent id 0 means every row is a top
        // row, and the min columns show the level, long number, control flag and full name.
        assertEquals(Collections.singletonList("16|0|1|JT01|1|示例集团"), db.rows("select count(*), max(s.fparentid), "
            + "min(s.flevel), min(s.flongnumber), min(s.fisctrlunit), min(l.ffullname) "
            + "from t_org_structure s join t_org_structure_l l on l.fid = s.fid where s.forgid = 100000"));
    }

    @Test
    void setRootOrgWithoutNameOrWhenItsSqlFailsCreatesNoOrg() throws Exception {
        // A blank name is refused with errorcode 1 and no org row.
        String answer = OpenTenant.setRootOrg(db.params("name", " "));

        assertEquals(1, errorCode(answer), answer);
        assertEquals(0, db.count("t_org_org"));

        // With a 256-character name the SQL fails; errorcode 1 and an empty t_org_org show that no
        // partial root remains.
        String tooLong = OpenTenant.setRootOrg(db.params("name", String.join("", Collections.nCopies(256, "名"))));

        assertEquals(1, errorCode(tooLong), tooLong);
        assertEquals(0, db.count("t_org_org"));
    }

    @Test
    void setRootOrgOnExistingRootOnlyResetsItsFlags() throws Exception {
        OpenTenant.setRootOrg(db.params("name", "示例集团"));
        // Clears both flags so the second call can be seen resetting them.
        db.execute("update t_org_structure set fisctrlunit = '0', fisstatsum = '0'");

        // The first call gave no number and left 100000 as the root's number; this call's name and
        // number are not applied to the existing root.
        String answer = OpenTenant.setRootOrg(db.params("name", "另一个集团", "number", "X"));

        assertEquals(0, errorCode(answer), answer);
        assertEquals("100000|示例集团", db.value("select o.fnumber, l.fname from t_org_org o join t_org_org_l l on l.fid = o.fid"));
        // Both flags are back to 1 on all 16 rows, and no rows were added.
        assertEquals("1|1|16", db.value("select min(fisctrlunit), min(fisstatsum), count(*) from t_org_structure"));
    }

    @Test
    void setSysParamsSetsTimeZoneAndEnablesLanguages() throws Exception {
        // Languages are passed as one semicolon-separated string.
        String answer = OpenTenant.setSysParams(db.params("timezone", "Asia/Shanghai", "languagelist", "zh_CN;en_US"));

        assertEquals(0, errorCode(answer), answer);
        // Asia/Shanghai is stored as time zone id 1, in a single row with fid 1.
        assertEquals("1|1", db.value("select fid, ftimezoneid from t_int_systimezone"));
        // zh_TW was not listed and stays disabled.
        assertEquals(Arrays.asList("en_US|1", "zh_CN|1", "zh_TW|0"), db.rows("select fnumber, fenable from t_int_language order by fnumber"));

        // A second call updates the same row rather than adding one; Asia/Tokyo becomes id 2.
        OpenTenant.setSysParams(db.params("timezone", "Asia/Tokyo"));
        assertEquals("1|2", db.value("select fid, ftimezoneid from t_int_systimezone"));
    }

    @Test
    void setSysParamsWithUnknownTimeZoneWritesNoTimeZone() throws Exception {
        // An unknown zone still answers 0: no zone row is written, yet the languages are enabled.
        String answer = OpenTenant.setSysParams(db.params("timezone", "Mars/Olympus", "languagelist", "en_US"));

        assertEquals(0, errorCode(answer), answer);
        assertEquals(0, db.count("t_int_systimezone"));
        assertEquals("1", db.value("select fenable from t_int_language where fnumber = 'en_US'"));
    }

    @Test
    void setSuperAdminCreatesBuiltInUsersAndAdminPermission() throws Exception {
        String answer = OpenTenant.setSuperAdmin(db.params("phone", "13800000000", "email", "admin@example.com"));

        assertEquals(0, errorCode(answer), answer);
        // Users 1 and 10 get the phone and email, while users 2 and 3 hold a single space in both.
        assertEquals(Arrays.asList("1|13800000000|admin@example.com", "2| | ", "3| | ", "10|13800000000|admin@example.com"),
            db.rows("select fid, fphone, femail from t_sec_user order by fid"));
        // All four users get a password effective date and the same strategy id.
        assertEquals("4|4|338333884850648064", db.value("select count(*), count(fpsweffectivedate), min(fpswstrategyid) from t_sec_user_u"));
        // The admin permission goes to user 1 with type 10 and covers the root org 100000.
        assertEquals("1|10", db.value("select fuserid, ftype from t_perm_admin"));
        assertEquals("administrator", db.value("select fname from t_perm_admin_l where fid = 1"));
        assertEquals("100000", db.value("select fbizorgid from t_perm_adminbizentry where fid = 1"));
    }

    @Test
    void setSuperAdminOnExistingAdminUpdatesContactAndPasswordDates() throws Exception {
        // The first call creates the users; avatars are then blanked, and user 2's password date
        // and strategy are cleared, to show what a repeat restores.
        OpenTenant.setSuperAdmin(db.params("phone", "1", "email", "a@example.com"));
        db.execute("update t_sec_user set favatar = ' '");
        db.execute("update t_sec_user_u set fpsweffectivedate = null, fpswstrategyid = 0 where fid = 2");

        // The apostrophe in the email shows that the value is quoted correctly on its way into the
        // SQL.
        String answer = OpenTenant.setSuperAdmin(db.params("phone", "13900000000", "email", "o'neil@example.com"));

        assertEquals(0, errorCode(answer), answer);
        // Users 1 and 10 take the new contact details; only user 1 gets its avatar back, and the
        // others keep the blank.
        assertEquals(Arrays.asList("1|13900000000|o'neil@example.com|/icons/pc/other/superAdministrators_38_38.png",
            "2| | | ", "3| | | ", "10|13900000000|o'neil@example.com| "), db.rows("select fid, fphone, femail, favatar from t_sec_user order by fid"));
        assertEquals("1|338333884850648064", db.value("select count(fpsweffectivedate), fpswstrategyid from t_sec_user_u where fid = 2"));
    }

    @Test
    void setMsgChannelReplacesChannelAndEntries() throws Exception {
        // The first call stores a channel with fid 7 and a zh_CN entry, which the second call must
        // replace.
        JSONObject channel = JSON.parseObject("{\"fid\":7,\"fnumber\":\"mail\",\"fname\":\"邮件\",\"fenable\":\"1\",\"fcreatedate\":\"x\"}");
        OpenTenant.setMsgChannel(db.params("t_msg_channel", channel.toJSONString(), "t_msg_channel_l",
            "[{\"flocaleid\":\"zh_CN\",\"fname\":\"旧\",\"fdescription\":\"旧\"}]"));
        channel.put("fname", "Mail");

        String answer = OpenTenant.setMsgChannel(db.params("t_msg_channel", channel.toJSONString(), "t_msg_channel_l",
            "[{\"fid\":7,\"fpkid\":9,\"flocaleid\":\"zh_CN\",\"fname\":\"邮件\",\"fdescription\":\"邮件渠道\"},"
                + "{\"flocaleid\":\"en_US\",\"fname\":\"Mail\",\"fdescription\":\"Mail channel\"}]"));

        assertEquals(0, errorCode(answer), answer);
        // Exactly one channel row with fcreatedate set remains; it has the new name, and its fid
        // is 100000 rather than the 7 passed in.
        assertEquals("100000|mail|Mail|1", db.value("select fid, fnumber, fname, fenable from t_msg_channel where fcreatedate is not null"));
        // Entries get fpkid 100000 and 100001 in order, whatever fid and fpkid were given, and the
        // first call's entry is gone.
        assertEquals(Arrays.asList("100000|100000|zh_CN|邮件渠道", "100001|100000|en_US|Mail channel"),
            db.rows("select fpkid, fid, flocaleid, fdescription from t_msg_channel_l order by fpkid"));
    }

    @Test
    void setMsgChannelWithEmptyChannelAnswersErrorSix() throws Exception {
        // An empty channel object is refused with code 6 and no channel row.
        String answer = OpenTenant.setMsgChannel(db.params("t_msg_channel", "{}", "t_msg_channel_l", "[]"));

        assertEquals(6, errorCode(answer), answer);
        assertEquals(0, db.count("t_msg_channel"));
    }

    @Test
    void initLanguageReplacesEnabledLanguagesOncePerId() throws Exception {
        // A row whose id is not in the new list, to show the whole table is replaced.
        db.execute("insert into t_int_enabledlanguage (fid, fnumber) values (9, 'old')");

        // The list repeats ID 2; only its first entry is kept, so English keeps ISDEFAULT 0.
        String answer = OpenTenant.initLanguage(db.params("languageList", "["
            + "{\"ID\":1,\"NUMBER\":\"zh_CN\",\"NAME\":\"简体中文\",\"DESCRIPTION\":\"中文\",\"ISDEFAULT\":\"1\"},"
            + "{\"ID\":2,\"NUMBER\":\"en_US\",\"NAME\":\"English\",\"DESCRIPTION\":\"English\",\"ISDEFAULT\":\"0\"},"
            + "{\"ID\":2,\"NUMBER\":\"en_US\",\"NAME\":\"English again\",\"DESCRIPTION\":\"twice\",\"ISDEFAULT\":\"1\"}]"));

        assertEquals(0, errorCode(answer), answer);
        // fmasterid equals fid for each language.
        assertEquals(Arrays.asList("1|1|zh_CN|1|简体中文", "2|2|en_US|0|English"),
            db.rows("select fid, fmasterid, fnumber, fisdefault, fname from t_int_enabledlanguage order by fid"));
    }

    @Test
    void initLanguageWithEmptyListAnswersErrorOne() throws Exception {
        String answer = OpenTenant.initLanguage(db.params("languageList", "[]"));

        assertEquals(1, errorCode(answer), answer);
        assertTrue(answer.contains("数据不能为空"), answer);
    }
}
