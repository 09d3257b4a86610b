/*
 * Tests for DataFrame, a table of string cells with column names and optional row names. The first
 * test builds a table, reads it by index and by name, checks column types and derived columns,
 * chains setters and removers, and checks that a hard clone is independent and that text and file
 * output match. The second test checks that inputs of the wrong length and unknown names leave the
 * table as it was.
 */
package gartero.dataframe;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies into an ArrayList, because the list from Arrays.asList has a fixed size.
	 */
	static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	/**
	 * Two numeric columns and one text column, with no row names set.
	 */
	DataFrame table() {
		DataFrame df = new DataFrame();
		df.addCol(list("1", "4", "9"), "count");
		df.addCol(list("2", "8", "-3"), "total");
		df.addCol(list("a", "b", "c"), "kind");
		return df;
	}

	@Test
	public void buildReadWriteAndTransformATable() throws Exception {
		DataFrame df = table();
		df.setRowNames(list("r1", "r2", "r3"));
		// The count column now reads 1, 4, 9, 16.
		df.addRow(list("16", "1", "d"), "r4");
		assertEquals(4, df.rowNums());
		assertEquals(3, df.colNums());
		assertEquals("8", df.getValueAt(1, 1));
		assertEquals("d", df.getValueAt("r4", "kind"));
		assertEquals(list("4", "8", "b"), df.getRowAt("r2"));
		assertEquals(list("2", "8", "-3", "1"), df.getColAt("total"));

		// total holds only numbers and reports Value; kind holds letters and reports Factor.
		assertEquals(DataFrame.VarType.Value, df.getColTypeAt("total"));
		assertEquals(DataFrame.VarType.Factor, df.getColTypeAt(2));
		// The division is done cell by cell and returned as double strings: 1/2 = 0.5, 4/8 = 0.5,
		// 9/-3 = -3.0, 16/1 = 16.0.
		assertEquals(list("0.5", "0.5", "-3.0", "16.0"), df.getColDivide("count", "total"));
		assertEquals(list("0.5", "2.0", "4.5", "8.0"), df.getColDivide("count", 2));
		// The cell 9 gives 1.0, which matches log base 10 of the cell plus one.
		assertEquals(1.0, Double.parseDouble(df.getColLog1("count", 10).get(2)), 1e-12);
		// a negative cell is logged as zero
		assertEquals("0.0", df.getColLog1("total", 10).get(2));

		// Each setter returns the frame, so the calls chain. setRowAt fills row r3, and then the
		// new kind column overwrites its c with y.
		df.setValueAt("r1", "count", "0").setRowAt(2, list("9", "3", "c")).setColAt("kind", list("w", "x", "y", "z"));
		assertEquals(list("0", "4", "9", "16"), df.getColAt(0));
		assertEquals(list("9", "3", "y"), df.getRowAt(2));
		// The clone is changed only after it is made, so df must still read "0".
		DataFrame clone = df.getAHardClone();
		clone.setValueAt(0, 0, "changed");
		assertEquals("0", df.getValueAt(0, 0));
		// the clone's names are its own
		clone.removeRow("r4").removeCol("kind");
		assertEquals(Arrays.asList("count", "total", "kind"), df.getColNames());
		assertEquals(4, df.getRowNames().size());

		df.removeRow("r4").removeCol("kind");
		// Output starts with a tab for the row-name column, and every cell is followed by a tab.
		assertEquals("\tcount\ttotal\t\nr1\t0\t2\t\nr2\t4\t8\t\nr3\t9\t3\t\n", df.toString());
		File out = tmp.newFile("df.tsv");
		df.toFile(out);
		assertEquals(df.toString(), new String(Files.readAllBytes(out.toPath()), "UTF-8"));
		// without row names toString writes no header, so toFile writes its own
		DataFrame plain = table();
		plain.toFile(out);
		assertEquals("count\ttotal\tkind\n" + plain, new String(Files.readAllBytes(out.toPath()), "UTF-8"));

		// a row removed by index takes its name along
		df.removeRow(0);
		// After the first row is removed, r2 is row 0 and can still be found by name.
		assertEquals(list("4", "8"), df.getRowAt("r2"));
	}

	@Test
	public void lengthAndNameChecksLeaveTheTableAsItWas() {
		DataFrame df = table();
		try {
			df.setRowAt(0, list("1"));
			fail("short row");
		} catch (Exception expected) {
		}
		try {
			df.setColAt(0, list("1"));
			fail("short column");
		} catch (Exception expected) {
		}
		df.addRow(list("1"), "short").addCol(list("1"), "short").removeRow(9).removeRow("none").removeCol(9)
				.removeCol("none");
		assertEquals(3, df.rowNums());
		assertEquals(Arrays.asList("count", "total", "kind"), df.getColNames());
		assertEquals(list("1", "4", "9"), df.getColAt(0));
	}
}
