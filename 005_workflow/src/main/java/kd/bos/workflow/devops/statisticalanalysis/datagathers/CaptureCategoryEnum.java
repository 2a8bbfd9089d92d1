/*
 * Lists the capture categories; a category's number string is stored with each saved record to
 * mark which kind of capture produced it.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

/**
 * 捕获类型
 *
 */

public enum CaptureCategoryEnum {
	
	SQLTYPE("sql"), 
	OPERATIONTYPE("opearion"),
	SCHEDULETYPE("schedule");
	
	CaptureCategoryEnum(String number){
		this.number = number;
	}
	
	private String number;

	public String getNumber() {
		return number;
	}

}
