package widgetdata;

/**
 * A widget's layout as computeWidgetSize works it out from the launcher's options: heatmap cell
 * size in dp, heatmap columns (weeks) and rows (days), whether the widget is compact, its size
 * in dp and the height of the part above the heatmap.
 */
public final class WidgetSize {
    public static final WidgetSize DEFAULT = new WidgetSize(10.4375F, 16, false, 250, 230, 0, 7);

    public final float cellSize;
    public final int columns;
    public final boolean compact;
    public final int width;
    public final int height;
    public final int headerHeight;
    public final int rows;

    public WidgetSize(float cellSize, int columns, boolean compact, int width, int height, int headerHeight, int rows) {
        this.cellSize = cellSize;
        this.columns = columns;
        this.compact = compact;
        this.width = width;
        this.height = height;
        this.headerHeight = headerHeight;
        this.rows = rows;
    }

    /**
     * A copy of size with the given values, except those whose bit is set in defaults, which keep
     * size's own (bit 0 cellSize, 1 columns, 2 compact, 3 height, 4 headerHeight, 5 rows). The
     * width is always size's.
     */
    public static WidgetSize copy(WidgetSize size, float cellSize, int columns, boolean compact, int height, int headerHeight, int rows, int defaults) {
        return new WidgetSize((defaults & 1) != 0 ? size.cellSize : cellSize, (defaults & 2) != 0 ? size.columns : columns, (defaults & 4) != 0 ? size.compact : compact, size.width, (defaults & 8) != 0 ? size.height : height, (defaults & 16) != 0 ? size.headerHeight : headerHeight, (defaults & 32) != 0 ? size.rows : rows);
    }
}
