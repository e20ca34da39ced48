package cn.fenvaza.dudu;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import cn.fenvaza.dudu.common.protocol.ProtocolBase;
import cn.fenvaza.dudu.tools.Network;
import server.Server;

/** Starts the server stand-in on a free port, points the app's Network at it, and sends protocols. */
public class ServerRule extends ExternalResource {
	public Server server;
	final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

	@Override
	protected void before() throws Exception {
		server = Server.start(0);
		System.setProperty("dudu.server", "http://127.0.0.1:" + server.port());
	}

	@Override
	protected void after() {
		System.clearProperty("dudu.server");
		server.stop();
	}

	/** A delegate of any protocol that records the callback's name and arguments. */
	@SuppressWarnings("unchecked")
	public <T> T delegate(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
			Object[] a = new Object[(args == null ? 0 : args.length) + 1];
			a[0] = m.getName();
			if (args != null) System.arraycopy(args, 0, a, 1, args.length);
			answers.add(a);
			return null;
		});
	}

	/** Sends the protocol as the app does and waits for its delegate: [callback name, args...]. */
	public Object[] send(ProtocolBase protocol) throws Exception {
		new Network().send(protocol, 1);
		final Object[][] a = new Object[1][];
		App.waitFor(() -> (a[0] = answers.poll(10, TimeUnit.MILLISECONDS)) != null);
		return a[0];
	}

	/** Registers and activates an account through the app's protocols. */
	public void newAccount(String phone, String password) throws Exception {
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		cn.fenvaza.dudu.common.protocol.Protocol_register r = new cn.fenvaza.dudu.common.protocol.Protocol_register()
				.setDelete(delegate(cn.fenvaza.dudu.common.protocol.Protocol_register.Protocol_registerDelegate.class));
		r.setData(c, phone, password);
		send(r);
		cn.fenvaza.dudu.common.protocol.Protocol_postVertify v = new cn.fenvaza.dudu.common.protocol.Protocol_postVertify()
				.setDelete(delegate(cn.fenvaza.dudu.common.protocol.Protocol_postVertify.Protocol_postVertifyDelegate.class));
		v.setData(c, phone, password, account(phone).optString("code"));
		if (!"postVertifySuccess".equals(send(v)[0])) throw new AssertionError("account not activated");
	}

	/** The row of the account in the server's state (e.g. for the code it "sent" by SMS). */
	public JSONObject account(String phone) {
		return server.store.find("users", "account", phone);
	}
}
