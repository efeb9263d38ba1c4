package app.message.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.account.model.beans.message.Message;
import cn.briletia.account.model.session.MessageStatus;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pageable.binder.ListAdapter2;

public class TextMessageListView extends MessageListView {
    private Activity activity7;

    public TextMessageListView(Activity activity, int messageType) {
        super(activity, messageType);
        this.activity7 = activity;
    }

    @Override
    public ListAdapter2<Message> createAdapter() {
        return new TextMessageAdapter();
    }

    public class TextMessageAdapter extends ListAdapter2<Message> {
        public int countUnread() {
            int count = 0;
            for (Message message : items) {
                if (MessageStatus.getInstance().isVisible(message.getMessage_id())) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity7.getLayoutInflater().inflate(R.layout.message_list_item_text, parent, false);
            }
            ImageView point = convertView.findViewById(R.id.unread_point);
            TextView main = convertView.findViewById(R.id.message_subject);
            TextView note = convertView.findViewById(R.id.message_time);

            Message message = items.get(position);
            point.setVisibility(MessageStatus.getInstance().isVisible(message.getMessage_id()) ? View.VISIBLE : View.INVISIBLE);
            main.setText(message.getSubject());
            note.setText(TimeUtils3.formatDateTime(message.getTime() * 1000L));

            return convertView;
        }
    }
}
