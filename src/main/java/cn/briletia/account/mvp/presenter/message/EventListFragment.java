/*
 * Event-type message list with tab index 2, shown with an image list view, which logs an analytics
 * event each time it becomes visible to the user.
 */
package cn.briletia.account.mvp.presenter.message;

import cn.briletia.account.model.beans.message.MessageType;
import cn.briletia.martin.servicelog.LogManager;

import app.message.list.ImageMessageListView;

public class EventListFragment extends BaseMessageListFragment {

    private MessageType messageType = MessageType.EVENT;

    public EventListFragment() {
        // Field initializers run after the implicit super() call and before this body, so EVENT is
        // already assigned when it is passed up.
        super.setMessageType(messageType, 2);
    }


    @Override
    protected ImageMessageListView createView() {
        // The 2 matches the tab index given to setMessageType.
        return new ImageMessageListView(getActivity(), 2);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            LogManager.getInstance(getActivity()).logEvent("2192");
        }
    }
}
