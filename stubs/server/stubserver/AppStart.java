package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvotia.activity.MGInitAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: the host's part of launching the app, with Robolectric as the host. It starts the
 * server replacement, launches the app from its launcher (MGApp, then MGInitAct), runs the main
 * looper until the app has moved on to the deal list, lets that screen load, and writes a picture
 * of it to target/start-screen.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.useAsProxy();
		try {
			Activity splash = Robolectric.buildActivity(MGInitAct.class).setup().get();
			Intent next = null;
			for (int i = 0; i < 1000 && next == null; i++) {
				run(10);
				next = shadowOf(splash).getNextStartedActivity();
			}
			if (next == null) {
				throw new IllegalStateException("the app did not leave its splash screen");
			}
			System.out.println("The app moved on to " + next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			for (int i = 0; i < 200; i++) {
				run(10);
			}
			View root = screen.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File("target/start-screen.png");
			OutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void run(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
	}
}
