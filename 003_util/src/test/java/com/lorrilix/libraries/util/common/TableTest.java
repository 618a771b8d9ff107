/*
 * Checks that Table tracks the bounding coordinates of its cells and that forRows visits every row
 * and column between them, reporting cells never filled as null.
 */
package com.lorrilix.libraries.util.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TableTest {

	@Test
	void u5_rowVisitorWalksRowsWithGapsAsNull() {
		Table table = new Table();
		table.cell(1, 2).put("x");
		table.cell(2, 1).put(7);
		assertEquals(new Table.Coords(1, 1), table.min());
		assertEquals(new Table.Coords(2, 2), table.max());
		StringBuilder b = new StringBuilder();
		table.forRows(new Table.RowVisitor() {
			@Override
			public void beginRow(Table t, Table.Row row) {
				b.append(row.index()).append(':');
			}

			@Override
			public void nextCell(Table t, Table.Coords coords, Table.Cell cell) {
				Object content = cell == null ? "-" : cell.get();
				b.append(content).append(' ');
			}

			@Override
			public void endRow(Table t, Table.Row row) {
				b.append('|');
			}
		});
		// Row 1 has only column 2 filled and row 2 only column 1, so each row shows one gap as -.
		assertEquals("1:- x |2:7 - |", b.toString());
		// The visit does not create the missing cell.
		assertFalse(table.isCell(1, 1));
	}
}
