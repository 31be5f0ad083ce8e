package com.easemob.exceptions;

/**
 * Stand-in for the easemob chat SDK's checked exception: thrown by the group calls and by
 * EMMessage.getStringAttribute / getIntAttribute when they cannot do what was asked.
 */
public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
