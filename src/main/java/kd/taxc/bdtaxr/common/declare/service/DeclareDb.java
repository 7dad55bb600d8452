/*
 * Gives the declare services a single gate to the platform's DB API: execute and query first make
 * sure the script in declare_schema.sql has run, then pass the statement on. readResource loads a
 * classpath resource as UTF-8 text and also serves the template data. queryMap turns a two-column
 * result into a map.
 */
package kd.taxc.bdtaxr.common.declare.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

/** The reports' store, reached through the platform's database API; its schema is created on first use. */
public class DeclareDb {
	/**
	 * Set only after every schema statement has run; a failure leaves it false, so the next call
	 * runs the whole script again.
	 */
	private static boolean ready;

	public static String readResource(String name) {
		try (InputStream in = DeclareDb.class.getResourceAsStream(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls run the script once. The script is split at
	 * every ';', and blank pieces, such as the text after the last ';', are skipped.
	 */
	private static synchronized void ready() {
		if (!ready) {
			for (String statement : readResource("/declare_schema.sql").split(";")) {
				if (!statement.trim().isEmpty()) {
					DB.execute(statement);
				}
			}
			ready = true;
		}
	}

	public static int execute(String sql, Object... params) {
		ready();
		return DB.execute(sql, params);
	}

	public static List<Map<String, Object>> query(String sql, Object... params) {
		ready();
		return DB.query(sql, params);
	}

	/** The rows of a query of two text columns, the first as key. */
	public static Map<String, String> queryMap(String sql, Object... params) {
		Map<String, String> result = new HashMap<>();
		for (Map<String, Object> row : query(sql, params)) {
			// The columns are taken in the iteration order of the row map's values; for a
			// duplicate key, the later row wins.
			Object[] columns = row.values().toArray();
			result.put((String) columns[0], (String) columns[1]);
		}
		return result;
	}
}
