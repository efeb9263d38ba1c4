/*
 * Renders recall news rows, each with a title and publish date, on top of ListAdapter2, and
 * exposes the id of the last loaded item.
 */
package app.violation.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;
import cn.briletia.violation.model.beans.recall.RecallNews;

public class RecallNewsAdapter extends ListAdapter2<RecallNews> {

    private Context context;

    public RecallNewsAdapter(Context context) {
        this.context = context;
    }

    public int getLastNewsId() {
        // Returns 0 when no items are loaded; otherwise returns the news_id of the final item in
        // list order.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.get(items.size() - 1).getNews_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recall_news, null);
        }

        TextView titleView = convertView.findViewById(R.id.recall_news_title);
        TextView publishDateView = convertView.findViewById(R.id.recall_news_publish_date);

        RecallNews news = getItem(position);
        if (news == null) {
            // With no item at this position, the view is returned holding whatever text it already
            // has.
            return convertView;
        }

        titleView.setText(news.getTitle());
        publishDateView.setText(news.getPublish_date());

        return convertView;
    }
}
