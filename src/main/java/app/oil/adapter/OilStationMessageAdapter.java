/*
 * Shows oil station messages in four row layouts, picking one per message from which of its text,
 * image URL and detail URL are non-blank. getItemViewType computes the type number, and
 * createHolder maps that number to the matching holder class.
 */
package app.oil.adapter;

import android.content.Context;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.adapter2.ItemViewHolder;
import cn.briletia.martin.adapter2.ViewHolderListAdapter;
import cn.briletia.oil.model.OilStationMessage;

import app.oil.message.OilStationMessageCompactHolder;
import app.oil.message.OilStationMessageDoubleImageHolder;
import app.oil.message.OilStationMessageHolder;
import app.oil.message.OilStationMessageImageHolder;

public class OilStationMessageAdapter extends ViewHolderListAdapter<OilStationMessage, Void> {

    public OilStationMessageAdapter(Context context) {
        super(context);
    }

    /**
     * Types 0 to 3 map to the four holder classes, and any other type gives null. The extra
     * parameter is of type Void, so the value passed to setExtra is always null.
     */
    private ItemViewHolder<OilStationMessage, Void> createHandler(Context context, int type, Void executor){
        ItemViewHolder<OilStationMessage, Void> handler = null;
        switch (type){
            case 0:
                handler = new OilStationMessageHolder(context);
                break;
            case 1:
                handler = new OilStationMessageImageHolder(context);
                break;
            case 2:
                handler = new OilStationMessageDoubleImageHolder(context);
                break;
            case 3:
                handler = new OilStationMessageCompactHolder(context);
                break;
        }
        if (handler != null){
            handler.setExtra(executor);
        }
        return handler;
    }

    @Override
    protected ItemViewHolder<OilStationMessage, Void> createHolder(Context context, int type, Void parent) {
        return createHandler(context, type, parent);
    }

    @Override
    public int getItemViewType(int position) {
        OilStationMessage message = items.get(position);

        String imageUrl = message.getImageUrl();
        String detailUrl = message.getUrl();
        String text = message.getContent();

        boolean hasImageUrl = !StringUtils.isBlank(imageUrl);
        boolean hasDetailUrl = !StringUtils.isBlank(detailUrl);
        boolean hasText = !StringUtils.isBlank(text);
        // Example: text and image without a detail URL gives 1; text, image and detail URL gives
        // 2; text and detail URL without an image gives 3. Every other mix, including any message
        // without text, gives 0.
        int type = 0;
        if (hasText && hasImageUrl && !hasDetailUrl){
            type = 1;
        } else if (hasText && hasImageUrl && hasDetailUrl){
            type = 2;
        } else if (hasText && !hasImageUrl && hasDetailUrl){
            type = 3;
        } else {
            type = 0;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all four types that getItemViewType can return, 0 through 3.
        return 4;
    }
}
