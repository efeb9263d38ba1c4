/*
 * Wraps a single bottom banner list as a serializable bean whose equality and hash depend only on
 * that list.
 */
package cn.briletia.account.model.beans.services;

import cn.briletia.martin.model.beans.main.service.ServiceWithDsp;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MyBottomBanners implements Serializable {

	private static final long serialVersionUID = 5255614686115950556L;
	private List<ServiceWithDsp> my_bottom_banner;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means only exact MyBottomBanners instances compare equal, never
		// subclasses.
		if (o == null || getClass() != o.getClass()) return false;
		MyBottomBanners that = (MyBottomBanners) o;
		// Two instances whose lists are both null are equal, since Objects.equals accepts nulls.
		return Objects.equals(my_bottom_banner, that.my_bottom_banner);
	}

	public List<ServiceWithDsp> getMy_bottom_banner() {
		return my_bottom_banner;
	}

	@Override
	public int hashCode() {
		return Objects.hash(my_bottom_banner);
	}

	public void setMy_bottom_banner(List<ServiceWithDsp> my_bottom_banner) {
		this.my_bottom_banner = my_bottom_banner;
	}

}
