/*
 * Drives the launcher activity under Robolectric through its three scenes (start, stink chooser,
 * stink picture) and checks sound playback, banner and interstitial calls, scene flipping, back
 * handling, lifecycle forwarding and two helper classes. Every test begins from launch(), which
 * builds the activity fresh. The small helpers find views, send touches at (10,10), advance the
 * paused main looper by simulated time, and read AdmobLoader's private interstitial field by
 * reflection. The assertions rely on the ad classes counting loads and shows and recording the
 * banner's last lifecycle state.
 */
package com.ixritec.stinkysmellingphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SceneControllerActivityTest {

	private ActivityController<? extends SceneControllerActivity> controller;
	private SceneControllerActivity activity;

	/** Registers the fly sound with the host, then starts the app from its launcher intent. */
	@Before
	public void launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// ShadowMediaPlayer can only prepare a data source it has media info for, so the fly
		// sound's resource URI is registered first, with a 1000 ms duration and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.fly),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// The activity class is taken from the manifest's launcher entry, so whichever
		// SceneControllerActivity subclass launches is tested; asSubclass throws
		// ClassCastException if the launcher is not one.
		Class<? extends SceneControllerActivity> main = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(SceneControllerActivity.class);
		controller = Robolectric.buildActivity(main, launcher).setup();
		activity = controller.get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private View sceneView(SceneControllerActivity.FragmentScene<?> scene, int id) {
		return scene.getView().findViewById(id);
	}

	private AdView banner() {
		return (AdView) view(R.id.down_ad_banner);
	}

	/**
	 * Reads the private field by reflection; it is null for a loader built with ads off, as the
	 * last ad test asserts.
	 */
	private static InterstitialAd interstitial(AdmobLoader loader) throws Exception {
		Field f = AdmobLoader.class.getDeclaredField("mInterstitial");
		f.setAccessible(true);
		return (InterstitialAd) f.get(loader);
	}

	/**
	 * Moves the main looper's clock forward by ms and runs everything due by then, so delayed
	 * posts and animations advance deterministically.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(View v, int action) {
		// MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): one event at (10,10)
		// inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private void chooseStink(int choiceId) {
		view(R.id.stink).performClick();
		view(choiceId).performClick();
	}

	@Test
	public void launchShowsStartSceneAndLoadsSoundAndAds() throws Exception {
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		View stink = view(R.id.stink);
		assertTrue(stink.isEnabled() && view(R.id.more).isEnabled());
		// A non-zero size shows that setup() got the start scene through layout.
		assertTrue(stink.getWidth() > 0 && stink.getHeight() > 0);
		assertTrue(activity.mPlayer.isLooping());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.mPlayer).getState());
		// Launch loads the banner once, and the interstitial reports loaded straight away because
		// its loadAd marks it loaded.
		assertEquals(1, banner().loads);
		InterstitialAd ad = interstitial(activity.mAdLoader);
		assertEquals(activity.getString(R.string.ad_banner_id_interstitial), ad.adUnitId);
		assertTrue(ad.isLoaded());
	}

	@Test
	public void stinkButtonSlidesToChooserAndStaysDisabledUntilStartSceneShows() {
		View stink = view(R.id.stink);
		stink.performClick();
		assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
		assertEquals(1, activity.mCurrentSceneIndex);
		assertFalse(stink.isEnabled());
		// Unlike the more button, the stink button must stay disabled through pause and resume
		// while the chooser is showing.
		controller.pause().resume();
		assertFalse(stink.isEnabled());
		activity.onBackPressed();
		assertEquals(0, activity.mCurrentSceneIndex);
		assertTrue(stink.isEnabled());
	}

	@Test
	public void moreButtonOpensStoreSearchAndFallsBackToWeb() {
		View more = view(R.id.more);
		more.performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
		// The expected prefix includes the space after "pub:".
		assertTrue(market.getData().toString().startsWith("market://search?q=pub: "));
		assertFalse(more.isEnabled());
		controller.pause().resume();
		assertTrue(more.isEnabled());

		// The web fallback reuses the market URI's encoded query; a browser is registered for
		// exactly this intent, and checkActivities(true) makes starting an activity that nothing
		// resolves fail, so the market intent cannot start and the second click must open the web
		// one.
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/search?" + market.getData().getEncodedQuery()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		more.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(web.getData(), opened.getData());
	}

	@Test
	public void eachChoicePutsItsPicturesOnTheStinkScene() {
		// Each row holds a choice button id, the expected back drawable and the expected front
		// drawable; manure and socks reuse the fish background.
		int[][] choices = {
				{R.id.stinkchoose1, R.drawable.skunk_back, R.drawable.skunk},
				{R.id.stinkchoose2, R.drawable.homless_back, R.drawable.homless},
				{R.id.stinkchoose3, R.drawable.fish_back, R.drawable.fish},
				{R.id.stinkchoose5, R.drawable.fish_back, R.drawable.manure},
				{R.id.stinkchoose6, R.drawable.bucket_back, R.drawable.bucket},
				{R.id.stinkchoose7, R.drawable.fish_back, R.drawable.socks}};
		for (int[] choice : choices) {
			chooseStink(choice[0]);
			assertEquals(2, activity.mSceneFlipper.getDisplayedChild());
			ImageView back = (ImageView) view(R.id.stink_image_back);
			ImageView front = (ImageView) view(R.id.stink_image_front);
			assertEquals(choice[1], shadowOf(back.getDrawable()).getCreatedFromResId());
			assertEquals(choice[2], shadowOf(front.getDrawable()).getCreatedFromResId());
			// Only the homeless and manure front pictures are expected to be cropped; all other
			// choices fit inside the view.
			boolean cropped = choice[2] == R.drawable.homless || choice[2] == R.drawable.manure;
			assertEquals(cropped ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER,
					front.getScaleType());
			// Jumps straight back to the start scene so the next row's chooseStink begins with the
			// stink button enabled.
			activity.showSceneByIndex(0);
		}
	}

	@Test
	public void holdingThePictureStinksAndReleasingStopsItOnce() {
		chooseStink(R.id.stinkchoose1);
		View back = view(R.id.stink_image_back);
		View front = view(R.id.stink_image_front);
		assertEquals(View.INVISIBLE, back.getVisibility());

		// The pulse never ends, so the looper is idled only once it is cancelled.
		touch(front, MotionEvent.ACTION_DOWN);
		assertTrue(activity.mPlayer.isPlaying());
		assertEquals(View.VISIBLE, back.getVisibility());
		// At the press the background starts at scale 0, the start of its pulse.
		assertEquals(0f, back.getScaleX(), 0f);

		touch(front, MotionEvent.ACTION_UP);
		assertFalse(activity.mPlayer.isPlaying());
		// Right after release the fade has not run yet; 300 ms of looper time is enough for it to
		// reach 0.
		assertEquals(1f, back.getAlpha(), 0f);
		idle(300);
		assertEquals(0f, back.getAlpha(), 0f);

		// A second stop would start the fade again from full alpha.
		touch(front, MotionEvent.ACTION_UP);
		activity.onBackPressed();
		assertEquals(0f, back.getAlpha(), 0f);
	}

	@Test
	public void backStepsToPreviousSceneThenShowsLoadedInterstitial() throws Exception {
		InterstitialAd ad = interstitial(activity.mAdLoader);
		chooseStink(R.id.stinkchoose3);
		touch(view(R.id.stink_image_front), MotionEvent.ACTION_DOWN);
		// Leaves the stink scene while the sound plays, so the back button must also stop
		// playback.
		sceneView(activity.mSceneStink, R.id.but_back).performClick();
		assertFalse(activity.mPlayer.isPlaying());
		assertEquals(1, activity.mSceneFlipper.getDisplayedChild());
		// The interstitial is not shown at once but within 250 ms; the second load comes from the
		// reload after the ad closes, since show() closes it immediately.
		assertEquals(0, ad.shows);
		idle(250);
		assertEquals(1, ad.shows);
		assertEquals(2, ad.loads);

		sceneView(activity.mSceneStinkChoose, R.id.but_back).performClick();
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		idle(250);
		assertEquals(2, ad.shows);

		view(R.id.stink).performClick();
		// A back key pair from the chooser returns to the start scene without finishing, and only
		// a back press on the start scene finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showSceneByIndexJumpsAndCallsShow() {
		view(R.id.stink).performClick();
		// Jumps from the chooser straight to the stink scene, skipping any choice click.
		activity.showSceneByIndex(2);
		assertEquals(2, activity.mCurrentSceneIndex);
		activity.showSceneByIndex(0);
		assertEquals(0, activity.mSceneFlipper.getDisplayedChild());
		assertTrue(view(R.id.stink).isEnabled());
	}

	@Test
	public void pauseResumeAndDestroyReachSceneBannerAndSound() {
		chooseStink(R.id.stinkchoose2);
		// A pause before any press must leave the sound playable, as on a device.
		shadowOf(activity.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller.pause().resume();
		touch(view(R.id.stink_image_front), MotionEvent.ACTION_DOWN);
		assertTrue(activity.mPlayer.isPlaying());
		controller.pause();
		assertFalse(activity.mPlayer.isPlaying());
		assertEquals("paused", banner().state);
		idle(300);
		// Pausing during a press also runs the background fade, done within 300 ms.
		assertEquals(0f, view(R.id.stink_image_back).getAlpha(), 0f);
		controller.resume();
		assertEquals("resumed", banner().state);
		assertEquals(2, activity.mCurrentSceneIndex);
		controller.pause().stop().destroy();
		// After destroy the player must be in END, meaning it was released, and the banner must
		// have been told to destroy.
		assertTrue(activity.isDestroyed);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer).getState());
		assertEquals("destroyed", banner().state);
	}

	@Test
	public void admobLoaderShowsAtStartOnlyWhenEnabled() throws Exception {
		// With showing enabled the interstitial appears 5000 ms after loadAd: none at 4900 ms, one
		// after 100 ms more.
		AdmobLoader shown = new AdmobLoader(true).loadAd(activity, R.id.down_ad_banner, true);
		idle(4900);
		assertEquals(0, interstitial(shown).shows);
		idle(100);
		assertEquals(1, interstitial(shown).shows);

		// With ads off no interstitial is created and no banner call is forwarded; state is
		// cleared first so only this loader's calls could set it.
		AdmobLoader off = new AdmobLoader(false).loadAd(activity, R.id.down_ad_banner, true);
		banner().state = null;
		off.onPause();
		off.onResume();
		off.onDestroy();
		off.showInterstitial();
		idle(6000);
		assertNull(interstitial(off));
		assertNull(banner().state);
	}

	@Test
	public void menuKeyIsConsumedAndOtherKeysAreNot() {
		// MENU is reported handled and any other key, such as A, is passed on.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void sceneAppearsAfterItsSlideInAndLaysOutOnce() {
		// calls[0] counts onSceneAppear and calls[1] counts onLayoutInflated.
		final int[] calls = new int[2];
		SceneControllerActivity.FragmentScene<SceneControllerActivity> scene =
				new SceneControllerActivity.FragmentScene<SceneControllerActivity>() {
					@Override
					public void onSceneAppear() {
						calls[0]++;
					}

					@Override
					public void onLayoutInflated() {
						calls[1]++;
					}
				};
		scene.onAttach(activity);
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
		scene.linkSceneAnimation(anim);
		// The linked animation is started and sampled at 0 and 1000 ms twice, and the scene must
		// appear only once across both runs.
		for (int run = 0; run < 2; run++) {
			anim.start();
			anim.getTransformation(0, new Transformation());
			anim.getTransformation(1000, new Transformation());
		}
		assertEquals(1, calls[0]);

		View v = new FrameLayout(activity);
		scene.onViewCreated(v, null);
		// Three global-layout passes, one before the view has a size and two after it is laid out
		// at 10x10, must give exactly one onLayoutInflated.
		v.getViewTreeObserver().dispatchOnGlobalLayout();
		v.layout(0, 0, 10, 10);
		v.getViewTreeObserver().dispatchOnGlobalLayout();
		v.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(1, calls[1]);
	}

	@Test
	public void utilsConvertAndAddOffsetsUpToAncestor() {
		// fToInt rounds 2.5 up to 3, and rToG turns pi radians into 180 degrees.
		assertEquals(3, Utils.fToInt(2.5f));
		assertEquals(180f, Utils.rToG((float) Math.PI), 1e-4f);
		FrameLayout root = new FrameLayout(activity);
		root.setId(42);
		FrameLayout middle = new FrameLayout(activity);
		View leaf = new View(activity);
		root.addView(middle);
		middle.addView(leaf);
		// Offsets add up to the ancestor with id 42 but not including it: left 10 + 3 = 13, top 20
		// + 4 = 24.
		middle.layout(10, 20, 100, 100);
		leaf.layout(3, 4, 50, 50);
		assertEquals(13, Utils.getRelativeLeft(leaf, 42));
		assertEquals(24, Utils.getRelativeTop(leaf, 42));
	}
}
