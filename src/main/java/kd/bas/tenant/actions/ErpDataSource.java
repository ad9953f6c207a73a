/*
 * Runs SQL against a business database by loading the JDBC driver named in a parameter map, rather
 * than through a pooled data source. execErpDBSQL first sends each KSQL statement through
 * translate, which uses TransUtil and then replaceEmptyLiterals. It then opens a connection via
 * getDBConnection, which builds its Properties with getDBProperties and turns auto-commit off, so
 * every write must end in a commit or a rollback. getErpRs opens its own connection for one query
 * and passes the ResultSet to a handler supplied by the caller. Each call opens and closes its own
 * connection, and calls share no state.
 */
package kd.bas.tenant.actions;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bas.tenant.dao.ResultSetHandler;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.TransUtil;
import kd.bos.ksql.exception.SqlTranslateException;
import kd.bos.ksql.formater.FormatOptions;
import kd.bos.util.ExceptionUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 直接利用jdbc驱动方式来连接业务库
 */
class ErpDataSource {

    /**
     * 数据库连接超时时间
     */
    private final static int TIMEOUT_DEFAULT = 3000;

    /**
     * 数据库类型 oracle、sql server等
     */
    private final static String PARAM_KS_TYPE = "kstype";

    /**
     * 数据库连接路径
     */
    private final static String PARAM_URL = "dburl";

    /**
     * 数据库驱动
     */
    private final static String PARAM_DRIVER = "dbdriver";

    /**
     * 数据库实例名
     */
    private final static String PARAM_INSTANCE = "instance";

    /**
     * 数据库登录用户名
     */
    private final static String PARAM_USERNAME = "user";

    /**
     * 数据库登录密码
     */
    private final static String PARAM_PSD = "psd";

    private final static Logger LOGGER = Logger.getLogger(ErpDataSource.class);

    /**
     * 一个完整的字符串常量，其中的 '' 是转义的单引号
     */
    private final static Pattern STRING_LITERAL = Pattern.compile("'(?:[^']|'')*'");

    /**
     * 执行SQL
     */
    public static void execErpDBSQL(Map<String, String> pm, List<String> sqlList) throws Exception {
        // Delegates with logErrorDetails set to true, so a failure logs the full stack trace as
        // well as the SQL.
        execErpDBSQL(pm, sqlList, true);
    }

    /**
     * 执行SQL
     */
    public static void execErpDBSQL(final Map<String, String> pm, List<String> sqlList,
        final boolean logErrorDetails) throws Exception {
        // kstype must hold an integer. A missing or non-numeric value throws NumberFormatException
        // before any connection is opened.
        int type = Integer.parseInt(pm.get(PARAM_KS_TYPE));
        final boolean isGauss = (type == 12 || type == 13);
        // Translation runs before connecting, and a statement that fails to translate is sent
        // unchanged (see translate).
        sqlList = translate(sqlList, type);
        try (Connection conn = getDBConnection(pm)) {
            try (Statement stmt = conn.createStatement()) {
                // gauss逐条执行，其余数据库批量执行
                if (isGauss) {
                    for (String sql : sqlList) {
                        stmt.executeUpdate(sql);
                    }
                } else {
                    for (String sql : sqlList) {
                        stmt.addBatch(sql);
                    }
                    stmt.executeBatch();
                }
                // Required because getDBConnection turns auto-commit off; without it the
                // connection would close with the work uncommitted.
                conn.commit();
            } catch (Exception e) {
                if (logErrorDetails) {
                    LOGGER.error(ExceptionUtils.getExceptionStackTraceMessage(e));
                }
                // The SQL is logged at info level whatever logErrorDetails says, and it is the
                // translated list, not the caller's input.
                LOGGER.info(
                    ResManager.loadKDString("当前执行SQL：", "ErpDataSource_0", "bas-tenant") + String
                    .join("\r\n", sqlList));
                // Undoes every statement already run, whether batched or single, before the same
                // exception is rethrown; failures while connecting are not caught here.
                conn.rollback();
                throw e;
            }
        }
    }

