/*
 * Lets a component register a DialogCallback that receives dialog requests.
 */
package cn.briletia.common.rx.dialog;

public interface DialogListener {
    void addCallback(DialogCallback callback);
}
