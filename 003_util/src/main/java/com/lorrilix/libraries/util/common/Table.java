package com.lorrilix.libraries.util.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The table allows to store objects in a grid like structure.
 */
public class Table implements Serializable {

	/** Generated serial version UID. */
	private static final long serialVersionUID = 6296049070978138173L;
	
	/**
	 * The cell contains the content of the table.
	 */
	public static final class Cell implements Serializable {

		// Generated serial version UID
		private static final long serialVersionUID = -4166877393175984404L;

		/**
		 * Set once at creation; it is the key under which this cell is stored in the table's map.
		 */
		private final Coords coords;
		
		private Object content;

		private Cell(Coords coords) {
			this.coords = coords;
		}

		/**
		 * Unchecked cast, so a wrong target type fails only where the caller uses the result, not
		 * here.
		 */
		@SuppressWarnings("unchecked")
		public <T> T get() {
			return (T) content;
		}
		
		public void put(Object content) {
			this.content = content;
		}
		
		/**
		 * A cell created by Table.cell(row, col) stays empty until content is put, yet
		 * Table.isCell still reports it as present.
		 */
		public boolean isEmpty() {
			return content == null;
		}

		public Coords coords() {
			return coords;
		}
		
		@Override
		public String toString() {
			return coords + ":" + content;
		}
	}

	/**
	 * Line represents a row or a column.
	 */
	private static abstract class Line implements Serializable {
		
		/** Serial version UID. */
		private static final long serialVersionUID = 444448379196386645L;

		private final int index;
		
		public Line(int index) {
			this.index = index;
		}
		
		/**
		 * Returns the index of the line.
		 * 
		 * @return the index value.
		 */
		public int index() {
			return index;
		}


		@Override
		public int hashCode() {
			return index;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = this == obj;
			// The exact class check keeps a Row and a Column with the same index unequal, though
			// their hash codes match.
			if (!result && obj instanceof Line && getClass() == obj.getClass()) {
				result = index == ((Line)obj).index;
			}
			return result;
		}
	}
	
	/**
	 * The Row.
	 */
	public static final class Row extends Line {
		
		/** Serial version UID. */
		private static final long serialVersionUID = 6973233414164324885L;

		public Row(int row) {
			super(row);
		}
	}

	/**
	 * The Column.
	 */
	public static final class Column extends Line {
		
		/** Generated serial version UID */
		private static final long serialVersionUID = -7998596951880415747L;

		public Column(int col) {
			super(col);
		}
}

	/**
	 * Coordinates of a cell in the table. Start with row-0 and column-0 which is the upper left cell.
	 */
	public static final class Coords implements Serializable {

		/** Generated serial version UID. */
		private static final long serialVersionUID = -4881112365132226444L;

		private final int row;
		private final int col;

		public Coords(int rowIndex, int colIndex) {
			this.row = rowIndex;
			this.col = colIndex;
		}

		/**
		 * Returns the row index. Starts with 0.
		 * @return the row index starting with 0.
		 */
		public int row() {
			return row;
		}

		/**
		 * Returns the column index. Starts with 0.
		 * @return the column index starting with 0.
		 */
		public int col() {
			return col;
		}

		@Override
		public int hashCode() {
			// Example: Coords(2,3) gives 31 * (31 + 3) + 2 = 1056.
			final int prime = 31;
			int result = 1;
			result = prime * result + col;
			result = prime * result + row;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = (this == obj);
			if (!result) {
				if (obj instanceof Coords) {
					Coords that = (Coords) obj;
					result = row == that.row && col == that.col;
				}
			}
			return result;
		}
		
		@Override
		public String toString() {
			return new StringBuilder().append("(").append(row).append(",").append(col).append(")").toString();
		}
	}
	
	/**
	 * The visitor visits the individual cells in increasing coords order.
	 */
	public interface CellVisitor {
		
		/**
		 * Is called for every cell in the table. The cell can be null if there was no content in that cell.
		 * 
		 * @param table the table.
		 * @param coords the coordinates of the cell.
		 * @param cell the cell or <code>null</code> if the cell is empty.
		 */
		void nextCell(Table table, Coords coords, Cell cell);
	}
	
	/**
	 * The rowVisitor visits the table row by row in increasing coords order.
	 */
	public interface RowVisitor extends CellVisitor {
		
		/**
		 * Is called at the begin of a row.
		 * 
		 * @param table the table.
		 * @param row the row.
		 */
		void beginRow(Table table, Row row);

		/**
		 * Is called at the end of a row.
		 * 
		 * @param table the table.
		 * @param row the row.
		 */
		void endRow(Table table, Row row);
		
	}
	
	/** The table. */
	private final Map<Coords, Cell> cells = new HashMap<Coords, Cell>();

	/**
	 * While the table holds no cells, min starts above max, so rows(), columns() and forRows()
	 * visit nothing.
	 */
	private Coords min = new Coords(Integer.MAX_VALUE, Integer.MAX_VALUE);
	
