/*
 * Reuses the base web page view as it is, except for the layout it inflates, which getLayoutId2
 * supplies.
 */
package app.license.view;

import android.content.Context;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebPageView;

public class WebContentView extends WebPageView {

    public WebContentView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_webpage_no_progressbar;
    }

}
