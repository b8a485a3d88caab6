package chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.Collator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Table with a header line, per-column alignment, wrapped cells, draggable column dividers, a
 * vertical scrollbar and single row selection. Rows are stored column by column. The column
 * vectors, rowTags and rowColors always have the same length.
 */
public class XList extends Panel implements MouseListener, MouseMotionListener,
        KeyListener, AdjustmentListener {

    private static final int DEFAULT_ALIGN = XList.ALIGN_WRAP;
    private static final int CELL_PADDING_X = 4;
    private static final int MIN_COLUMN_WIDTH = 30;
    private static final int LINE_PADDING = 4;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_WRAP = 2;
    private static final int EXTRA_WIDTH = 16;

    private Scrollbar scrollbar;

    private Font font;

    private String[] headers;

    private Vector[] columns;
    private Vector rowTags;
    private Vector rowColors;
    /**
     * All zero until setColumnWidths is called.
     */
    private int[] columnWidths;
    private int columnCount;
    private int[] alignments;
    /**
     * Index of the first visible line, not row, since a wrapped row takes several lines.
     */
    private int scrollTop;
    private int visibleLines;

    /**
     * Filled by paint: the total line count, and for each row its number of lines and its first
     * line. They describe the rows as last painted.
     */
    private int totalLines;
    private int[] lineCounts;
    private int[] lineOffsets;

    /**
     * x of the last mouse position over a divider, and the column to the left of that divider.
     */
    private int dragX;
    private int dragColumn;

    private int sortColumn;
    private int selectedRow;
    private boolean selectable;
    private boolean sorted;

    private Image buffer;

    public XList(int columns) {
        this.font = ChatRepository.DEFAULT_FONT;

        // At least one column, since the row count is read from column 0.
        columnCount = Math.max(columns, 1);
        visibleLines = 4;
        scrollTop = 0;

        selectable = true;
        sorted = false;
        sortColumn = 0;
        selectedRow = 0;

        this.columns = new Vector[columnCount];
        rowTags = new Vector();
        rowColors = new Vector();

        headers = new String[columnCount];
        alignments = new int[columnCount];
        columnWidths = new int[columnCount];

        for (int i = 0; i < columnCount; i++) {
            this.columns[i] = new Vector();
            headers[i] = "";
            alignments[i] = DEFAULT_ALIGN;
        }

        // The values are set on every paint by updateScrollbar.
        scrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 0, 0, 0);

        setLayout(new BorderLayout());
        // The text from unmaskText is the BorderLayout position of the scrollbar.
        add(unmaskText("\0049Y\005"), scrollbar);

        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        scrollbar.addAdjustmentListener(this);

        // Height is 5 line heights for 4 visible lines; setSize then sets visibleLines to 5.
        setSize(computeSize());
    }

    /**
     * Add a row of cell elements to the list.
     * 
     * @param row cell elements
     */
    public synchronized void addRow(String[] row) {
        addRow(row, -1, Color.black);
    }

    /**
     * Add a row of cell elements to the list.
     * 
     * @param row cell elements
     * @param tag an integer to be associated with the row
     * @param color row color
     */
    public synchronized void addRow(String[] row, int tag, Color color) {
        // Rows with a wrong number of cells are ignored silently.
        if (row.length == columnCount) {
            if (!sorted) {
                for (int i = 0; i < columnCount; i++) {
                    columns[i].addElement(row[i]);
                }
                rowTags.addElement(new Integer(tag));
                rowColors.addElement(color);
            } else {
                insertRow(row, tag, color);
            }

            repaint();
        }
    }

    /**
     * Inserts a row of cell elements in sorted order.
     * 
     * @param row cell elements
     * @param tag an integer to be associated with the row
     * @param color row color
     */
    private synchronized void insertRow(String[] row, int tag, Color color) {
        // Inserts after equal keys, so rows with the same key keep the order they were added in.
        int pos = findSortedIndex(row[sortColumn]);

        for (int i = 0; i < columnCount; i++) {
            columns[i].insertElementAt(row[i], pos);
        }
        rowTags.insertElementAt(new Integer(tag), pos);
        rowColors.insertElementAt(color, pos);
        repaint();
    }

    /**
     * Sets the scrollpos for scrollbar events.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        scrollTo(e.getValue());
    }

    /**
     * Empties the list.
     */
    public synchronized void clear() {
        for (int i = 0; i < columnCount; i++) {
            columns[i] = new Vector();
        }
        rowTags = new Vector();
        rowColors = new Vector();

        totalLines = 0;
        scrollTop = 0;
        selectedRow = 0;

        repaint();
    }

    /**
     * Wraps a text string to the specified width.
     * 
     * @param s Source string
     * @param width Line width (pixels)
     * @return wrapped string, with lines separated by <em>\n</em>
     */
    private String wrapText(String s, int width) {
        // Breaks s at spaces so that each word is narrower than width. Wider words are split into
        // pieces, each followed by a space. Existing newlines are kept by wrapping each side on
        // its own. An empty string gives an empty result.
        int newline;

        if ((newline = s.indexOf("\n")) != -1) {
            return wrapText(s.substring(0, newline), width) + "\n" + wrapText(s.substring(newline + 1), width);
        }

        StringTokenizer tokenizer = new StringTokenizer(s, " ");
        String result = "";
        FontMetrics fontMetrics = getFontMetrics(font);

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            // Strictly less, so a word exactly width wide is split.
            if (fontMetrics.stringWidth(token) < width) {
                result += token + " ";
            } else {
                String substr = "";

                for (int i = 0; i < token.length(); i++) {
                    // The first character stays even where it is wider than the line.
                    if (i == 0 || fontMetrics.stringWidth(substr + token.charAt(i)) < width) {
                        substr += token.charAt(i);
                    } else {
                        break;
                    }
                }

                // The rest of the word is wrapped again, so a long word becomes several pieces
                // separated by spaces.
                result += substr + " " + wrapText(token.substring(substr.length()), width) + " ";
            }
        }

        return result;
    }

    private Dimension computeSize() {
        return new Dimension(computeWidth(), computeHeight());
    }

    /**
     * Gets the text contents of the specified cell.
     */
    public synchronized String getCell(int row, int column) {
        // row and column must not be negative.
        if (row < getRowCount() && column < columnCount) {
            return (String) columns[column].elementAt(row);
        }

        return "";
    }

    /**
     * Exposes the contents of the cell as a vector of lines.
     */
    private Vector wrapCell(int column, int row) {
        // Joins the pieces from wrapText into lines narrower than the column minus padding. A
        // token with a newline ends the current line at that point. Always returns at least one
        // line, which may be empty.
        Vector result = new Vector();
        FontMetrics fontMetrics = getFontMetrics(font);
        int wrapColumn = columnWidths[column] - 2 * CELL_PADDING_X;
        String wrapped = wrapText((String) columns[column].elementAt(row), wrapColumn);
        StringTokenizer tokenizer = new StringTokenizer(wrapped, " ");
        String current = "";

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int newline;

            if ((newline = token.indexOf("\n")) == -1) {
                int lineWidth = fontMetrics.stringWidth(appendSpace(current) + token);

                if (lineWidth < wrapColumn) {
                    current = appendSpace(current) + token;
                } else if (lineWidth >= wrapColumn) {
                    result.addElement(current);
                    current = token;
                }
            } else {
                if (fontMetrics.stringWidth(appendSpace(current) + token.substring(0, newline)) < wrapColumn) {
                    result.addElement(appendSpace(current) + token.substring(0, newline));
                    current = token.substring(newline + 1);
                } else {
                    result.addElement(current);

                    // A token that starts with the newline adds no empty line for its first part.
                    if (newline != 0) {
                        result.addElement(token.substring(0, newline));
                    }
                    current = token.substring(newline + 1);
                }
            }
        }

        result.addElement(current);

        return result;
    }

    /**
     * If list divider is at specified x position (within 4 pixels), returns
     * the index of the left column, -1 otherwise.
     */
    public synchronized int findDivider(int x) {
        // Checks only the dividers between columns, not the right edge. With widths 100 and 80, x
        // from 96 to 104 returns 0.
        int left = 0;

        for (int i = 0; i < columnCount - 1; i++) {
            left += columnWidths[i];

            if ((left - 4 <= x) && (x <= left + 4)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Fits cell text for ALIGN_LEFT and ALIGN_RIGHT columns.
     * 
     * @param s cell text string
     * @param column index of the column
     * @param align column alignment (ALIGN_LEFT or ALIGN_RIGHT)
     * @return fitted string
     */
    private String fitText(String s, int column, int align) {
        // Any other alignment gives an empty string.
        String result = "";
        FontMetrics fontMetrics = getFontMetrics(font);
        int fitColumn = columnWidths[column] - 2 * CELL_PADDING_X;

        if (align == ALIGN_LEFT || align == ALIGN_RIGHT) {
            if (fontMetrics.stringWidth(s) <= fitColumn) {
                result = s;
            } else {
                if (align == ALIGN_RIGHT) {
                    // Keeps as many characters from the end as fit together with the unmaskText
                    // string, which then goes in front.
                    for (int i = s.length() - 1; i >= 0; i--) {
                        if (fontMetrics.stringWidth(unmaskText("ov\004") + s.charAt(i) + result) < fitColumn) {
                            result = s.charAt(i) + result;
                        } else {
                            break;
                        }
                    }

                    result = unmaskText("ov\004") + result;
                } else {
                    for (int i = 0; i < s.length(); i++) {
                        if (fontMetrics.stringWidth(result + s.charAt(i) + unmaskText("ov\004")) < fitColumn) {
                            result += s.charAt(i);
                        } else {
                            break;
                        }
                    }

                    result += unmaskText("ov\004");
                }
            }
        }

        return result;
    }

    /**
     * Computes the list height in pixels
     */
    private int computeHeight() {
        // One extra line for the header.
        return getLineHeight() * (visibleLines + 1);
    }

    /**
     * Gets a row's tag
     */
    public synchronized int getRowTag(int row) {
        return ((Integer) rowTags.elementAt(row)).intValue();
    }

    /**
     * Gets the left-bottom coordinates of a cell for ALIGN_LEFT and ALIGN_WRAP
     * columns
     */
    private Point getCellOrigin(int column, int row) {
        int left = 0;

        for (int i = 0; i < column; i++) {
            left += columnWidths[i];
        }

        // Here row is a line index, as paint passes it. The + 2 puts line scrollTop below the
        // header. For example, line height 16, row 3 and scrollTop 1 give 64 minus the descent
        // minus 2.
        return new Point(left + CELL_PADDING_X, getLineHeight() * (row - scrollTop + 2) - getFontMetrics(font).getDescent() - 2);
    }

    /**
     * Gets the list line height in pixels
     */
    private int getLineHeight() {
        return getFontMetrics(font).getAscent() + getFontMetrics(font).getDescent() + LINE_PADDING;
    }

    /**
     * Gets the rect containing a row
     */
    private Rectangle getRowBounds(int row) {
        int width = 0;

        for (int i = 0; i < columnCount; i++) {
            width += columnWidths[i];
        }

        // Starts at x 1 to stay inside the frame. Line scrollTop sits one line height down, below
        // the header.
        return new Rectangle(1, getLineHeight() * (row - scrollTop + 1), width, getLineHeight());
    }

    /**
     * Appends a space to string except when the string is empty
     */
    private String appendSpace(String s) {
        return s + ((s.equals("")) ? "" : " ");
    }

    /**
     * Gets the minimum size for the list component
     */
    public Dimension getMinimumSize() {
        return computeSize();
    }

    /**
     * Gets the number of rows in the list
     */
    public synchronized int getRowCount() {
        // Rows are counted in column 0, since all columns have the same size.
        return columns[0].size();
    }

    /**
     * Gets the preferred size for the list component
     */
    public Dimension getPreferredSize() {
        return computeSize();
    }

    /**
     * Gets the left-bottom coordinates of a cell for ALIGN_RIGHT columns
     */
    private Point getAlignedOrigin(int column, int row, String alignedText) {
        Point origin = getCellOrigin(column, row);

        return new Point(origin.x + ((columnWidths[column] - 2 * CELL_PADDING_X) - getFontMetrics(font).stringWidth(alignedText)), origin.y);
    }

    /**
     * Gets the row located at pixel y
     */
    public synchronized int getRowAtY(int y) {
        return (y > getLineHeight()) ? getRowForLine(scrollTop + (y / getLineHeight()) - 1) : -1;
    }

    /**
     * Gets the row located at line n
     */
    private synchronized int getRowForLine(int line) {
        // Walks the line counts from the last paint; a line past the end gives -1.
        int count = 0;

        // Only the rows painted last have their line counts.
        for (int i = 0; lineCounts != null && i < Math.min(getRowCount(), lineCounts.length); i++) {
            count += lineCounts[i];

            if (count > line) {
                return i;
            }
        }

        return -1; // exceeds row count
    }

    /**
     * Returns an array containing the lines for all columns within a row.
     */
    private String[][] buildRowLines(int row) {
        // Pads every column to the row's tallest column with empty strings, so paint can read the
        // line count from column 0.
        String[][] result = new String[columnCount][];
        Vector[] temp = new Vector[columnCount];
        int rowLines = 0;

        for (int i = 0; i < columnCount; i++) {
            if (alignments[i] == ALIGN_WRAP) {
                temp[i] = wrapCell(i, row);
            } else {
                temp[i] = new Vector();
                temp[i].addElement(fitText(((row < columns[i].size()) ? (String) columns[i].elementAt(row) : ""), i,
                        alignments[i]));
            }

            rowLines = Math.max(rowLines, temp[i].size());
        }

        for (int i = 0; i < columnCount; i++) {
            result[i] = new String[rowLines];

            for (int j = 0; j < rowLines; j++) {
                if (j < temp[i].size()) {
                    result[i][j] = (String) temp[i].elementAt(j);
                } else {
                    result[i][j] = "";
                }
            }
        }

        return result;
    }

    /**
     * Returns the selected row index.
     */
    public synchronized int getSelectedIndex() {
        return selectedRow;
    }

    /**
     * Gets the index of the first row whose sort key comes after the
     * specified value, i.e. the position where the value should be inserted.
     */
    private synchronized int findSortedIndex(String value) {
        // Compares in the order of the default locale's Collator.
        Collator collator = Collator.getInstance();

        for (int i = 0; i < getRowCount(); i++) {
            String key = (String) columns[sortColumn].elementAt(i);

            if (collator.compare(key, value) > 0) {
                return i;
            }
        }

        return getRowCount();
    }

    /**
     * Computes the list width in pixels
     */
    private int computeWidth() {
        int totalWidth = 0;

        for (int i = 0; i < columnCount; i++) {
            totalWidth += columnWidths[i];
        }

        return totalWidth + EXTRA_WIDTH;
    }

    public void keyPressed(KeyEvent e) {
        if (selectable) {
            // Down scrolls so that the new row's last line is the bottom visible line; for
            // example, offset 10, count 2 and 5 visible lines scroll to 7. Up scrolls the row's
            // first line to the top.
            if ((e.getKeyCode() == KeyEvent.VK_DOWN) && (selectedRow < getRowCount() - 1)) {
                selectedRow++;

                if (!isRowVisible(selectedRow)) {
                    scrollTo(lineOffsets[selectedRow] + lineCounts[selectedRow] - visibleLines);
                } else {
                    repaint();
                }
            } else if ((e.getKeyCode() == KeyEvent.VK_UP) && (selectedRow > 0)) {
                selectedRow--;

                if (!isRowVisible(selectedRow)) {
                    scrollTo(lineOffsets[selectedRow]);
                } else {
                    repaint();
                }
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        // Acts only on drags that start over a divider, where mouseMoved set the resize cursor and
        // dragColumn.
        if (getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
            int d = e.getX() - dragX;

            // Both neighbours keep at least MIN_COLUMN_WIDTH, and their total width stays the
            // same.
            if (columnWidths[dragColumn] + d >= MIN_COLUMN_WIDTH
                    && columnWidths[dragColumn + 1] - d >= MIN_COLUMN_WIDTH) {
                columnWidths[dragColumn] += d;
                columnWidths[dragColumn + 1] -= d;
                dragX = e.getX();
                repaint();

                // Keeps the first line within the lines of the last paint.
                if (scrollTop > totalLines - 1) {
                    scrollTo(totalLines - 1);
                }
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        // dragColumn is updated only while the cursor is the default one, so a drag keeps its
        // column.
        if (getCursor().getType() == Cursor.E_RESIZE_CURSOR && findDivider(e.getX()) == -1) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else if (getCursor().getType() == Cursor.DEFAULT_CURSOR) {
            dragX = e.getX();

            if ((dragColumn = findDivider(dragX)) != -1) {
                setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
            }
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        if (selectable) {
            // Selection changes on release. A click in the header or below the last row leaves it
            // as it is.
            int row = getRowAtY(e.getY());

            if (row != -1 && row != selectedRow) {
                selectedRow = getRowAtY(e.getY());
                repaint();
            }
        }
    }

    /**
     * Draws the list contents
     */
    public synchronized void paint(Graphics g) {
        // The offscreen image takes the size of the columns, not of the component. The line tables
        // are rebuilt for all rows on every call.
        int w = computeWidth();
        int h = computeHeight();
        if (buffer == null || buffer.getWidth(this) != w || buffer.getHeight(this) != h) {
            buffer = createImage(w, h);
        }

        Graphics pic = buffer.getGraphics();

        pic.setColor(Color.white);
        pic.fillRect(0, 0, w, h);

        int rows = getRowCount();
        int lineHeight = getLineHeight();

        pic.setFont(font);

        lineCounts = new int[rows];
        lineOffsets = new int[rows];

        int current = 0;

        for (int i = 0; i < rows; i++) {
            String[][] drawCell = buildRowLines(i);

            // Column 0 holds the row's line count, since buildRowLines pads all columns.
            lineCounts[i] = drawCell[0].length;
            lineOffsets[i] = current;

            for (int j = 0; j < lineCounts[i]; j++) {
                // Draws visibleLines + 1 lines, from scrollTop to scrollTop + visibleLines
                // inclusive.
                if (current >= scrollTop && current <= scrollTop + visibleLines) {
                    if (i == selectedRow && selectable) {
                        Rectangle t = getRowBounds(current);

                        pic.setColor(Color.gray);
                        pic.fillRect(t.x, t.y, t.width, t.height);
                        pic.setColor(Color.white);
                    } else if (rowColors.size() > i) {
                        pic.setColor((Color) rowColors.elementAt(i));
                    }

                    Point drawPos;

                    for (int k = 0; k < columnCount; k++) {
                        if (alignments[k] == ALIGN_RIGHT) {
                            drawPos = getAlignedOrigin(k, current, drawCell[k][j]);
                        } else {
                            drawPos = getCellOrigin(k, current);
                        }

                        pic.drawString(drawCell[k][j], drawPos.x, drawPos.y);
                    }
                }

                current++;
            }
        }

        // With no rows, totalLines keeps its last value; only clear resets it to 0.
        if (rows > 0) {
            totalLines = lineOffsets[rows - 1] + lineCounts[rows - 1];
        }

        // Draw headers and divider lines
        pic.setColor(Color.lightGray);
        pic.fillRect(1, 0, w - 1, lineHeight - 1);
        int left = 1;

        for (int i = 0; i < columnCount; i++) {
            pic.setColor(Color.white);
            pic.drawLine(left, 1, left + columnWidths[i] - 2, 1);
            pic.drawLine(left, 1, left, lineHeight - 1);
            pic.setColor(Color.darkGray);
            pic.drawLine(left, lineHeight - 1, left + columnWidths[i] - 2, lineHeight - 1);
            pic.drawLine(left + columnWidths[i] - 2, 1, left + columnWidths[i] - 2, lineHeight - 1);
            pic.setColor(Color.black);
            pic.drawLine(left + columnWidths[i] - 1, 1, left + columnWidths[i] - 1, h);
            left += columnWidths[i];

            String printString = fitText(headers[i], i, (alignments[i] == ALIGN_RIGHT) ? ALIGN_RIGHT : ALIGN_LEFT);
            Point headerOrigin;

            if (alignments[i] == ALIGN_RIGHT) {
                // Line scrollTop - 1 puts the header in the top line whatever the scroll position.
                headerOrigin = getAlignedOrigin(i, scrollTop - 1, printString);
            } else {
                headerOrigin = getCellOrigin(i, scrollTop - 1);
            }

            pic.drawString(printString, headerOrigin.x, headerOrigin.y);
        }

        // Draw frame
        pic.setColor(Color.black);
        pic.drawRect(0, 0, w - 1, h - 1);

        pic.dispose();
        g.drawImage(buffer, 0, 0, this);
        // The scrollbar follows the totals found in this paint.
        updateScrollbar();
    }

    /**
     * Returns true if the specified row is within the visible area of list.
     */
    private boolean isRowVisible(int row) {
        // When all lines fit, every row from the first visible one counts as visible.
        return row >= getRowForLine(scrollTop)
                && (totalLines < visibleLines || row <= getRowForLine(scrollTop + visibleLines - 1));
    }

    /**
     * Set the first line shown in the list
     * 
     * @param p position (line position of any row)
     */
    private synchronized void scrollTo(int p) {
        // Values outside 0 to totalLines - 1 are ignored, and the last line can still scroll to
        // the top.
        if (p >= 0 && p < totalLines) {
            if (p != scrollTop) {
                scrollTop = p;
                repaint();
            }
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // For example, 100 pixels at 16 per line give 6 lines.
        visibleLines = h / getLineHeight();

        repaint();
    }

    /**
     * Sets the text contents of the specified cell.
     */
    public synchronized void setCell(int row, int column, String content) {
        if (row < getRowCount() && column < columnCount) {
            columns[column].removeElementAt(row);
            columns[column].insertElementAt(content, row);
            repaint();
        }
    }

    /**
     * Sets new headers for the list. The number of elements in the array is
     * expected to be the same as the number of columns.
     */
    public void setHeaders(String[] newHeaders) {
        if (newHeaders.length == columnCount) {
            // The array is kept, not copied. An array of the wrong length is ignored.
            headers = newHeaders;
        }

        repaint();
    }

    /**
     * Sets column alignments. The number of elements in the array is expected
     * to be the same as the number of columns.
     * 
     * @param newAlignments Integer array of column alignments (ALIGN_LEFT,
     *            ALIGN_RIGHT, or ALIGN_WRAP)
     */
    public void setAlignments(int[] newAlignments) {
        if (newAlignments.length == columnCount) {
            alignments = newAlignments;
        }

        repaint();
    }

    /**
     * Sets column widths. The number of elements in the array is expected to
     * be the same as the number of columns.
     */
    public void setColumnWidths(int[] newWidths) {
        if (newWidths.length == columnCount) {
            // Kept by reference, so dragging a divider also changes the caller's array.
            columnWidths = newWidths;
        }

        setSize(computeSize());
    }

    /**
     * Sets row color
     */
    public synchronized void setRowColor(int row, Color color) {
        if (row < getRowCount()) {
            rowColors.setElementAt(color, row);
            repaint();
        }
    }

    /**
     * Enables or disables row selection.
     */
    public void setSelectable(boolean state) {
        selectable = state;
        repaint();
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        visibleLines = h / getLineHeight();
        repaint();
    }

    public void setSize(Dimension d) {
        super.setSize(d);
        visibleLines = d.height / getLineHeight();
        repaint();
    }

    /**
     * Sets list sort state. For sorted lists, new row is inserted according to
     * the alphabetical order of <em>column 0</em>.
     */
    public void setSorted(boolean state) {
        // Affects only rows added later; existing rows are not sorted again. The key is always
        // column 0.
        this.sorted = state;
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Updates scrollbar size and position
     */
    private synchronized void updateScrollbar() {
        // The maximum is totalLines + visibleLines - 1, so the value reaches totalLines - 1. For
        // example, 20 lines with 5 visible give a maximum of 24 and values 0 to 19.
        scrollbar.setValues(scrollTop, visibleLines, 0, totalLines + visibleLines
                - 1);
    }

    /**
     * XORs each character with a key that repeats every five positions, so applying it twice gives
     * the input back.
     */
    private static String unmaskText(String text) {
        char[] chars = text.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; ++i)
            chars[i] ^= (i % 5 == 0 ? 'A' : (i % 5 == 1 ? 'X' : (i % 5 == 2 ? '*' : (i % 5 == 3 ? 'q' : 'k'))));
        return new String(chars);
    }


}
