/*
 * Two enum constants, UID and ACCOUNT, with no fields or behaviour attached.
 */
package com.zenronex.ikk.bean;

public enum AccountType {
	
	UID,

	ACCOUNT,
	
	
}
