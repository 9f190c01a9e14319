/*
 * Runs the launch sequence. onCreate starts loading an interstitial, binds four image views, posts
 * a timer and chains fade animations, so each image appears when the one before it ends. When the
 * timer fires, the activity finishes and either shows the loaded ad or opens the next screen at
 * once. If the ad is shown, its close listener opens the next screen. The timer path and the ad
 * listener share pendingAction, and onDestroy removes a timer that has not yet run.
 */
package com.selvinor.sketchphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;

/**
 * Splash screen: four images fade in one after another, and after splashDelay it finishes itself
 * and then either calls interstitialAd.show() or opens StartActivity.
 */
public class SplashScreenActivity extends Activity {
	/**
	 * Delay in milliseconds before SplashTimer runs.
	 */
	private static int splashDelay = 3000;
	/**
	 * A non-zero marker that ShowAdRunnable stores, so the close listener can tell that the timer
	 * has already run.
	 */
	private static final int OPEN_START_ACTIVITY = 101;
	/**
	 * Stays 0 until ShowAdRunnable runs, so an earlier onAdClosed() opens nothing.
	 */
	private int pendingAction;
	RelativeLayout mainLayout;
	private Animation firstAnimation, secondAnimation, thirdAnimation,
			fourthAnimation;
	private ImageView imageView1, imageView2, imageView3, imageView4;
	private InterstitialAd interstitialAd;
	private final Handler splashHandler = new Handler();
	/**
	 * One Runnable instance is kept so the object that is posted is the same one that onDestroy
	 * removes.
	 */
	private final Runnable splashTimer = new SplashTimer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// Ads are set up before the timer is posted, so the interstitial has the whole delay to
		// load.
		this.setupAds();
		bindViews();
		startSplashTimer();
	}

	private void startSplashTimer() {
		splashHandler.postDelayed(splashTimer, splashDelay);
		startAnimations();
	}

	private void bindViews() {
		mainLayout = findViewById(R.id.ll_main);
		imageView1 = findViewById(R.id.ivImg1);
		imageView2 = findViewById(R.id.ivImg2);
		imageView3 = findViewById(R.id.ivImg3);
		imageView4 = findViewById(R.id.ivImg4);
	}

	class SplashTimer implements Runnable {
		@Override
		public void run() {
			finish();
			// splashHandler was created on the main thread, so this runs ShowAdRunnable at once
			// rather than queueing it, after finish() has been requested.
			runOnUiThread(new ShowAdRunnable());
		}

		class ShowAdRunnable implements Runnable {
			@Override
			public void run() {

				// Set before show(), because InterstitialCloseListener reads it when the ad closes
				// to decide whether to open StartActivity.
				pendingAction = OPEN_START_ACTIVITY;
				// Shows the interstitial if it is ready, otherwise goes straight on
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					openStartActivity();

				}
			}
		}
	}

	private void openStartActivity() {
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		// Leaving before the timer fires cancels it, so no screen opens after the user left.
		splashHandler.removeCallbacks(splashTimer);
		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Only OPEN_START_ACTIVITY opens StartActivity; any other value does nothing, but an ad is
	 * still reloaded.
	 */
	class InterstitialCloseListener extends AdListener {
		// Opens the pending screen and loads the next ad
		@Override
		public void onAdClosed() {
			switch (pendingAction) {
			case OPEN_START_ACTIVITY:
				openStartActivity();
				break;
			default:
				break;
			}
			// Each close starts a new load request, whatever pendingAction holds.
			loadInterstitialAd();
		}
	}

	private void setupAds() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_inter));
		interstitialAd.setAdListener(new InterstitialCloseListener());
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();

	}

	/**
	 * All four animations are loaded here, but only the first one starts. Each listener shows and
	 * starts the next image when the previous fade ends, so the images appear in the order 1, 2,
	 * 3, 4.
	 */
	private void startAnimations() {
		firstAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_1);
		secondAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_2);
		thirdAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_3);
		fourthAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_4);

		// The listeners set just below still take effect, because the animation begins on the next
		// drawn frame and not inside startAnimation.
		imageView1.setVisibility(View.VISIBLE);
		imageView1.startAnimation(firstAnimation);

		// Animation listener handling
		firstAnimation.setAnimationListener(new ImageTwoAnimationListener());
		secondAnimation
				.setAnimationListener(new ImageThreeAnimationListener());
		thirdAnimation
				.setAnimationListener(new ImageFourAnimationListener());
		// The fourth fade ends the chain, so its listener does nothing.
		fourthAnimation.setAnimationListener(new NoOpAnimationListener());
	}

	class ImageTwoAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			imageView2.setVisibility(View.VISIBLE);
			imageView2.startAnimation(secondAnimation);

		}

	}

	class ImageThreeAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			imageView3.setVisibility(View.VISIBLE);
			imageView3.startAnimation(thirdAnimation);

		}

	}

	class ImageFourAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			imageView4.setVisibility(View.VISIBLE);
			imageView4.startAnimation(fourthAnimation);
		}

	}

	class NoOpAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
		}
	}

}