	private Coords max = new Coords(Integer.MIN_VALUE, Integer.MIN_VALUE);
	
	public Table() {
	}
	
	/**
	 * Returns the rows using an Iterator.
	 * 
	 * @return the iterator.
	 */
	public Iterator<Row> rows() {
		return new Iterator<Table.Row>() {

			// The iterators read min and max when created and on each hasNext, so cells added
			// during iteration can extend the range.
			private int i = min.row;
			
			@Override
			public boolean hasNext() {
				return i <= max.row;
			}

			@Override
			public Row next() {
				// No bounds check here; callers must ask hasNext first.
				return new Row(i++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Returns the columnns using an Iterator.
	 * 
	 * @return the iterator.
	 */
	public Iterator<Column> columns() {
		return new Iterator<Table.Column>() {

			private int i = min.col;
			
			@Override
			public boolean hasNext() {
				return i <= max.col;
			}

			@Override
			public Column next() {
				return new Column(i++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	 
	
	/**
	 * Check for an existing cell.
	 * 
	 * @param row the row index starting with 0.
	 * @param col the column index starting with 0.
	 * @return <code>true</code> if a cell exists at the coordinates.
	 */
	public boolean isCell(int row, int col) {
		// Uses create=false so that checking never adds a cell or widens min and max.
		return cell(row, col, false) != null;
	}
	
	/**
	 * Returns the cell from the table. A new empty cell is created if there 
	 * is no cell in the table for the appropriate coordinates.
	 * 
	 * @param row the row index starting with 0.
	 * @param col the column index starting with 0.
	 * @return the cell.
	 */
	public Cell cell(int row, int col) {
		return cell(row, col, true);
	}
	
	/**
	 * Returns the cell from the table. A new empty cell is created if there 
	 * is no cell in the table and the create is true.
	 * 
	 * @param row the row index starting with 0.
	 * @param col the column index starting with 0.
	 * @param create if false no empty cell will be created.
	 * @return the cell. May be null if there was no cell and create is false.
	 */
	public Cell cell(int row, int col, boolean create) {
		Coords coords = new Coords(row, col);
		Cell cell = cells.get(coords);
		// Creation registers the cell and widens the bounds; a lookup alone never changes the
		// table.
		if (cell == null && create) {
			cell = createCell(coords);
		}
		return cell;
	}
	
	private Cell createCell(Coords coords) {
		Cell cell = new Cell(coords);
		cells.put(coords, cell);
		// Each bound is widened per axis. Example: cells at (5,0) and (0,5) give min (0,0) and max
		// (5,5).
		if (coords.row > max.row || coords.col > max.col) {
			max = new Coords(Math.max(coords.row, max.row), Math.max(coords.col, max.col));
		}
		
		if (coords.row < min.row || coords.col < min.col) {
			min = new Coords(Math.min(coords.row, min.row), Math.min(coords.col, min.col));
		}
		// Called after the cell is stored and the bounds updated, so the hook sees the table's new
		// extent.
		newCell(cell);
		return cell;
	}
	
	/**
	 * Hook method which is called if a new cell is added to the table. This method can be used to
	 * initialize the cell content which is typically done if a cell is created at location [n,m]
	 * and m is greater than the maximum column index.
	 * The default method implementation does not do anything. Subclasses should override.
	 * @param cell the cell which is added to the table.
	 */
	protected void newCell(Cell cell) {
	}
	
	/**
	 * Returns the min coordinates.
	 * @return the min coordinates.
	 */
	public Coords min() {
		return min;
	}
	
	/**
	 * Returns the max coordinates.
	 * @return the max coordinates.
	 */
	public Coords max() {
		return max;
	}
	
	/**
	 * Iterates through the table row by row, and column by column way.
	 * All calls to the {@link CellVisitor#nextCell(Table, Coords, com.lorrilix.libraries.util.common.Table.Cell)}
	 * of a {@link RowVisitor} are surrounded by calls to {@link RowVisitor#beginRow(Table, Row)} and
	 * {@link RowVisitor#endRow(Table, Row)}.
	 * So the visitor is called for every cell in determined order. 
	 * 
	 * @param visitor the visitor.
	 */
	public void forRows(RowVisitor visitor) {

		// The bounds are re-read on every pass, so cells created by the visitor can enlarge the
		// loop.
		for (int r = min().row(); r <= max().row(); r++) {
			Row row = new Row(r);
			visitor.beginRow(this, row);
			for (int c = min().col(); c <= max().col(); c++) {
				Coords coords = new Coords(r, c);
				// A plain map lookup, so gaps reach the visitor as null and no empty cells are
				// created.
				Cell cell = cells.get(coords);
				visitor.nextCell(this, coords, cell);
				
			}
			visitor.endRow(this, row);
		}
	}

	
}
