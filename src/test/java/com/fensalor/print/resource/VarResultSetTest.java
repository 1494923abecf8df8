/*
 * Fills an in-memory H2 table that has one column per SQL type, with one full row and one all-null
 * row. It copies the query result into a varResultSet, closes the connection, and then checks the
 * copy and a var_.copyObject copy of it. All reads happen after the connection is closed, so
 * varResultSet must hold every row itself.
 */
package com.fensalor.print.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Date;
import org.junit.jupiter.api.Test;

class VarResultSetTest {
    @Test
    void copiesAResultSetWithItsNullsAndPersistsIt() throws Exception {
        varResultSet rs;
        // This in-memory database exists only while this connection is open.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:vrs")) {
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE t (id INTEGER, name VARCHAR(20), amount DOUBLE PRECISION, born DATE,"
                    + " small SMALLINT, tiny TINYINT, ratio REAL, data BINARY(2), code CHAR(2), seen TIMESTAMP, clock TIME)");
            }
            try (PreparedStatement p = c.prepareStatement("INSERT INTO t VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                Object[][] rows = {{1, "one", 1.5, java.sql.Date.valueOf("2024-02-03"), (short) 2, (byte) 3, 0.5f, new byte[] {1, 2}, "ab",
                    java.sql.Timestamp.valueOf("2024-02-03 04:05:06"), java.sql.Time.valueOf("07:08:09")},
                    {null, null, null, null, null, null, null, null, null, null, null}};
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) p.setObject(i + 1, row[i]);
                    p.executeUpdate();
                }
            }
            try (Statement s = c.createStatement()) {
                // NULLS LAST puts the filled row at index 0 and the all-null row at index 1.
                rs = new varResultSet(s.executeQuery("SELECT * FROM t ORDER BY id NULLS LAST"));
            }
        }
        assertEquals(11, rs.getColumnCount());
        assertEquals(2, rs.getRowCount());
        int[] types = new int[11];
        for (int i = 0; i < 11; i++) types[i] = rs.getColumnType(i);
        // These are varResultSet's type codes in column order, read by a 0-based index. CHAR and
        // VARCHAR share 9, and DATE, TIMESTAMP and TIME share 10, all of which read back as
        // java.util.Date.
        assertArrayEquals(new int[] {5, 9, 8, 10, 4, 2, 7, 130, 9, 10, 10}, types);
        // The same checks run on the result set as read and on its copy.
        for (varResultSet r : new varResultSet[] {rs, (varResultSet) var_.copyObject(rs)}) {
            // getValue takes either a 0-based column index or the column name in upper case, as H2
            // reports it.
            assertEquals(1, r.getValue(0, "ID"));
            assertEquals("one", r.getValue(0, 1));
            assertEquals(1.5, r.getValue(0, "AMOUNT"));
            assertEquals(java.sql.Date.valueOf("2024-02-03").getTime(), ((Date) r.getValue(0, "BORN")).getTime());
            assertEquals((short) 2, r.getValue(0, "SMALL"));
            assertEquals((byte) 3, r.getValue(0, "TINY"));
            assertEquals(0.5f, r.getValue(0, "RATIO"));
            assertArrayEquals(new byte[] {1, 2}, (byte[]) r.getValue(0, "DATA"));
            assertEquals("ab", r.getValue(0, "CODE"));
            assertEquals(java.sql.Timestamp.valueOf("2024-02-03 04:05:06").getTime(), ((Date) r.getValue(0, "SEEN")).getTime());
            assertEquals(java.sql.Time.valueOf("07:08:09").getTime(), ((Date) r.getValue(0, "CLOCK")).getTime());
            for (int i = 0; i < 11; i++) assertNull(r.getValue(1, i), "column " + i);
            assertEquals("NAME", r.getColumnLabel(1));
            // An unknown name gives -1 instead of an exception.
            assertEquals(-1, r.findColumn("NOPE"));
        }
    }
}
