/*
 * A serializable class with no fields, so its instances carry no data.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class EmptyJson implements Serializable {
	private static final long serialVersionUID = 5724502775227222644L;

	public EmptyJson() {
	}
}
