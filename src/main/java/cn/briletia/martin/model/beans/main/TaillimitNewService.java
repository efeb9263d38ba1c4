/*
 * A NewService entry adding a tail limit number string, which the inherited copy, equals and
 * hashCode do not cover.
 */
package cn.briletia.martin.model.beans.main;

public class TaillimitNewService extends NewService {

    private static final long serialVersionUID = 3446794377094609554L;

    private String tail_limit_num;

    public String getTail_limit_num() {
        return tail_limit_num;
    }

    public void setTail_limit_num(String tail_limit_num) {
        this.tail_limit_num = tail_limit_num;
    }
}
