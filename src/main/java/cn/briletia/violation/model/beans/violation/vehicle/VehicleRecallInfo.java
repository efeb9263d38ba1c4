/*
 * Serializable recall state for a vehicle: news entries, a recall flag, a status code, and a push
 * setting kept as an int but read and written as a boolean. equals and hashCode cover all four
 * instance fields.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.violation.model.beans.recall.RecallNews;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆召回信息
 */

public class VehicleRecallInfo implements Serializable {

	/**
	 * 车辆召回新闻
	 */
	private List<RecallNews> recall_news;
	/**
	 * 是否有召回
	 */
	private boolean is_recall;
	/**
	 * 召回状态以及通知
	 */
	private int recall_status;
	/**
	 * setRecall_push stores 1 or 0; isRecall_push is true only for exactly 1, so a value such as 2
	 * reads as false.
	 */
	private int recall_push;


	private static final long serialVersionUID = 1085352492289663916L;

	public List<RecallNews> getRecall_news() {
		return recall_news;
	}

	public int getRecall_status() {
		return recall_status;
	}

	public boolean isRecall_push() {
		return recall_push == 1;
	}

	public boolean is_recall() {
		return is_recall;
	}

	public void setIs_recall(boolean recall) {
		is_recall = recall;
	}

	public void setRecall_news(List<RecallNews> recall_news) {
		this.recall_news = recall_news;
	}

	public void setRecall_push(boolean recall_push) {
		this.recall_push = recall_push ? 1 : 0;
	}

	public void setRecall_status(int recall_status) {
		this.recall_status = recall_status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VehicleRecallInfo that = (VehicleRecallInfo) o;

		if (is_recall != that.is_recall) return false;
		if (recall_status != that.recall_status) return false;
		// Compares the raw int, so stored values 0 and 2 differ here even though isRecall_push
		// returns false for both.
		if (recall_push != that.recall_push) return false;
		return recall_news != null ? recall_news.equals(that.recall_news) : that.recall_news == null;

	}

	@Override
	public int hashCode() {
		int result = (is_recall ? 1 : 0);
		result = 31 * result + recall_status;
		result = 31 * result + recall_push;
		result = 31 * result + (recall_news != null ? recall_news.hashCode() : 0);
		return result;
	}
}