    /**
     * 从业务库中获取数据
     *
     * @return null代表出错，外部对null作特出处理
     */
    public static <T> T getErpRs(Map<String, String> pm, String sSQL, ResultSetHandler<T> rsHandler)
        throws Exception {
        try (Connection conn = getDBConnection(pm)) {
            try (PreparedStatement stmt = conn.prepareStatement(sSQL)) {
                try (ResultSet rs = stmt.executeQuery()) {
                    return rsHandler.handle(rs);
                }
            } catch (SQLException exc) {
                // A SQLException from preparing, running or handling the query is logged with its
                // SQL and turned into a null result; other exception types from the handler
                // propagate.
                LOGGER.error(exc.getMessage() + ResManager
                    .loadKDString("\r\n当前执行SQL：", "ErpDataSource_1", "bas-tenant") + sSQL);
                conn.rollback();
                return null;
            }
        }
    }

    /**
     * 获取业务库DB连接
     */
    public static Connection getDBConnection(Map<String, String> pm) throws Exception {
        Properties prop = getDBProperties(pm);
        prop.setProperty("connectTimeout", String.valueOf(TIMEOUT_DEFAULT));
        // 读取不限时（0），备份整表等耗时语句不会被中断
        prop.setProperty("socketTimeout", "0");
        prop.setProperty("initialTimeout", String.valueOf(TIMEOUT_DEFAULT));
        // The driver class is loaded by name from dbdriver and instantiated directly, and connect
        // is called on it rather than through DriverManager.
        Driver driver = (Driver) Class.forName(prop.getProperty("driverClassName")).newInstance();
        String url = prop.getProperty("url");
        Connection connection = driver.connect(url, prop);
        // Callers depend on this: execErpDBSQL commits or rolls back explicitly.
        connection.setAutoCommit(false);
        return connection;
    }

    public static Properties getDBProperties(Map<String, String> pm) {
        int type = Integer.parseInt(pm.get(PARAM_KS_TYPE));
        String instance = pm.get(PARAM_INSTANCE);
        Properties prop = new Properties();
        prop.setProperty("driverClassName", pm.get(PARAM_DRIVER));
        prop.setProperty("url", pm.get(PARAM_URL));
        prop.setProperty("user", pm.get(PARAM_USERNAME));
        prop.setProperty("password", pm.get(PARAM_PSD));
        // database is set only when instance is non-empty and the type is not 2; for type 2 the
        // instance value is ignored.
        if (StringUtils.isNotEmpty(instance) && 2 != type) {
            prop.setProperty("database", instance);
        }
        return prop;
    }

    private static List<String> translate(List<String> kSql, int dbType) {
        List<String> sqlList = new ArrayList<>();
        for (String sql : kSql) {
            try {
                String tranSql = TransUtil.translate(sql, dbType, new FormatOptions());
                // 空字符串替换为单个空格（字符串中转义的单引号不变）
                tranSql = replaceEmptyLiterals(tranSql);
                sqlList.add(tranSql);
            } catch (SqlTranslateException e) {
                LOGGER.error(
                    ResManager.loadKDString("转换KSQL失败: ", "ErpDataSource_2", "bas-tenant")
                        + ExceptionUtils.getExceptionStackTraceMessage(e));
                LOGGER.error(String.format(ResManager
                    .loadKDString("转换类型：%1$s，转换前SQL：%2$s", "ErpDataSource_3", "bas-tenant"),
                    dbType, sql));
                sqlList.add(sql);
            }
        }
        return sqlList;
    }

    private static String replaceEmptyLiterals(String sql) {
        Matcher matcher = STRING_LITERAL.matcher(sql);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Example: in select 'a''b', '', '''' from t, the literals 'a''b' and '''' stay as
            // they are and only the bare '' becomes ' '. quoteReplacement stops a $ or \ inside a
            // literal from being read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement("''".equals(matcher.group()) ? "' '" : matcher.group()));
        }
        return matcher.appendTail(result).toString();
    }
}
