/*
 * Builds SQL text for insert, replace, update and delete statements, with double-quoted
 * identifiers and ? placeholders, and leaves the values for the caller to bind. The build methods
 * compose the static append helpers. Each helper writes into the caller's StringBuilder and
 * returns it for chaining. Identifiers are quoted exactly as given.
 */
package app.download.helper;

/**
 * 轻量级 SQL 字符串拼装工具。
 */
public class SqlStatementBuilder {

    /**
     * insertHead supplies the verb and its trailing space. For example, "INSERT INTO " with table
     * t and columns a,b gives INSERT INTO "t" ("a","b") VALUES (?,?).
     */
    public static String buildInsert(String insertHead, String tableName, String[] allColumns) {
        final StringBuilder sb = new StringBuilder(insertHead);
        appendQuoted(sb, tableName);
        sb.append(" (");
        appendQuotedList(sb, allColumns);
        sb.append(") VALUES (");
        appendPlaceholders(sb, allColumns.length);
        sb.append(')');
        return sb.toString();
    }

    /**
     * 构建参数化的 INSERT OR REPLACE 语句。
     *
     * @param tableName    目标表
     * @param allColumns   参与插入或替换的列
     * @param dummyValues  占位使用，不参与实际值拼装
     */
    public static String buildInsertOrReplace(String tableName, String[] allColumns, String[] dummyValues) {
        // Only allColumns.length decides how many placeholders follow VALUES.
        final String table = "\"" + tableName + "\"";
        final StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO ");
        sb.append(table);
        sb.append(" (");
        appendQuotedList(sb, allColumns);
        sb.append(") VALUES (");
        appendPlaceholders(sb, allColumns.length);
        sb.append(')');
        return sb.toString();
    }

    public static String buildDelete(String tableName, String[] whereColumns) {
        final String table = "\"" + tableName + "\"";
        final StringBuilder sb = new StringBuilder("DELETE FROM ");
        sb.append(table);
        // With null or empty whereColumns the statement has no WHERE clause, so it applies to
        // every row.
        if (whereColumns != null && whereColumns.length > 0) {
            sb.append(" WHERE ");
            // Each where column is prefixed with the quoted table name, and the columns are joined
            // with AND, as in "t"."id"=? AND "t"."name"=?.
            appendEqualsPlaceholders(sb, table, whereColumns);
        }
        return sb.toString();
    }

    public static String buildUpdate(String tableName, String[] setColumns, String[] whereColumns) {
        final String table = "\"" + tableName + "\"";
        final StringBuilder sb = new StringBuilder("UPDATE ");
        sb.append(table);
        sb.append(" SET ");
        // setColumns must not be null. An empty array leaves nothing after SET.
        appendAssignments(sb, setColumns);
        if (whereColumns != null && whereColumns.length > 0) {
            sb.append(" WHERE ");
            appendEqualsPlaceholders(sb, table, whereColumns);
        }
        return sb.toString();
    }

    public static StringBuilder appendQuoted(StringBuilder sb, String identifier) {
        sb.append('"');
        sb.append(identifier);
        sb.append('"');
        return sb;
    }

    public static StringBuilder appendPlaceholders(StringBuilder sb, int count) {
        for (int index = 0; index < count; index++) {
            // Every placeholder except the last gets a trailing comma: count 3 gives ?,?,? and a
            // count of 0 or less appends nothing.
            if (index < count - 1) {
                sb.append("?,");
            } else {
                sb.append('?');
            }
        }
        return sb;
    }

    /**
     * table is appended unchanged, so callers pass it already quoted, as buildDelete and
     * buildUpdate do.
     */
    public static StringBuilder appendQualifiedColumn(StringBuilder sb, String table, String column) {
        sb.append(table);
        sb.append(".\"");
        sb.append(column);
        sb.append('"');
        return sb;
    }

    /**
     * Produces "a"=?,"b"=? for columns a,b.
     */
    public static StringBuilder appendAssignments(StringBuilder sb, String[] columns) {
        for (int index = 0; index < columns.length; index++) {
            appendQuoted(sb, columns[index]).append("=?");
            if (index < columns.length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

    public static StringBuilder appendEqualsPlaceholders(StringBuilder sb, String table, String[] columns) {
        for (int index = 0; index < columns.length; index++) {
            appendQualifiedColumn(sb, table, columns[index]).append("=?");
            if (index < columns.length - 1) {
                sb.append(" AND ");
            }
        }
        return sb;
    }

    /**
     * Quotes each column and joins them with commas and no spaces. An empty array appends nothing,
     * and a null array throws.
     */
    public static StringBuilder appendQuotedList(StringBuilder sb, String[] columns) {
        final int length = columns.length;
        for (int index = 0; index < length; index++) {
            sb.append('"');
            sb.append(columns[index]);
            sb.append('"');
            if (index < length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }
}
