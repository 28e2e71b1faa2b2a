package com.garretix.breakfast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.breakfast.ui.FrameActivity;
import com.garretix.breakfast.ui.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.RecipeServer;

/**
 * The start: runs the app in its host, Robolectric (README: mvn -q test -Dtest=AppLauncher).
 * It starts the recipe server stand-in, points the app at it, starts WelcomeActivity, waits as a
 * user would and follows it into FrameActivity, then taps each tab button and prints what the
 * screen shows. The tests use its helpers to wait for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		RecipeServer server = new RecipeServer().proxyThisJvm();
		try {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			print("欢迎页", welcome.getWindow().getDecorView());
			settle(Duration.ofSeconds(3));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
			settle(Duration.ZERO);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				print("对话框", dialog.getWindow().getDecorView());
			}
			int[] tabs = { R.id.id_frame_1_rela, R.id.id_frame_2_rela, R.id.id_frame_3_rela };
			for (int tab : tabs) {
				frame.findViewById(tab).performClick();
				settle(Duration.ZERO);
				print("标签 " + ((TextView) ((ViewGroup) frame.findViewById(tab)).getChildAt(1)).getText(), frame.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the clock run on by the given time, and background requests finish and call back. */
	public static void settle(Duration time) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		throw new AssertionError("the app did not get there in 10 s");
	}

	/** The texts that a person sees in the view, in order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			texts.add("[图片 " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void print(String screen, View view) {
		System.out.println("== " + screen + " ==");
		for (String text : visibleTexts(view)) {
			System.out.println("  " + text);
		}
	}
}
