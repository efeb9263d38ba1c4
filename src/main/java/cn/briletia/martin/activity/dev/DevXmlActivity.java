/*
 * Shows the text passed under EXTRA_XML_CONTENT in a TextView; the string concatenation makes a
 * missing extra display as the text "null" instead of failing.
 */
package cn.briletia.martin.activity.dev;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.briletia.martin.R;

public class DevXmlActivity extends Activity {
    public static final String EXTRA_XML_CONTENT = "extra_xml_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_xml_display);
        ((TextView) findViewById(R.id.xml_show)).setText("" + getIntent().getStringExtra(EXTRA_XML_CONTENT));
    }
}
