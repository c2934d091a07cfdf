/*
 * Turns a callback name and string arguments into a javascript: URL that calls that function, with
 * each argument wrapped in single quotes.
 */
package com.zenretec.capsule.h5interface.bridge.v1;

import java.io.Serializable;

public class H5ResponseCommand implements Serializable {

	public String callback;
	public String[] args;

	public H5ResponseCommand(String callback, String... args) {
		this.callback = callback;
		this.args = args;
	}

	/**
	 * For example, callback "onDone" with args "1" and "ok" gives javascript:onDone('1','ok'),
	 * while null or empty args give javascript:onDone(). Arguments are inserted verbatim between
	 * the quotes.
	 */
	public String stringJavascript() {
		StringBuffer command = new StringBuffer();
		command.append("javascript:");
		command.append(callback);
		command.append("(");
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				command.append("'");
				command.append(args[i]);
				command.append("'");
				if (i != args.length - 1)
					command.append(",");
			}
		}
		command.append(")");
		return command.toString();
	}
}
