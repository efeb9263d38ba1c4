package cn.briletia.martin.activity.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.activity.web.WebTestData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Developer tools: the database inspector lists an app database's own tables and reads their
 * rows, an empty table reads as null; the developer screen's row of the app's database shows its
 * tables and rows; the test web view opens the address typed (none, nothing); the XML viewer shows
 * the text it is handed.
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
    public void databaseRowOpensTheAppDatabaseWithItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // the app's database as AppDatabase leaves it, at its version 69
        SQLiteDatabase app = context.openOrCreateDatabase("martin", Context.MODE_PRIVATE, null);
        app.setVersion(69);
        app.execSQL("create table tail_limit_vehicle (license_plate_num text, username text, _data text)");
        app.execSQL("insert into tail_limit_vehicle values (?, ?, ?)", new Object[]{"京A12345", "u1", "{}"});

        DevActivity dev = Robolectric.setupActivity(DevActivity.class);
        ListView rows = (ListView) ((ViewGroup) dev.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            position = "martin".equals(rows.getItemAtPosition(i)) ? i : position;
            assertFalse(rows.getItemAtPosition(i).toString().endsWith("-wal"));
        }
        rows.performItemClick(null, position, position);

        Intent shown = shadowOf(dev).getNextStartedActivity();
        assertEquals(DevXmlActivity.class.getName(), shown.getComponent().getClassName());
        String text = shown.getStringExtra(DevXmlActivity.EXTRA_XML_CONTENT);
        assertTrue(text, text.contains("[tail_limit_vehicle]\nlicense_plate_num | username | _data\n京A12345 | u1 | {}"));
        // the app's own database keeps its version
        assertEquals(69, app.getVersion());
    }

    @Test
    public void testWebViewOpensTheTypedAddress() {
        DevTestWebviewActivity test = Robolectric.setupActivity(DevTestWebviewActivity.class);
        while (shadowOf(test).getNextStartedActivity() != null) {
            // the launcher, which a screen opened without the start opens
        }
        test.findViewById(R.id.testwv_btn_start).performClick();
        assertNull(shadowOf(test).getNextStartedActivity());
        ((TextView) test.findViewById(R.id.testwv_et_url)).setText("https://pages.example/try");
        test.findViewById(R.id.testwv_btn_start).performClick();

        Intent page = shadowOf(test).getNextStartedActivity();
        assertEquals(VideoSupportWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://pages.example/try", ((WebTestData) page.getSerializableExtra("extra_web_test_data")).mTestUrl);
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
