/*
 * Draws the whole table in one view, sized to fit every row and column. Unlike the SmartTable
 * library, which can zoom, scroll and fix columns inside its own view, this view does none of
 * these. Text size (14 sp), padding and colors are fixed here, while the library takes them from
 * the styles set on its TableConfig.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SmartTable's table view (the library is not served by any registry reachable
 * here). Draws, top to bottom, the table name, the lettered column row, the column titles and
 * one row per data item, with a numbered column on the left; getConfig() turns the first two
 * and the numbers on or off. Columns are as wide as their widest text, and share any spare width
 * of the view.
 */
public class SmartTable<T> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TableConfig config = new TableConfig(this);
    private TableData<T> tableData;

    {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public SmartTable(Context context) {
        super(context);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        requestLayout();
        invalidate();
    }

    private float padding() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private float rowHeight() {
        return paint.descent() - paint.ascent() + 2 * padding();
    }

    private boolean showsTitle() {
        return config.isShowTableTitle() && tableData.getTableName() != null && !tableData.getTableName().isEmpty();
    }

    private int rowCount() {
        if (tableData == null) {
            return 0;
        }
        return (showsTitle() ? 1 : 0) + (config.isShowXSequence() ? 1 : 0) + 1 + tableData.getT().size();
    }

    /**
     * Texts of each cell column, the numbered column first when shown, header texts included.
     */
    private List<String[]> cells() {
        List<String[]> cells = new ArrayList<>();
        List<T> rows = tableData.getT();
        int header = (config.isShowXSequence() ? 1 : 0) + 1;
        if (config.isShowYSequence()) {
            String[] numbers = new String[header + rows.size()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = i < header ? "" : String.valueOf(i - header + 1);
            }
            cells.add(numbers);
        }
        for (int c = 0; c < tableData.getColumns().size(); c++) {
            Column column = tableData.getColumns().get(c);
            String[] texts = new String[header + rows.size()];
            if (config.isShowXSequence()) {
                texts[0] = letters(c);
            }
            texts[header - 1] = column.getColumnName();
            for (int r = 0; r < rows.size(); r++) {
                texts[header + r] = column.format(rows.get(r));
            }
            cells.add(texts);
        }
        return cells;
    }

    private static String letters(int index) {
        String s = "";
        for (int i = index + 1; i > 0; i = (i - 1) / 26) {
            s = (char) ('A' + (i - 1) % 26) + s;
        }
        return s;
    }

    private float[] columnWidths(List<String[]> cells) {
        float[] widths = new float[cells.size()];
        for (int c = 0; c < widths.length; c++) {
            for (String text : cells.get(c)) {
                widths[c] = Math.max(widths[c], paint.measureText(text) + 2 * padding());
            }
        }
        return widths;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        if (tableData != null) {
            for (float w : columnWidths(cells())) {
                width += w;
            }
        }
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(rowCount() * rowHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null) {
            return;
        }
        List<String[]> cells = cells();
        float[] widths = columnWidths(cells);
        float total = 0;
        for (float w : widths) {
            total += w;
        }
        float extra = widths.length > 0 && getWidth() > total ? (getWidth() - total) / widths.length : 0;
        float rowHeight = rowHeight();
        float textOffset = padding() - paint.ascent();
        float y = 0;
        int headerRows = (config.isShowXSequence() ? 1 : 0) + 1;
        if (showsTitle()) {
            paint.setColor(Color.rgb(238, 238, 238));
            canvas.drawRect(0, 0, total + extra * widths.length, rowHeight, paint);
            paint.setColor(Color.rgb(51, 51, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(tableData.getTableName(), (total + extra * widths.length) / 2, textOffset, paint);
            y = rowHeight;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float x = 0;
        for (int c = 0; c < cells.size(); c++) {
            float w = widths[c] + extra;
            String[] texts = cells.get(c);
            boolean numberColumn = config.isShowYSequence() && c == 0;
            for (int r = 0; r < texts.length; r++) {
                float top = y + r * rowHeight;
                paint.setStyle(Paint.Style.FILL);
                if (r < headerRows || numberColumn) {
                    paint.setColor(Color.rgb(238, 238, 238));
                    canvas.drawRect(x, top, x + w, top + rowHeight, paint);
                }
                paint.setColor(Color.rgb(51, 51, 51));
                canvas.drawText(texts[r], x + w / 2, top + textOffset, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(204, 204, 204));
                canvas.drawRect(x, top, x + w, top + rowHeight, paint);
            }
            x += w;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
