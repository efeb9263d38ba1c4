/*
 * Developer screen for opening a URL in VideoSupportWebViewActivity with an optional JavaScript
 * file to inject, plus a redirect field handed to RedirectUtils. One ListView shows either the URL
 * history or the JS history, chosen by isUrlMode, which changes when the user taps the URL or JS
 * field. Tapping an entry fills the field and moves the entry to the top; a long press deletes it.
 * Both lists are loaded from preferences in onCreate and written back in onPause, newest first and
 * at most ten each.
 */
package cn.briletia.martin.activity.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.cache.FileCache;
import cn.briletia.common.util.Base64Utils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.VideoSupportWebViewActivity;
import cn.briletia.martin.activity.web.WebTestData;
import cn.briletia.martin.util.RedirectUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DevTestWebviewActivity extends BaseFrameActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private EditText urlEditText;
    private EditText redirectEditText;
    private EditText jsEditText;
    private ListView historyListView;
    private List<String> urlHistory = new ArrayList<>();
    private List<String> jsHistory = new ArrayList<>();
    /**
     * Chooses which list the adapter shows and which list item clicks and long presses act on.
     */
    private boolean isUrlMode = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_webview;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        boolean shouldUpdateHistoryList = false;
        switch (v.getId()) {
            case R.id.testwv_et_url:
                // The list is redrawn only when the mode actually flips: tapping the JS field
                // while in URL mode sets the flag, but tapping it again in JS mode does not.
                shouldUpdateHistoryList = !isUrlMode;
                isUrlMode = true;
                // Both fields start non-focusable. Tapping one makes it editable and takes
                // focusability from the other, so only the field matching the current mode accepts
                // typing.
                urlEditText.setFocusable(true);
                urlEditText.setFocusableInTouchMode(true);
                jsEditText.setFocusable(false);
                break;

            case R.id.testwv_et_js:
                shouldUpdateHistoryList = isUrlMode;
                isUrlMode = false;
                jsEditText.setFocusable(true);
                jsEditText.setFocusableInTouchMode(true);
                urlEditText.setFocusable(false);
                break;

            case R.id.testwv_iv_clear_url:
                urlEditText.setText("");
                break;

            case R.id.testwv_iv_clear_js:
                jsEditText.setText("");
                break;

            case R.id.testwv_iv_clear_redirect:
                redirectEditText.setText("");
                break;

            case R.id.testwv_btn_redirect:
                RedirectUtils.openUrl(this, redirectEditText.getText().toString());
                break;

            case R.id.testwv_btn_start:
                startWebTest();
                break;
            default:
                // Any other view id goes to the base activity's click handling.
                super.onClick(v);
                break;
        }
        if (shouldUpdateHistoryList) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("WebView Test");
        urlEditText = findViewById(R.id.testwv_et_url);
        redirectEditText = findViewById(R.id.testwv_et_redirect);
        jsEditText = findViewById(R.id.testwv_et_js);
        historyListView = findViewById(R.id.testwv_list);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
        historyListView.setOnItemLongClickListener(this);
        urlEditText.setOnClickListener(this);
        jsEditText.setOnClickListener(this);
        urlEditText.setFocusable(false);
        jsEditText.setFocusable(false);
        loadHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isUrlMode) {
            // Removing the entry and reinserting it at index 0 moves it to the top: with [a, b,
            // c], tapping position 2 gives [c, a, b].
            String url = urlHistory.remove(position) + "";
            urlEditText.setText(url);
            urlEditText.setSelection(url.length());
            urlHistory.add(0, url);
        } else {
            String js = jsHistory.remove(position) + "";
            jsEditText.setText(js);
            jsEditText.setSelection(js.length());
            jsHistory.add(0, js);
        }
        historyAdapter.notifyDataSetChanged();
        hideKeyboard();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isUrlMode) {
            urlHistory.remove(position);
        } else {
            jsHistory.remove(position);
        }
        hideKeyboard();
        historyAdapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // History is persisted whenever the screen leaves the foreground, not only when it closes.
        saveHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboard();
    }

    private void startWebTest() {
        String url = ((urlEditText.getText() + ""));
        String js = ((jsEditText.getText() + ""));
        Logger.error("Text= url=" + url + ", js=" + js);
        // With a blank URL nothing is recorded or opened.
        if (StringUtils.isBlank(url)) {
            return;
        }

        boolean shouldUpdateHistoryList = false;
        // An existing URL is not moved to the top here; only new entries are prepended, and blank
        // JS is never stored.
        if (!urlHistory.contains(url)) {
            urlHistory.add(0, url);
            shouldUpdateHistoryList = true;
        }
        if (!jsHistory.contains(js) && !StringUtils.isBlank(js)) {
            jsHistory.add(0, js);
            shouldUpdateHistoryList = true;
        }
        if (shouldUpdateHistoryList) {
            historyAdapter.notifyDataSetChanged();
        }
        // WebTestData carries the test parameters to the web view screen as a single intent extra.
        WebTestData wd = new WebTestData();
        wd.mTestUrl = url;
        wd.mTestInjectedJsUrl = js;
        wd.mTestCacheMode = 2;
        // Any cached copy of the JS file is deleted, so the web view fetches the script again
        // instead of reusing an old one.
        File jsCacheFile = FileCache.getInstance(this).getFile(js);
        if (jsCacheFile != null && jsCacheFile.exists()) {
            jsCacheFile.delete();
        }
        Intent intent = new Intent(this, VideoSupportWebViewActivity.class);
        intent.putExtra("extra_web_test_data", wd);
        startActivity(intent);
    }

    private void loadHistory() {
        // These keys hold the strings built by encodeHistory; a missing or blank value gives an
        // empty list.
        String urlHistoryStr = PreferenceUtils.getInstance(this).getString("PREF_KEY_TEST_URLS");
        String jsHistoryStr = PreferenceUtils.getInstance(this).getString("PREF_KEY_TEST_JSS");
        urlHistory = parseHistory(urlHistoryStr);
        jsHistory = parseHistory(jsHistoryStr);
        historyAdapter.notifyDataSetChanged();
    }

    private void saveHistory() {
        String urlHistoryStr = encodeHistory(urlHistory);
        String jsHistoryStr = encodeHistory(jsHistory);
        PreferenceUtils.getInstance(this).putString("PREF_KEY_TEST_URLS", urlHistoryStr);
        PreferenceUtils.getInstance(this).putString("PREF_KEY_TEST_JSS", jsHistoryStr);
    }

    private String encodeHistory(List<String> history) {
        StringBuilder sb = new StringBuilder();
        // Only the first ten entries, which are the newest, are saved; older ones are dropped at
        // the next pause.
        int maxLen = Math.min(10, history.size());
        for (int i = 0; i < maxLen; i++) {
            // Each entry is Base64-encoded and followed by the {#} separator, the last one
            // included, so ["a", "b"] becomes enc(a){#}enc(b){#}. Base64 text contains no braces
            // or #, so an encoded entry can never contain the separator.
            sb.append(Base64Utils.encodeToString(history.get(i)));
            sb.append("{#}");
        }
        return sb.toString();
    }

    private List<String> parseHistory(String historyStr) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isBlank(historyStr)) {
            return list;
        }
        // String.split drops trailing empty strings, so the separator after the final entry
        // produces no extra empty item.
        String[] splits = historyStr.split("\\{#\\}");
        for (String split : splits) {
            byte[] bytes = Base64Utils.decodeToBytes(split);
            String url = new String(bytes, StandardCharsets.UTF_8);
            list.add(url);
        }
        return list;
    }

    /**
     * Reads isUrlMode and the two lists on every call, so notifyDataSetChanged must follow any
     * change to either of them.
     */
    private BaseAdapter historyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            Logger.error("Get-Count ==== mIsUrlData=" + isUrlMode + ", url=" + urlHistory.size() + ", js=" + jsHistory.size());
            return (isUrlMode ? urlHistory : jsHistory).size();
        }

        private String getItemText(int position) {
            return isUrlMode ? urlHistory.get(position) : jsHistory.get(position);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = getItemText(position);

            if (convertView == null) {
                // Rows are inflated once and then reused through convertView; the key column shows
                // the zero-based position.
                convertView = getLayoutInflater().inflate(R.layout.item_test_webview, null);
            }

            TextView indexTV = convertView.findViewById(R.id.tv_item_key);
            indexTV.setText(position + "");
            TextView urlTV = convertView.findViewById(R.id.tv_item_value);
            urlTV.setText(text);
            return convertView;
        }
    };

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when some view holds focus and is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity, meaning no child view consumed it, hides the keyboard
        // when it starts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }
}
