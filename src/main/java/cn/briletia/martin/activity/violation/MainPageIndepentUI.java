/*
 * Queues at most one popup action per PopupType while a batch is open. Once the outermost batch
 * ends and the page is visible, it runs only the queued action whose type comes first in enum
 * order and then drops the whole queue. beginBatch resets the queue at the outermost level and
 * enqueuePopup fills it. endBatch closes a level, and setVisible or setHidden decide when
 * showNextPopup may proceed.
 */
package cn.briletia.martin.activity.violation;

import android.content.Context;

import cn.briletia.martin.widget.dialog.LoadingDialog;

public class MainPageIndepentUI extends LoadingDialog {
	private boolean visible;
	private boolean deferred;
	private boolean popupShowing;
	private int batchDepth = 0;
	/**
	 * Holds one slot per PopupType ordinal; it is null before the first batch and after
	 * showNextPopup gets past its checks, and while it is null enqueuePopup refuses.
	 */
	private Runnable[] pendingPopups;
	
	public enum PopupType {
		LocationOilStation,
		SwitchCity,
		AddVehicle,
		News,
		Event,
		Alert,
		Update
	}
	
	public MainPageIndepentUI(Context context) {
		super(context);
	}
	
	public void setVisible() {
		this.visible = true;
		// Popups held back while the page was hidden are shown once it becomes visible again,
		// unless a batch is still open; its end shows them.
		if (deferred && batchDepth <= 0) {
			showNextPopup();
		}
	}
	
	public void setHidden() {
		this.visible = false;
	}
	
	// >0才是一个batch
	public void beginBatch() {
		// A depth pushed below zero by extra endBatch calls is reset so that the new batch counts
		// from one.
		if (this.batchDepth < 0) {
			this.batchDepth = 0;
		}
		if (this.batchDepth == 0) { // 第一次进入batch，清空PendingPopups
			this.pendingPopups = new Runnable[PopupType.values().length];
		}
		this.batchDepth += 1;
	}
	
	public void endBatch() {
		this.deferred = true;
		this.batchDepth -= 1;
		if (this.batchDepth == 0) { // 如果已没有batch，显示
			showNextPopup();
		}
	}
	
	public void showNextPopup() {
		// While the page is hidden the queue is kept, so setVisible can show it later.
		// popupShowing stops a popup's action from starting another run in here.
		if (pendingPopups == null || popupShowing || !this.visible) {
			return;
		}
		
		// Slots follow the enum order, so with AddVehicle and Update both queued only AddVehicle
		// runs.
		for (Runnable popup : pendingPopups) {
			if (popup != null) {
				popupShowing = true;
				popup.run();
				break;
			}
		}
		
		// The queue is discarded after a single action, so any other queued types are not shown.
		clearPopups();
		popupShowing = false;
	}
	
	public boolean enqueuePopup(PopupType type, Runnable run) {
		if (pendingPopups != null) {
			// A second call with the same type replaces the earlier action.
			pendingPopups[type.ordinal()] = run;
			return true;
		}
		return false;
	}
	
	public void clearPopups() {
		this.pendingPopups = null;
	}
}
