/*
 * A NewService entry that also carries a driving score and today's distance. These fields are left
 * out of the inherited copy, equals and hashCode, which cover only NewService fields.
 */
package cn.briletia.martin.model.beans.main;

public class OnroadNewService extends NewService {

    private static final long serialVersionUID = 3446794377094609554L;
    private int driving_score;
    private double today_distance;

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
}
