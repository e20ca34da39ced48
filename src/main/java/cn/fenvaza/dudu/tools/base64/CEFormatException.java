/*
 * An IOException subclass that carries only the message passed to its constructor.
 */
package cn.fenvaza.dudu.tools.base64;

import java.io.IOException;

public
class CEFormatException extends IOException {
	public
	CEFormatException(String s) {
		super(s);
	}
}
