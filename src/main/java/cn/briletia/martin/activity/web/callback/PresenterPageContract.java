/*
 * Adds a page-finished callback to the presenter contract.
 */
package cn.briletia.martin.activity.web.callback;

public interface PresenterPageContract extends PresenterContract {
   void onPageFinished();
}
