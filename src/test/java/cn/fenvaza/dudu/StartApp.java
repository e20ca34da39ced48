package cn.fenvaza.dudu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/**
 * Starts the app from its launcher screen against the server named by -Ddudu.server, follows the screens it
 * opens, prints where it lands and saves a screenshot in target/screenshots. With -Ddudu.phone and -Ddudu.password
 * it logs in on the login screen. The app's saved settings are kept in target/app-state between runs.
 * Not a test: run it with  mvn -q test -Dtest=StartApp -Ddudu.server=http://127.0.0.1:8151
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	static final File STATE = new File("target/app-state");

	@Test
	public void run() throws Exception {
		File prefs = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs");
		copy(STATE, prefs);
		Activity screen = follow(Robolectric.buildActivity(Activity_start.class).setup().get());
		String phone = System.getProperty("dudu.phone");
		if (screen instanceof Activity_login && phone != null) {
			App.type(screen, R.id.et_uesrname, phone);
			App.type(screen, R.id.et_password, System.getProperty("dudu.password", ""));
			App.tap(screen, R.id.btn_login);
			screen = follow(screen);
		}
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File shot = new File("target/screenshots", screen.getClass().getSimpleName() + ".png");
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		copy(prefs, STATE);
		System.out.println("Landed on " + screen.getClass().getName() + "; screenshot " + shot);
	}

	/** Follows the screens the app starts by itself until none is started for a few seconds. */
	static Activity follow(Activity screen) throws Exception {
		while (true) {
			Intent next = null;
			for (int i = 0; i < 200 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
				next = shadowOf(screen).getNextStartedActivity();
				if (next == null) Thread.sleep(20);
			}
			if (next == null || next.getComponent() == null) return screen;
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	static void copy(File from, File to) throws Exception {
		File[] files = from.listFiles();
		if (files == null) return;
		to.mkdirs();
		for (File f : files)
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
