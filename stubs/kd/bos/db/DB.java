// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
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

/**
 * The platform's data access: SQL with its values as parameters, handed on to an H2 database in memory
 * (system property {@code kd.db.url} to point it elsewhere). Column names come back in lower case.
 */
public class DB {
	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:taxc;DB_CLOSE_DELAY=-1"));
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	public static int execute(String sql, Object... params) {
		try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static List<Map<String, Object>> query(String sql, Object... params) {
		try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
			List<Map<String, Object>> rows = new ArrayList<>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
