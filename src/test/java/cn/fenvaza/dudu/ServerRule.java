package cn.fenvaza.dudu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.fenvaza.dudu.common.protocol.ProtocolBase;
import cn.fenvaza.dudu.tools.Network;
import server.Server;

/** Starts the server stand-in on a free port, points the app's Network at it, and sends protocols. */
public class ServerRule extends ExternalResource {
	public Server server;
	final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
	/** The screens of the test not destroyed yet, oldest first, with how far each one has come. */
	final Map<Activity, String> screens = new LinkedHashMap<Activity, String>();

	@Override
	protected void before() throws Exception {
		server = Server.start(0);
		System.setProperty("dudu.server", "http://127.0.0.1:" + server.port());
		org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { screens.put(a, "created"); }
			public void onActivityStarted(Activity a) { screens.put(a, "started"); }
			public void onActivityResumed(Activity a) { screens.put(a, "resumed"); }
			public void onActivityPaused(Activity a) { screens.put(a, "started"); }
			public void onActivityStopped(Activity a) { screens.put(a, "created"); }
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) { screens.remove(a); }
		});
	}

	/**
	 * Ends what the test started, so that none of it runs in the next test (the main looper and the app's
	 * singletons are shared): the replies still on their way reach their screens; the screens still open are
	 * destroyed as Android would, which stops their timers (the map's location poll, ...) and takes their
	 * windows away, so what their own threads post later (e.g. the 120 s code countdown) lays nothing out.
	 */
	@Override
	protected void after() {
		settle();
		List<Activity> open = new ArrayList<Activity>(screens.keySet());
		Collections.reverse(open);
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		for (Activity a : open) {
			String step = screens.get(a);
			if (step == null) continue;
			if (step.equals("resumed")) in.callActivityOnPause(a);
			if (!step.equals("created")) in.callActivityOnStop(a);
			in.callActivityOnDestroy(a);
			View window = a.getWindow().peekDecorView();
			if (window != null && window.getParent() != null) a.getWindowManager().removeViewImmediate(window);
		}
		settle();
		System.clearProperty("dudu.server");
		server.stop();
	}

	/** Runs the main looper until no request of the app's Network is on its way (each is a thread of its own). */
	static void settle() {
		long end = System.currentTimeMillis() + 20000;
		do {
			while (sending() && System.currentTimeMillis() < end) LockSupport.parkNanos(5000000);
			shadowOf(Looper.getMainLooper()).idle();
		} while (sending() && System.currentTimeMillis() < end);
	}

	static boolean sending() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == Network.class) return true;
		return false;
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
