package cn.briletia.martin.model.beans.life.ticketsmap;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的一条违停路段：id 和组成它的点
 */
public class Road implements Serializable {
    private static final long serialVersionUID = 1L;

    private int road_id;
    private List<RoadPoint> road_points;

    public int getRoad_id() {
        return road_id;
    }

    public List<RoadPoint> getRoad_points() {
        return road_points;
    }

    /**
     * 路段上的一个点
     */
    public static class RoadPoint implements Serializable {
        private static final long serialVersionUID = 1L;

        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
