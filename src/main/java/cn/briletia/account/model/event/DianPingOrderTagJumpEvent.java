/*
 * Serializable event carrying a DianPingOrderState given at construction; getState returns it
 * unchanged, and nothing replaces it later.
 */
package cn.briletia.account.model.event;

import cn.briletia.dianping.model.pay.DianPingOrderState;

import java.io.Serializable;

public class DianPingOrderTagJumpEvent implements Serializable {
    private DianPingOrderState mState;

    public DianPingOrderTagJumpEvent(DianPingOrderState mState) {
        this.mState = mState;
    }

    public DianPingOrderState getState() {
        return mState;
    }
}
