/*
 * Serves as the home screen. It loads a banner and an interstitial, spins four promo images and
 * routes clicks. The two main buttons store their id in pendingButtonId, then either show a loaded
 * interstitial or open their screen at once. When a shown ad closes, its listener reads that id,
 * opens the matching screen and loads another ad. The promo images and the overflow menu open
 * store pages, a privacy page or a share sheet through implicit intents.
 */
package com.selvinor.sketchphotoeditor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lefpro.sketchphotoeditorEfffect.R;
import com.selvinor.sketchphotoeditor.utilities.AppUtils;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
	private Toolbar toolbar;
	private Animation rotateAnimation;
	private InterstitialAd interstitialAd;
	/**
	 * Holds the id of the last pressed main button; 0 until a press, so onAdClosed() opens nothing
	 * before then.
	 */
	private int pendingButtonId;
	/**
	 * Package name of the promo app tapped last; it is written and used inside the same click
	 * case.
	 */
	private String selectedPackage;

	/**
	 * Must run after setContentView, because it looks up adView. The listener is attached after
	 * the first load starts, which works because it acts only when an ad closes.
	 */
	private void setupAds() {
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_inter));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new InterstitialCloseListener());
	}

	/**
	 * Called after each close, because a shown interstitial must be loaded again before isLoaded()
	 * returns true once more.
	 */
	private void reloadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private void setupToolbar() {
		this.toolbar = findViewById(R.id.toolbar);
		TextView titleText = findViewById(R.id.toolbar_title);
		AppUtils.applyFont(getApplicationContext(), titleText);
		setSupportActionBar(this.toolbar);
		// Clears the action bar title so that only the custom toolbar_title text shows.
		getSupportActionBar().setTitle(null);
		// One Animation instance is shared by all four images, so they rotate in step.
		rotateAnimation = AnimationUtils
				.loadAnimation(this, R.anim.rotate_my);
		findViewById(R.id.imgApp1).startAnimation(rotateAnimation);
		findViewById(R.id.imgApp2).startAnimation(rotateAnimation);
		findViewById(R.id.imgApp3).startAnimation(rotateAnimation);
		findViewById(R.id.imgApp4).startAnimation(rotateAnimation);

	}

	private void setupClickListeners() {
		findViewById(R.id.btnSketchEffect).setOnClickListener(this);
		findViewById(R.id.btnSempleImg).setOnClickListener(this);
		findViewById(R.id.imgApp1).setOnClickListener(this);
		findViewById(R.id.imgApp2).setOnClickListener(this);
		findViewById(R.id.imgApp3).setOnClickListener(this);
		findViewById(R.id.imgApp4).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the setup calls, because each of them looks up views.
		setContentView(R.layout.activity_start);

		this.setupAds();
		this.setupToolbar();
		this.setupClickListeners();
		// Applies the title font a second time, this time with the activity context rather than
		// the application context.
		applyTitleStyle();
	}

	private void openMoreApps() {
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:" + PublisherInfo.publisherName));
		// A device with no app for market: URIs throws ActivityNotFoundException, which is caught
		// and shown as a toast.
		try {
			startActivity(browseIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	private void openPrivacyPolicy() {
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://policy.example/privacy"));
		startActivity(browseIntent);
	}

	private void rateApp() {
		try {
			// Opens the store page for this app's own installed package name.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + this.getPackageName())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	private void shareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		// The shared text ends with a Play Store link built from this app's package name.
		share.putExtra(
				Intent.EXTRA_TEXT,
				getString(R.string.app_name)
						+ "\n Turn your photo into awesome Sketch art Try it Now : https://play.google.com/store/apps/details?id="
						+ getPackageName());
		share.setType("text/plain");
		startActivity(share);
	}

	class InterstitialCloseListener extends AdListener {
		// Opens the screen of the button that was pressed and loads the next ad
		@Override
		public void onAdClosed() {
			switch (pendingButtonId) {
			case R.id.btnSempleImg:
				openSampleActivity();
				break;
			case R.id.btnSketchEffect:
				openImportPic();
				break;
			default:
				break;
			}
			reloadInterstitialAd();
		}
	}

	private void openSampleActivity() {
		startActivity(new Intent(this, SampleActivity.class));
	}

	private void openImportPic() {
		startActivity(new Intent(this, ImportPic.class));
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_start_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_more_app:
			openMoreApps();
			break;

		case R.id.action_privacy:
			openPrivacyPolicy();
			break;

		case R.id.action_rate:
			rateApp();
			break;

		case R.id.action_share_app:
			shareApp();
			break;

		}
		// Returns true even for item ids not matched above, so the event is always treated as
		// handled.
		return true;
	}

	void applyTitleStyle() {
		TextView titleText = findViewById(R.id.toolbar_title);
		AppUtils.applyFont(this, titleText);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSketchEffect:
			// The id is stored before show(), so onAdClosed can open ImportPic after the ad. If no
			// ad is loaded, the screen opens straight away and the stored id goes unused.
			pendingButtonId = R.id.btnSketchEffect;
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				openImportPic();
			}
			break;
		case R.id.btnSempleImg:
			// Same pattern as above, but it leads to SampleActivity.
			pendingButtonId = R.id.btnSempleImg;
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				openSampleActivity();

			}
			break;

		case R.id.imgApp1:
			selectedPackage = "com.example.find.differencebedrooms";
			Intent bedrooms = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + selectedPackage));
			startActivity(bedrooms);
			break;

		case R.id.imgApp2:
			selectedPackage = "com.example.find.differencebedrooms2";
			Intent bedrooms2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + selectedPackage));
			startActivity(bedrooms2);
			break;

		case R.id.imgApp3:
			selectedPackage = "com.example.find.differenceDesserts";
			Intent desserts = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + selectedPackage));
			startActivity(desserts);
			break;

		case R.id.imgApp4:
			selectedPackage = "com.example.find.differenceHouses";
			Intent houses = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + selectedPackage));
			startActivity(houses);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Calls finish() directly instead of the default back handling, so this screen closes.
		finish();
	}
}
