package com.sytanix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.app.common.PublicStatic;
import com.sytanix.stub.AppServer;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * 启动应用：像手机桌面一样，按清单里 MAIN/LAUNCHER 的 intent 打开首屏（宿主为 Robolectric），
 * 服务器替身监听 app.properties 中 portUrl 的端口。打印标题与文字，截图写到 target/start.png。
 * 只按名字运行：mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start(URI.create(PublicStatic.getProperties("portUrl")).getPort());
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
			launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			System.out.println("title: " + activity.getTitle());
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: target/start.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
		} else if (v.isClickable()) {
			System.out.println("tile: " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
