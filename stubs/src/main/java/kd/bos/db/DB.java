package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;

/**
 * Stand-in for the platform's database access: one H2 database in memory for the whole run, created
 * from schema.sql on the class path. Column labels are given in lower case; the platform's "top n,m" is
 * adapted for H2.
 */
public class DB {
	private static final Pattern TOP = Pattern.compile("(?i)^(\\s*select\\s+)top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+");
	private static Connection connection;

	public static synchronized Connection connection() {
		if (connection == null) {
			try {
				connection = DriverManager.getConnection(
						"jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/schema.sql'");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		return connection;
	}

	public static List<Map<String, Object>> query(String sql, Object... params) {
		return read(sql, params, new ArrayList<>());
	}

	/** The rows of a query; the column labels (lower case) are added to labels. */
	private static List<Map<String, Object>> read(String sql, Object[] params, List<String> labels) {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				labels.add(meta.getColumnLabel(i).toLowerCase());
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(labels.get(i - 1), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** A query as a data set (the route reaches the same database; a trailing ';' is dropped). */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
		List<String> labels = new ArrayList<>();
		return new DataSet(read(sql.trim().replaceAll(";$", ""), params, labels), labels);
	}

	/** Runs a statement on the route's database (the one database); true when it changed rows. */
	public static boolean execute(DBRoute route, String sql, Object[] params) {
		return update(sql.trim().replaceAll(";$", ""), params) > 0;
	}

	/** Runs an insert, update, delete or DDL statement and returns the count of rows changed. */
	public static int update(String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The platform's "select top n,m ..." (n rows after the first m) as H2 reads it. */
	private static String adapt(String sql) {
		Matcher top = TOP.matcher(sql);
		return top.find() ? top.group(1) + sql.substring(top.end()) + " offset " + top.group(3) + " rows fetch next "
				+ top.group(2) + " rows only" : sql;
	}

	public static long genGlobalLongId() {
		return ((Number) query("select next value for seq_global").get(0).values().iterator().next()).longValue();
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = connection().prepareStatement(adapt(sql));
		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			if (param instanceof java.util.Date && !(param instanceof java.sql.Timestamp)) {
				param = new java.sql.Timestamp(((java.util.Date) param).getTime());
			} else if (param instanceof Map) {
				param = param.toString();
			}
			ps.setObject(i + 1, param);
		}
		return ps;
	}
}
