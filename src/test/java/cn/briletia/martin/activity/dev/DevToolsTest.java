package cn.briletia.martin.activity.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import cn.briletia.martin.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Developer tools (X7): the database inspector lists an app database's own tables and reads their
 * rows, an empty table reads as null; the XML viewer shows the text it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class DevToolsTest {

    @Test
    public void inspectorListsTablesAndReadsRows() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("dev_tools.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table reminder (plate text, days integer)");
        db.execSQL("create table empty_one (a text)");
        db.execSQL("insert into reminder values (?, ?)", new Object[]{"京A12345", 30});
        db.close();

        List<String> tables = DevDbHelper.listTables(context, "dev_tools.db");
        Collections.sort(tables);
        assertEquals(Arrays.asList("empty_one", "reminder"), tables);
        assertArrayEquals(new String[]{"plate", "days"}, DevDbHelper.getColumnNames(context, "dev_tools.db", "reminder"));
        String[][] rows = DevDbHelper.queryAll(context, "dev_tools.db", "reminder");
        assertEquals(1, rows.length);
        assertArrayEquals(new String[]{"京A12345", "30"}, rows[0]);
        assertNull(DevDbHelper.queryAll(context, "dev_tools.db", "empty_one"));
    }

    @Test
    public void xmlViewerShowsItsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevXmlActivity.class)
                .putExtra(DevXmlActivity.EXTRA_XML_CONTENT, "<map><int name=\"a\" value=\"1\" /></map>");
        DevXmlActivity activity = Robolectric.buildActivity(DevXmlActivity.class, intent).setup().get();
        assertEquals("<map><int name=\"a\" value=\"1\" /></map>",
                ((TextView) activity.findViewById(R.id.xml_show)).getText().toString());
    }
}
