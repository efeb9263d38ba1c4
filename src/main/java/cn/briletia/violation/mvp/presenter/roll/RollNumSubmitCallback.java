/*
 * Receives the resulting roll number list once a submission succeeds.
 */
package cn.briletia.violation.mvp.presenter.roll;

import cn.briletia.violation.model.beans.roll.UserRollNumList;

public interface RollNumSubmitCallback {
    void onSubmitSucceed(UserRollNumList rollNumList);
}
