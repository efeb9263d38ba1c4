/*
 * Wraps the list of brands returned for a brand query; getBrands returns the stored list itself,
 * so it is null until setBrands is called.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;
import java.util.List;

public class CarQuoteBrandResp implements Serializable
{
	private static final long serialVersionUID = -6178811858240580854L;
	private List<CarQuoteBrand> brands;
	
	public List<CarQuoteBrand> getBrands()
	{
		return brands;
	}
	
	public void setBrands(List<CarQuoteBrand> brands)
	{
		this.brands = brands;
	}
}
