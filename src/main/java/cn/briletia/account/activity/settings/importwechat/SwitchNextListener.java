/*
 * Callback contract for moving a multi-step flow on to its next step.
 */
package cn.briletia.account.activity.settings.importwechat;

public abstract interface SwitchNextListener {
    public abstract void switchToNext();
}
