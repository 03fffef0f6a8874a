// Starts the app as a person would on a device, with the stand-in server: README's start command runs it.
// It prints each tab's visible text, saves a screenshot of each tab under target/, and stops.
package com.allatia.showclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allatia.showclass.Activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		StubServer.start();
		MainActivity main = AppHost.start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		int[] tabs = { R.id.home, R.id.lesson, R.id.user };
		String[] names = { "home", "lessons", "me" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			AppHost.run(i == 0 ? 3000 : 1000);
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
			System.out.println("===== tab " + names[i] + " =====");
			System.out.print(AppHost.visibleText(page));
			View screen = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			String file = "target/start-" + names[i] + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(screenshot: " + file + ")");
		}
	}
}
