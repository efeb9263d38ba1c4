/*
 * NewService that also carries today's driving score and distance. equals, hashCode and copy come
 * from NewService, so these two fields take no part in comparison or copying.
 */
package cn.briletia.martin.model.json.mainpage;

public class OnroadNewService extends NewService {
    private static final long serialVersionUID = 3446794377094609554L;
    public int getDriving_score() {
        return driving_score;
    }

    public double getToday_distance() {
        return today_distance;
    }

    public void setDriving_score(int driving_score) {
        this.driving_score = driving_score;
    }

    public void setToday_distance(double today_distance) {
        this.today_distance = today_distance;
    }

    private int driving_score; // 今日驾驶评分
    private double today_distance; // 今日路程
}
