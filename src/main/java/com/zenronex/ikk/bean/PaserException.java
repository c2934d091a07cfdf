/*
 * Checked exception whose four constructors mirror Exception's, passing any message and cause
 * straight to the superclass.
 */
package com.zenronex.ikk.bean;

public class PaserException extends Exception{
	private static final long serialVersionUID = 1L;

	public PaserException(){
		super();
	}
	public PaserException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	public PaserException(String detailMessage){
		super(detailMessage);
	}
	public PaserException(Throwable throwable){
		super(throwable);
	}
	
}
