/*
 * Notification-type message list with tab index 1, shown with a text list view, which logs an
 * analytics event each time it becomes visible to the user.
 */
package cn.briletia.account.mvp.presenter.message;

import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.martin.servicelog.LogManager;

import app.message.list.TextMessageListView;

public class NotificationListFragment extends BaseMessageListFragment {

    private MessageType messageType = MessageType.NOTIFICATION;

    public NotificationListFragment() {
        // NOTIFICATION is already assigned here because field initializers run before the
        // constructor body.
        super.setMessageType(messageType, 1);
    }


    @Override
    protected TextMessageListView createView() {
        return new TextMessageListView(getActivity(), 1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            LogManager.getInstance(getActivity()).logEvent("2191");
        }
    }
}
