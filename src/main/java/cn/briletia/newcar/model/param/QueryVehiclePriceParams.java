/*
 * Serializable bean for the parameters of a vehicle price query: ids for model, series and city,
 * the user's name and phone, dealer, channel, recommended series ids, an SMS code and an int
 * masterId. Each field has a plain getter and setter. Value equality covers all eleven fields, so
 * two instances filled with the same inputs compare and hash alike.
 */
package cn.briletia.newcar.model.param;

import java.io.Serializable;
import java.util.Objects;

public class QueryVehiclePriceParams implements Serializable{
	/**
	 * The fixed version id keeps previously serialized instances readable as long as later field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = -2559371605053461374L;
	private String cmid;		//汽车型号ID
	private String cityid;		//城市ID
	private String mobile;		//用户手机
	private String name;		//用户姓名
	private String dealers;     //经销商
	private String channel; 	//注册渠道
    private String recomCsids; // 推荐车系Id
    private String smsCode; // 短信验证码
	private String csid;
	private String csids;
	/**
	 * Defaults to 0 when never set, and that 0 takes part in equality like any other value.
	 */
	private int masterId;
	public String getCmid() {
		return cmid;
	}
	public void setCmid(String cmid) {
		this.cmid = cmid;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDealers() {
		return dealers;
	}
	public void setDealers(String dealers) {
		this.dealers = dealers;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}

    public String getRecomCsids() {
        return recomCsids;
    }

    public void setRecomCsids(String recomCsids) {
        this.recomCsids = recomCsids;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

	public String getCsid() {
		return csid;
	}

	public void setCsid(String csid) {
		this.csid = csid;
	}

	public int getMasterId() {
		return masterId;
	}

	public void setMasterId(int masterId) {
		this.masterId = masterId;
	}

	public String getCsids() {
		return csids;
	}

	public void setCsids(String csids) {
		this.csids = csids;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the exact same runtime class, so a subclass instance never equals a base
		// instance and equals stays symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		QueryVehiclePriceParams that = (QueryVehiclePriceParams) o;
		// A null field is equal only to null; masterId is boxed here and compared by value.
		return Objects.equals(csid, that.csid) &&
				Objects.equals(cmid, that.cmid) &&
				Objects.equals(cityid, that.cityid) &&
				Objects.equals(mobile, that.mobile) &&
				Objects.equals(name, that.name) &&
				Objects.equals(dealers, that.dealers) &&
				Objects.equals(channel, that.channel) &&
				Objects.equals(smsCode, that.smsCode) &&
				Objects.equals(csids, that.csids) &&
				Objects.equals(masterId, that.masterId) &&
				Objects.equals(recomCsids, that.recomCsids);
	}

	@Override
	public int hashCode() {
		// Hashes the same eleven fields as equals, in a different order, which still gives equal
		// hashes for equal objects.
		return Objects.hash(csid, cmid, cityid, mobile, name, dealers, channel, recomCsids, smsCode, csids, masterId);
	}
}
