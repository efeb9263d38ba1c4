/*
 * Holds the comment form for a fuel station: the rating, default text, the summary shown under the
 * rating, and the selectable labels.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import java.util.List;

public class OilStationCommentInfo implements Serializable {
    private static final long serialVersionUID = -4568257710255643047L;

	private int rate; // 评分 -1：差评 0：默认，不选择 1：好评
	private String default_content; // 默认的评价文字
	private String summary; // 评分结果下方的提示文案
	private List<CommentLabel> labels; // 选项卡
	
	public String getDefault_content()
	{
		return default_content;
	}

	public List<CommentLabel> getLabels()
	{
		return labels;
	}

	public int getRate()
	{
		return rate;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setDefault_content(String default_content)
	{
		this.default_content = default_content;
	}

	public void setLabels(List<CommentLabel> labels)
	{
		this.labels = labels;
	}

	/**
	 * Stores any int as given; nothing here limits it to the -1, 0 and 1 values listed in the
	 * field comment.
	 */
	public void setRate(int rate)
	{
		this.rate = rate;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

}
