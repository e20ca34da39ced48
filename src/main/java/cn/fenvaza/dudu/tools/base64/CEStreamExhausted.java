/*
 * An IOException subclass with no message, fields or methods of its own.
 */
package cn.fenvaza.dudu.tools.base64;

import java.io.IOException;

public
class CEStreamExhausted extends IOException {
}
