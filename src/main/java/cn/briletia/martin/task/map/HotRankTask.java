package cn.briletia.martin.task.map;

import android.content.Context;

import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.CheckPointList;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.model.json.IllegalParkingAddressList;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

import java.io.Serializable;
import java.util.List;

/**
 * 城市的高发贴条和高发违章排行；结果走缓存，prefetch 先悄悄取一次
 */
public class HotRankTask extends BaseNetTask {

    public HotRankTask(Context context, int cityId) {
        super(context, ApiRequests.getHotViolationRank(cityId));
        setCacheFlags(true, true);
    }

    public void prefetch() {
        setShowProgress(false);
        setShowErrorToast(false);
        execute();
    }

    public List<CheckPoint> getCheckPoints() {
        HotRank rank = getResult();
        return rank == null ? null : rank.check_points;
    }

    public List<IllegalParkingAddress> getIllegalParkingAddresses() {
        HotRank rank = getResult();
        return rank == null ? null : rank.illegal_parking_addresses;
    }

    public static class HotRank implements Serializable {
        private static final long serialVersionUID = 1L;
        CheckPointList check_points;
        IllegalParkingAddressList illegal_parking_addresses;
    }
}
