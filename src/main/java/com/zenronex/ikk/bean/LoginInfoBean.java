/*
 * Serializable pair of public String fields, id and userName, with no accessors.
 */
package com.zenronex.ikk.bean;

import java.io.Serializable;

public class LoginInfoBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public String id;

	public String userName;
}
