// Part of the stand-in backend (stubs/server): a refused request. Server answers it as
// HTTP 200 {"code":code,"msg":msg}; code 1 is the ordinary failure the app shows.
package server;

public class Fail extends Exception {
	public final int code;
	public final String msg;

	public Fail(String msg) {
		this(1, msg);
	}

	public Fail(int code, String msg) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}
}
