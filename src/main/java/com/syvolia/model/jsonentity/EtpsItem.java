/*
 * Wraps one enterprise id as an element of RequestAD's etps array.
 */
package com.syvolia.model.jsonentity;

public class EtpsItem {
	private String etpsid;//企业ID
	
    public EtpsItem(String etpsid){
    	this.etpsid = etpsid;
    }
}
