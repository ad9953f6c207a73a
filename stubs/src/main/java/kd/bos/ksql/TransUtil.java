// Stand-in for the platform's kd.bos.ksql.TransUtil: translates the statements this plug-in writes
// into MySQL (dialect 6) and PostgreSQL (dialect 5).
package kd.bos.ksql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.ksql.exception.SqlTranslateException;
import kd.bos.ksql.formater.FormatOptions;

public class TransUtil {
    private static final int MYSQL = 6;
    private static final int POSTGRESQL = 5;
    private static final String NATIVE = "/*dialect*/";
    private static final Pattern TIMESTAMP = Pattern.compile("\\{ts\\s*'([^']*)'\\s*}", Pattern.CASE_INSENSITIVE);
    private static final Pattern ISNULL = Pattern.compile("\\bISNULL\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern CURDATE = Pattern.compile("\\bCURDATE\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final String[] STATEMENT_WORDS = {"UPDATE", "INSERT", "DELETE"};

    /**
     * options is not read in this stub; only dialects 5 and 6 are translated.
     */
    public static String translate(String sql, int dbType, FormatOptions options) throws SqlTranslateException {
        if (sql.trim().startsWith(NATIVE)) {
            return sql;
        }
        if (dbType != MYSQL && dbType != POSTGRESQL) {
            throw new SqlTranslateException("No translation into dialect " + dbType);
        }
        String result = sql.trim();
        if (result.endsWith(";")) {
            result = result.substring(0, result.length() - 1).trim();
        }
        result = TIMESTAMP.matcher(result).replaceAll("TIMESTAMP '$1'");
        StringBuilder out = new StringBuilder();
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i <= result.length(); i++) {
            if (i == result.length() || result.charAt(i) == '\'') {
                String part = result.substring(start, i);
                out.append(quoted ? part : translateWords(part, dbType));
                if (i < result.length()) {
                    out.append('\'');
                }
                quoted = !quoted;
                start = i + 1;
            }
        }
        result = out.toString();
        if (dbType == POSTGRESQL) {
            List<String> statements = split(result);
            if (statements.size() > 1) {
                result = "DO $$ BEGIN " + String.join("; ", statements) + "; END $$";
            }
        }
        return result;
    }

    private static String translateWords(String part, int dbType) {
        if (dbType == MYSQL) {
            return ISNULL.matcher(part).replaceAll("IFNULL(");
        }
        part = CURDATE.matcher(part).replaceAll("CURRENT_DATE");
        return ISNULL.matcher(part).replaceAll("COALESCE(");
    }

    /**
     * Splits a script of statements written one after another without semicolons where a new
     * top-level UPDATE, INSERT or DELETE starts, outside quotes and brackets.
     */
    private static List<String> split(String script) {
        List<String> statements = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && i > start && !isWordChar(script.charAt(i - 1))
                && startsStatement(script, i)
                && !script.substring(start, i).trim().isEmpty()) {
                statements.add(script.substring(start, i).trim());
                start = i;
            }
        }
        statements.add(script.substring(start).trim());
        return statements;
    }

    private static boolean startsStatement(String script, int at) {
        for (String word : STATEMENT_WORDS) {
            int end = at + word.length();
            if (script.regionMatches(true, at, word, 0, word.length())
                && (end == script.length() || !isWordChar(script.charAt(end)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
