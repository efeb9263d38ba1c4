package cn.briletia.martin.activity.dev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer screen behind DevPasswordDialog: the first row opens the test web view, each other row
 * is one of the app's databases, shown table by table with its rows in DevXmlActivity.
 */
public class DevActivity extends Activity implements AdapterView.OnItemClickListener {
    private final List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rows.add("测试网页");
        for (String name : databaseList()) {
            // the journal and write-ahead log files beside each database are not databases of their own
            if (!name.endsWith("-journal") && !name.endsWith("-wal") && !name.endsWith("-shm")) {
                rows.add(name);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            startActivity(new Intent(this, DevTestWebviewActivity.class));
            return;
        }
        String dbName = rows.get(position);
        StringBuilder text = new StringBuilder();
        List<String> tables = DevDbHelper.listTables(this, dbName);
        for (String table : tables == null ? new ArrayList<String>() : tables) {
            text.append("[").append(table).append("]\n");
            String[] columns = DevDbHelper.getColumnNames(this, dbName, table);
            if (columns != null) {
                text.append(String.join(" | ", columns)).append("\n");
            }
            String[][] values = DevDbHelper.queryAll(this, dbName, table);
            if (values != null) {
                for (String[] row : values) {
                    text.append(String.join(" | ", row)).append("\n");
                }
            }
            text.append("\n");
        }
        Intent intent = new Intent(this, DevXmlActivity.class);
        intent.putExtra(DevXmlActivity.EXTRA_XML_CONTENT, text.toString());
        startActivity(intent);
    }
}
