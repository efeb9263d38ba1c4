/*
 * Two result kinds with int codes 0 and 1. There is no lookup from an int back to a constant.
 */
package cn.briletia.martin.model.json;

public enum ShakeResultType {

	PK(0), COUNTRY_RANK_LIST(1);
	
	private int value;
	
	private ShakeResultType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
}
