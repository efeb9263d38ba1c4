package cn.briletia.martin.widget.swipelayout;

/**
 * 列表里的侧滑行同时只开一行：一行打开时收起之前打开的那行
 */
public class SwipeItemManager {
    private SwipeLayout openLayout;

    public void bindView(SwipeLayout layout) {
        layout.setSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout opened) {
                if (openLayout != null && openLayout != opened) {
                    openLayout.close();
                }
                openLayout = opened;
            }
        });
    }
}
