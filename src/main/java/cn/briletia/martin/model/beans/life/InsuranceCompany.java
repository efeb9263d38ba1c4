/*
 * Holds one insurer entry (display name, phone number, icon drawable resource id, position index
 * and two integer markers) and supplies a built-in list of such entries. defaultList builds a new
 * ArrayList on every call, so callers may reorder or edit it without affecting later calls.
 * Entries are plain mutable objects with a no-argument constructor and setters, plus a full
 * constructor used by the default list.
 */
package cn.briletia.martin.model.beans.life;

import cn.briletia.martin.R;

import java.util.ArrayList;
import java.util.List;

public class InsuranceCompany {

	private String name;
	private String phone;
	private int iconResId;
	/**
	 * category is not a constructor parameter, so it stays 0 unless setCategory is called;
	 * defaultList never sets it.
	 */
	private int category;
	private String description;
	/**
	 * index is a long, although defaultList only assigns the consecutive values 0 to 19, matching
	 * each entry's list position.
	 */
	private long index;
	private int tag;
	private int flag;

	public InsuranceCompany() {
	}

	/**
	 * 获取默认保险公司列表
	 */
	public static List<InsuranceCompany> defaultList() {
		// Entries are added in index order, so list position and getIndex agree for the default
		// list, and inserting an entry in the middle means renumbering the ones after it. Only the
		// final entry passes flag 1; every other entry has flag 0, all tags are 0 and all
		// descriptions are empty strings.
		List<InsuranceCompany> companyList = new ArrayList<InsuranceCompany>();
		companyList.add(new InsuranceCompany("平安汽车保险", "95512", R.drawable.feedback_icon_pinganchn, 0, 0, 0, ""));
		companyList.add(new InsuranceCompany("中国人保汽车保险", "95518", R.drawable.feedback_icon_renbaochn, 1, 0, 0, ""));
		companyList.add(new InsuranceCompany("太平洋汽车保险", "95500", R.drawable.feedback_icon_taipingyang, 2, 0, 0, ""));
		companyList.add(new InsuranceCompany("中华联合汽车保险", "95585", R.drawable.feedback_icon_zhonghualianhe, 3, 0, 0, ""));
		companyList.add(new InsuranceCompany("大地汽车保险", "95590", R.drawable.feedback_icon_dadi, 4, 0, 0, ""));
		companyList.add(new InsuranceCompany("永安汽车保险", "95502", R.drawable.feedback_icon_yongancn, 5, 0, 0, ""));
		companyList.add(new InsuranceCompany("天安汽车保险", "95505", R.drawable.feedback_icon_tianan, 6, 0, 0, ""));
		companyList.add(new InsuranceCompany("阳光汽车保险", "95510", R.drawable.feedback_icon_yangguang, 7, 0, 0, ""));
		companyList.add(new InsuranceCompany("太平汽车保险", "95589", R.drawable.feedback_icon_taiping, 8, 0, 0, ""));
		companyList.add(new InsuranceCompany("都邦汽车保险", "95586", R.drawable.feedback_icon_dubang, 9, 0, 0, ""));
		companyList.add(new InsuranceCompany("永诚汽车保险", "95552", R.drawable.feedback_icon_yongcheng, 10, 0, 0, ""));
		companyList.add(new InsuranceCompany("华泰汽车保险", "4006095509", R.drawable.feedback_icon_huatai, 11, 0, 0, ""));
		companyList.add(new InsuranceCompany("渤海汽车保险", "4006116666", R.drawable.feedback_icon_bohai, 12, 0, 0, ""));
		companyList.add(new InsuranceCompany("大众汽车保险", "95507", R.drawable.feedback_icon_dazhong, 13, 0, 0, ""));
		companyList.add(new InsuranceCompany("天平汽车保险", "95550", R.drawable.feedback_icon_tianping, 14, 0, 0, ""));
		companyList.add(new InsuranceCompany("民安汽车保险", "95506", R.drawable.feedback_icon_minan, 15, 0, 0, ""));
		companyList.add(new InsuranceCompany("华安汽车保险", "95556", R.drawable.feedback_icon_huaan, 16, 0, 0, ""));
		companyList.add(new InsuranceCompany("安诚汽车保险", "4000500000", R.drawable.feedback_icon_anchengcn, 17, 0, 0, ""));
		companyList.add(new InsuranceCompany("中国人寿财险", "95519", R.drawable.insurer_logo_china_life, 18, 0, 0, ""));
		companyList.add(new InsuranceCompany("安邦汽车保险", "95569", R.drawable.feedback_icon_anbang, 19, 1, 0, ""));
		return companyList;
	}

	public String getDescription() {
		return description;
	}

	public int getCategory() {
		return category;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public long getIndex() {
		return index;
	}

	public int getTag() {
		return tag;
	}

	public int getFlag() {
		return flag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	/**
	 * Argument order is name, phone, icon, index, flag, tag, description, which puts flag before
	 * tag unlike the field order, so swapping the two int literals silently changes which marker
	 * is set.
	 */
	public InsuranceCompany(String name, String phone, int iconResId, long index, int flag, int tag, String description) {
		this.name = name;
		this.phone = phone;
		this.iconResId = iconResId;
		this.index = index;
		this.flag = flag;
		this.tag = tag;
		this.description = description;
	}
}
