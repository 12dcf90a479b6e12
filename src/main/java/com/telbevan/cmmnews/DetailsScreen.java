/*
 * Shows one news item fetched from the server by id: a title, an HTML description and a header
 * image, plus a play button that swaps in an embedded YouTube player for video items. onCreate
 * reads the id and image URL from the launching intent, starts NewsDetailsAsyncTask when a
 * connection is present, and wires the buttons. The task's onPostExecute fills the views and
 * overwrites the video fields that the favourite and watch-later buttons save to the local
 * database. Static fields such as YOUTUBE_VIDEO_ID carry the fetched video id to the player
 * callback. A share popup offers WhatsApp, Facebook, Twitter and mail.
 */
package com.telbevan.cmmnews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevan.cmmnews.database.DBAdapter;
import com.telbevan.cmmnews.database.NewsItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, favourite, watch-later, play and subscribe
 * buttons, and its own listener for YouTube player initialization.
 */
public class DetailsScreen extends YouTubeBaseActivity implements
YouTubePlayer.OnInitializedListener, OnClickListener {
	/**
	 * Request code handed to the YouTube error dialog; onActivityResult compares against it to
	 * decide whether to retry player initialization.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	LinearLayout btnBack;
	LinearLayout btnShare;
	TextView header;

	EditText details;

	ImageView bigimage;

	private AdView adView;
	TextView txtTitle;
	TextView txtDesc;

	YouTubePlayerView youTubePlayerView;
	FrameLayout frameLayout;
	FrameLayout frameLayout1;
	ImageButton btnplay;

	String videoid;
	String videoname;
	String videodescription;
	String videotitle;
	ImageLoader imageLoader;

	ImageView btnFavorite;
	ImageView btnWatch;
	ImageView btnSubscribe;

	/**
	 * Set in onPostExecute from the first result and read later by onInitializationSuccess; being
	 * static, it keeps the last fetched id across instances of the screen.
	 */
	public static String YOUTUBE_VIDEO_ID = "";
	public static String NewsImage = "";
	public static String NewsId = "";
	public static String VideoType = "";
	public static String Newsimage = "";

	/**
	 * Filled only when the intent carries "cat" and otherwise keeps whatever an earlier launch
	 * stored, since it is static; it is handed back to HomeScreen as "cat_digit".
	 */
	public static String category;

	public static String NewsTitle = "";

	public boolean isPlay = false;

	int screenHeight, screenWidth, imgheight, imgwidth;
	public boolean isVideo = false;
	String videoType = "";
	Typeface sidemenuTypeFace;

	private ConnectionDetector cd;

	public static String you_tube_img = "";
	DisplayImageOptions options;
	Bitmap imgthumBitmap = null;
	public ImageLoaderSweetNSpicy imgLoaderSocket;

	Dialog popupDialog;

	private boolean isInternetPresent = false;
	public static Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must run before setContentView, which the platform enforces by
		// throwing if the content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_details);

		youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
		frameLayout = (FrameLayout) findViewById(R.id.frame);
		frameLayout1 = (FrameLayout) findViewById(R.id.frame1);

		Intent intent = getIntent();
		// NewsId is sent to the server as "id"; NewsImage is the header image used for items that
		// are not videos.
		NewsId = intent.getStringExtra("NewsId");
		NewsImage = intent.getStringExtra("NewsImage");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// For a 1080-pixel-wide screen this gives imgheight 385 and imgwidth 432, the casts
		// truncating 385.7 and 432.0.
		imgheight = (int) ((screenWidth) / 2.8);
		imgwidth = (int) ((screenWidth) / 2.5);

		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		// Starting the task here is harmless even though the views are looked up below:
		// onPostExecute is posted to the main thread and cannot run until onCreate has returned.
		if (isInternetPresent) {
			new NewsDetailsAsyncTask().execute();
		} else {
			Toast.makeText(DetailsScreen.this, R.string.internet_not_available,
			Toast.LENGTH_SHORT).show();
		}

		imageLoader = ImageLoader.getInstance();
		sidemenuTypeFace = Typeface.createFromAsset(getAssets(),
		"fonts/Gabriela-Regular.ttf");

		// Static client used by shareOnFacebook and FacebookPost; a new one replaces it on every
		// onCreate.
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest re = new AdRequest.Builder().build();
		adView.loadAd(re);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int width = displaymetrics.widthPixels;

		int postImgWidth = (int) (width / 1.7);
		int postImgHeight = (int) (width / 1.1);
		btnBack = (LinearLayout) findViewById(R.id.btnback);
		btnShare = (LinearLayout) findViewById(R.id.btnshare);
		header = (TextView) findViewById(R.id.header);

		txtTitle = (TextView) findViewById(R.id.title);
		txtDesc = (TextView) findViewById(R.id.txtdesc);

		btnFavorite = (ImageView) findViewById(R.id.btnfavorite);
		btnWatch = (ImageView) findViewById(R.id.btnwatch);
		btnSubscribe = (ImageView) findViewById(R.id.btnsubscribe);

		details = (EditText) findViewById(R.id.video_description);

		bigimage = (ImageView) findViewById(R.id.video_big_image);
		btnplay = (ImageButton) findViewById(R.id.btn_play);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon)
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.init(ImageLoaderConfiguration
		.createDefault(getBaseContext()));

		// Without the "cat" extra these fields stay null when the database checks below run, and
		// they are overwritten once the news task completes.
		if (getIntent().hasExtra("cat")) {

			category = getIntent().getStringExtra("cat");
			videoid = getIntent().getStringExtra("VideoId");
			videoname = getIntent().getStringExtra("YoutubeLink");
			videodescription = getIntent().getStringExtra("Description");
			videotitle = getIntent().getStringExtra("Title");

		}

		header.setTypeface(sidemenuTypeFace);
		txtTitle.setTypeface(sidemenuTypeFace);
		txtDesc.setTypeface(sidemenuTypeFace);
		details.setTypeface(sidemenuTypeFace);

		// Both lookups are keyed by the title taken from the intent, so the hover images mark
		// items already saved under that title before any fetch completes.
		DBAdapter db1 = new DBAdapter(this);
		db1.openRead();

		if (db1.isWL(videotitle)) {
			btnWatch.setBackgroundResource(R.drawable.watch_later_hover);
		}

		if (db1.isFav(videotitle)) {
			btnFavorite.setBackgroundResource(R.drawable.favorite_hover);
		}

		db1.close();

		// The popup is rebuilt on each tap; popupDialog always holds the latest one, so the inner
		// listeners dismiss the dialog currently showing.
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// custom dialog
				View view = getLayoutInflater().inflate(
				R.layout.share_popup, null);
				ImageButton btnwhtsap = (ImageButton) view
				.findViewById(R.id.imageButton_whatsapp);
				ImageButton btnfb = (ImageButton) view
				.findViewById(R.id.imageButton_facebook);
				ImageButton btntwt = (ImageButton) view
				.findViewById(R.id.imageButton_twitter);
				ImageButton btnmail = (ImageButton) view
				.findViewById(R.id.imageButton_mail);

				popupDialog = new Dialog(DetailsScreen.this);
				popupDialog.setCanceledOnTouchOutside(true);
				popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				RelativeLayout rl = (RelativeLayout) view
				.findViewById(R.id.rl);

				// Top padding takes the share button's width and bottom padding its height, so a
				// 48x40 button gives 48 above and 40 below.
				rl.setPadding(0, btnShare.getWidth(), 0, btnShare.getHeight());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0,
				0, 0, 0);
				rl.setLayoutParams(lp);

				popupDialog.setContentView(view);
				// Gravity anchors the popup to the top-right corner of the window instead of the
				// centre.
				popupDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
				WindowManager.LayoutParams params = popupDialog.getWindow()
				.getAttributes();

				popupDialog.getWindow().setAttributes(params);

				popupDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

				popupDialog.show();

				// Tapping the popup's outer layout closes it, in addition to touches outside the
				// dialog.
				rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						popupDialog.dismiss();
					}
				});

				btnfb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnFacebook();
						popupDialog.dismiss();
					}
				});

				btnwhtsap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// findWhatsAppClient returns null when no installed activity matches,
						// which is the case handled by the alert.
						Intent whtin = findWhatsAppClient();
						if (whtin == null) {
							showAlert("Whatsapp not Installed on this device.");
							popupDialog.dismiss();
						} else {
							whtin.putExtra(Intent.EXTRA_SUBJECT, "CMM News:");
							whtin.setType("text/plain");
							whtin.putExtra(Intent.EXTRA_TEXT, Constant.SHARE);
							startActivity(Intent.createChooser(whtin,
							"Share App On WhatsApp"));
							popupDialog.dismiss();
						}
					}

				});

				btntwt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (isNetworkAvailable()) {

							// The icon asset stream is opened inside a try block; if opening
							// fails, istr stays null and is passed to shareToTwitter as it is.
							Twitt_Sharing twitt = new Twitt_Sharing(
							DetailsScreen.this,
							"YOUR_TWITTER_CONSUMER_KEY",
							"YOUR_TWITTER_CONSUMER_SECRET");

							AssetManager assetManager = getAssets();

							InputStream istr = null;

							try {
								istr = assetManager.open("icon.png");
							} catch (IOException e) {
								e.printStackTrace();
							}

							twitt.shareToTwitter(Constant.SHARE, istr);

						} else {
							showAlert("Internet connection not available!");
						}

						popupDialog.dismiss();

					}

				});

				btnmail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The mail chooser is opened from SendMail; the popup closes right away
						// without waiting for it.
						new SendMail().execute();
						popupDialog.dismiss();
					}
				});

			}
		});

		btnBack.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnWatch.setOnClickListener(this);
		btnplay.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);

	}

	// mail
	private class SendMail extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Builds an ACTION_SEND intent with the share text and the app icon as an android.resource
		 * URI, then opens a chooser; a missing mail client is reported through showAlert, and the
		 * Boolean result is always null.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {

			final Intent in = new Intent(Intent.ACTION_SEND);
			in.putExtra(Intent.EXTRA_SUBJECT, "CMM News");

			in.putExtra(Intent.EXTRA_TEXT, Constant.SHARE);

			// The URI is built from the package name and the numeric drawable id of the icon.
			Uri path = Uri.parse("android.resource://com.telbevan.cmmnews/" + R.drawable.icon);

			if (path != null) {
				in.putExtra(Intent.EXTRA_STREAM, path);
				in.setType("image/png");
			} else {
				in.setType("plain/text");
			}

			try {
				startActivity(Intent.createChooser(in, "Send mail..."));
			} catch (ActivityNotFoundException ex) {

				showAlert("There are no email clients installed.!");
			}
			return null;
		}

	}

	// facebook
	private class FacebookPost extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so it stays up for the length of
		 * doInBackground.
		 */
		private ProgressDialog dialog;
		/**
		 * The dialog listener callbacks write this field on the main thread once the user has
		 * finished the feed dialog; onComplete reports the post itself, as the callbacks come after
		 * doInBackground has returned.
		 */
		boolean success = false;

		/**
		 * success here is the value doInBackground returned, that is, the field as it stood when
		 * the background work ended.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (success) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showAlert("Message posted on wall successfully.!");
					}
				});

			}
		}

		/**
		 * setCancelable(false) stops the user from dismissing the spinner with the back key while
		 * the post is prepared.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(DetailsScreen.this);
			dialog.setMessage("Loading.....");
			dialog.setCancelable(false);
			dialog.show();

		}

		/**
		 * Loads icon.png from assets, decodes it, and re-encodes it as JPEG at quality 100 before
		 * opening the feed dialog. Any failure on the way, such as the asset not opening, is
		 * caught and printed, and the method still returns the current success value.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				AssetManager assetManager = getAssets();

				InputStream istr = null;

				try {
					istr = assetManager.open("icon.png");
				} catch (IOException e) {
					e.printStackTrace();
				}

				Bitmap bi = BitmapFactory.decodeStream(istr);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				istr.close();
				byte[] byteArray = baos.toByteArray();

				final Bundle parameters = new Bundle();
				// The feed dialog receives Constant.SHARE as its "message" parameter.
				parameters.putString("message", Constant.SHARE);

				// The feed dialog is UI, so it opens on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						facebook.dialog(DetailsScreen.this, "feed", parameters,

						new DialogListener() {
							@Override
							public void onFacebookError(FacebookError e) {

								success = false;
							}

							@Override
							public void onError(DialogError e) {

								success = false;
							}

							@Override
							public void onComplete(Bundle values) {

								success = true;
								showAlert("Message posted on wall successfully.!");
							}

							@Override
							public void onCancel() {

								success = false;
							}
						});
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

	}

	/**
	 * Dispatches on the view id. The play button has no case here and falls to default until the
	 * news task gives it its own listener for video items.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Returns to HomeScreen with the category under "cat_digit" and finishes, so this screen
		// does not stay on the back stack.
		case R.id.btnback:
			Intent intent = new Intent(DetailsScreen.this, HomeScreen.class);
			intent.putExtra("cat_digit", category);
			startActivity(intent);
			finish();

			break;

		// Opens HomeScreen with "cat" set to "subscribed", which is a different extra key from the
		// one the back button uses.
		case R.id.btnsubscribe:
			Intent subintent = new Intent(DetailsScreen.this, HomeScreen.class);
			subintent.putExtra("cat", "subscribed");
			startActivity(subintent);
			finish();
			break;

		// Checks by title on a readable connection, then reopens it for writing and inserts; a
		// result of -1 counts as failure and shows nothing, and an SQLException is only printed.
		case R.id.btnfavorite:
			DBAdapter db = new DBAdapter(this);
			db.openRead();

			if (!db.isFav(videotitle)) {
				try {
					db.openWrite();
					if (db.insert_Favourite(videoid, videotitle, videoname,
					videodescription) != -1) {
						btnFavorite.setBackgroundResource(R.drawable.favorite_hover);
						showAlert("Video has been added to your Favourites!");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				db.close();

			} else {
				db.close();
				showAlert("Video has already added to your Favourites!");
			}

			break;

		// Same flow as favourites, against the watch-later table.
		case R.id.btnwatch:
			DBAdapter db1 = new DBAdapter(this);
			db1.openRead();

			if (!db1.isWL(videotitle)) {
				try {
					db1.openWrite();
					if (db1.insert_WatchLater(videoid, videotitle, videoname,
					videodescription) != -1) {
						btnWatch.setBackgroundResource(R.drawable.watch_later_hover);
						showAlert("Video has been added to your Watch Later!");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				db1.close();

			} else {
				db1.close();
				showAlert("Video has already added from your Watch Later!");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Without a valid session it authorizes first, and LoginDialogListener starts FacebookPost
	 * once login completes; with a session it posts straight away.
	 */
	private void shareOnFacebook() {

		if (!facebook.isSessionValid()) {
			facebook.authorize(this, Constant.permissions,
			(-1), new LoginDialogListener());
		} else {
			new FacebookPost().execute();

		}

	}

	/**
	 * Only a completed login goes on to post; errors are printed to standard output and a cancel
	 * does nothing.
	 */
	class LoginDialogListener implements DialogListener {
		public void onComplete(Bundle values) {
			new FacebookPost().execute();
		}

		public void onFacebookError(FacebookError error) {
			System.out.println(error.getMessage());
		}

		public void onError(DialogError error) {
			System.out.println(error.getMessage());
		}

		public void onCancel() {
		}
	}

	// InputStream to byte array
	public byte[] getBytes(InputStream inputStream) throws IOException {
		// Reads in 1024-byte chunks until read returns -1; if each read fills the buffer, a
		// 2500-byte stream is copied as 1024, 1024 and 452 bytes. The stream is not closed here,
		// so the caller stays responsible for it.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	// news details async
	private class NewsDetailsAsyncTask extends
	AsyncTask<String, String, ArrayList<NewsItem>> {
		/**
		 * Spinner shown from onPreExecute until onPostExecute dismisses it.
		 */
		ProgressDialog dialogg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// create a progress bar while the news details are loading
			dialogg = new ProgressDialog(DetailsScreen.this);
			// set a message text
			dialogg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogg.setMessage("Loading...");
			// show it

			dialogg.show();
		}

		/**
		 * Posts the news id to NEWS_DETAILS_URL and builds one NewsItem for each element of
		 * "results" when the status is success. VideoType and you_tube_img end up holding the last
		 * element's values. Any exception stops parsing and returns the items gathered so far; an
		 * element whose key lookup throws is not added.
		 */
		@Override
		protected ArrayList<NewsItem> doInBackground(String... params) {

			ArrayList<NewsItem> list = new ArrayList<NewsItem>();
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put("id", NewsId);

			JSONObject root = JSONParser.getJSONFromUrl(
			Constant.NEWS_DETAILS_URL, params1);
			try {
				LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
				// Trimming and a case-insensitive match mean a status such as " Success " is still
				// accepted.
				if (root.getString("status").trim().equalsIgnoreCase("success")) {
					JSONArray jArray = root.getJSONArray("results");

					for (int i = 0; i < jArray.length(); i++) {
						NewsItem newsItem = new NewsItem();

						JSONObject jObject = jArray.getJSONObject(i);

						newsItem.setNews_id(jObject.getString("news_id"));
						newsItem.setNews_desc(jObject.getString("news_desc"));
						newsItem.setNews_title(jObject.getString("news_title"));
						newsItem.setNews_type(jObject.getString("news_type"));
						newsItem.setAdded_date(jObject.getString("added_date"));
						newsItem.setImage_url(jObject.getString("image_url"));
						newsItem.setYoutube_id(jObject.getString("youtube_id"));
						newsItem.setYoutube_img(jObject.getString("youtube_img"));

						// global variable setting
						VideoType = jObject.getString("news_type");
						you_tube_img = jObject.getString("youtube_img");

						list.add(newsItem);
					}
				} else {
					linkedHashMap.put("status", root.getString("status"));
					linkedHashMap.put("error", root.getString("error"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<NewsItem> result) {

			if (dialogg.isShowing()) {
				dialogg.dismiss();
			}

			// An empty list covers a failed request, a non-success status and an empty "results"
			// array alike.
			if (result.isEmpty() || result.size() == 0) {

				Toast.makeText(DetailsScreen.this,
				"There is no News Available.", Toast.LENGTH_SHORT)
				.show();

			}

			else {

				// Only the first result is shown, even when the server returns several.
				videoType = result.get(0).getNews_type();
				YOUTUBE_VIDEO_ID = result.get(0).getYoutube_id();

				if (videoType.equalsIgnoreCase("video")) {

					btnplay.setVisibility(View.VISIBLE);
					videoname = (result.get(0).getImage_url());
					you_tube_img = (result.get(0).getYoutube_img());

					// getString yields the text "null" for a JSON null, so that literal is
					// rejected along with the empty string before Picasso is given the URL.
					if (!result.get(0).getYoutube_img()
					.equalsIgnoreCase("null")
					&& !result.get(0).getYoutube_img().equals("")
					&& !result.get(0).getYoutube_img().equals(null)) {

						// The target size is ten times the screen width by a quarter of its
						// height, so a 1080x1920 screen gives 10800x480, and centerInside keeps
						// the aspect ratio within that box.
						Picasso.with(getApplicationContext())
						.load(result.get(0).getYoutube_img())
						.error(R.drawable.cmmnews)
						.placeholder(R.drawable.cmmnews).centerInside()
						.resize(
						(int) (screenWidth / 0.1),
						(int) (screenHeight / 4))
						.into(bigimage);
					}

					// Replaces the activity as listener: the image frame is hidden, the player
					// frame shown, and initialization reports back to this activity's callbacks.
					btnplay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							frameLayout.setVisibility(View.GONE);
							frameLayout1.setVisibility(View.VISIBLE);

							youTubePlayerView
							.initialize(
							"YOUR_YOUTUBE_API_KEY",
							DetailsScreen.this);

						}
					});

				}

				else {
					// Items that are not videos use the image URL passed in the intent, not the
					// image_url field from the server.
					if (NewsImage != null
					&& !NewsImage.equalsIgnoreCase("null")
					&& !NewsImage.equals("")
					&& !NewsImage.equals(null)) {

						Picasso.with(getApplicationContext())
						.load(NewsImage).error(R.drawable.cmmnews)
						.placeholder(R.drawable.cmmnews).centerInside()
						.resize((int) (screenWidth / 0.1),

						(int) (screenHeight / 4))
						.into(bigimage);
					}

				}
				// These assignments replace the intent-provided values, so later favourite and
				// watch-later inserts store the fetched id, title, description and image URL.
				String newsName = result.get(0).getNews_title();
				videoname = (result.get(0).getImage_url());
				videotitle = (result.get(0).getNews_title());
				videodescription = (result.get(0).getNews_desc());
				videoid = result.get(0).getNews_id();
				// Html.fromHtml renders markup in the title and description instead of showing the
				// raw tags.
				txtTitle.setText(Html.fromHtml(newsName));
				details.setText(Html.fromHtml(result.get(0).getNews_desc()));

			}

		}

	}

	/**
	 * Behaves like the back button, returning to HomeScreen with the stored category rather than
	 * popping the back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(DetailsScreen.this, HomeScreen.class);
		intent.putExtra("cat_digit", category);
		startActivity(intent);
		finish();
	}

	/**
	 * The OK button has an empty handler and relies on the dialog's default dismissal.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message);

		builder.setNegativeButton("OK",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Queries activities matching a text/plain intent and picks the first whose package starts
	 * with a listed prefix. Because it matches on a prefix, a package such as com.whatsapp.w4b
	 * also qualifies. It returns null when nothing matches.
	 */
	public Intent findWhatsAppClient() {
		String[] whatsAppPackages = { "com.whatsapp" };
		Intent shareIntent = new Intent();
		shareIntent.setType("text/plain");

		PackageManager packManager = getPackageManager();
		List<ResolveInfo> resolvedInfoList = packManager
		.queryIntentActivities(shareIntent,
		PackageManager.MATCH_DEFAULT_ONLY);

		boolean resolved = false;
		for (int i = 0; i < whatsAppPackages.length; i++) {
			for (ResolveInfo resolveInfo : resolvedInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName != null
				&& packageName.startsWith(whatsAppPackages[i])) {
					shareIntent.setPackage(packageName);
					resolved = true;
					break;
				}
			}
			if (resolved) {
				return shareIntent;
			}
		}
		return null;
	}

	/**
	 * The result is borderSize pixels larger on every side; for example, 100x80 with border 5
	 * gives 110x90. The frame is filled with rgb(134, 36, 168).
	 */
	private Bitmap addBorder(Bitmap bmp, int borderSize) {
		// Filling the whole canvas first and then drawing the bitmap at offset (borderSize,
		// borderSize) leaves exactly the margin showing the fill colour.
		Bitmap bmpWithBorder = Bitmap.createBitmap(
		bmp.getWidth() + borderSize * 2, bmp.getHeight()
		+ borderSize * 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.rgb(134, 36, 168));
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}

	@Override
	public void onInitializationFailure(Provider provider,
	YouTubeInitializationResult errorReason) {
		// User-recoverable failures show the library's error dialog, whose result returns through
		// onActivityResult with RECOVERY_DIALOG_REQUEST; other failures only show a long toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(
			getString(R.string.error_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player,
	boolean wasRestored) {
		// A restored player already holds its video and position, so the video is loaded only on a
		// fresh initialization.
		if (!wasRestored) {
			player.loadVideo(YOUTUBE_VIDEO_ID);
			player.setShowFullscreenButton(false);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the recovery dialog triggers another initialization attempt.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			getYouTubePlayerProvider().initialize(
			"YOUR_YOUTUBE_API_KEY", this);
		}
	}

	private YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or the
	 * network list is null or nothing is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			// get all network info
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
