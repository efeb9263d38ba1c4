package com.lorvatec.monitor;

/**
 * Receives the push type, matching a PushProvider constant, and the token once push is set up.
 */
public  interface PushListener {
    /**
     * 集成推送的时候，设置该接口
     * @param ptype  推送类型
     * @param pushToken  推送token
     */
    public void execute(String ptype,String pushToken);
}
