/*
 * Shares a status on Twitter through twitter4j in three steps. A background task fetches a request
 * token. The UI thread then shows the authorization page in a WebView dialog. When that page
 * redirects to CALLBACK_URL, the verifier from the redirect drives PostStatusTask, which obtains
 * the access token and posts. One Twitter instance, given the consumer key and secret in the
 * constructor, carries the OAuth state through all three steps.
 */
package com.telbevan.cmmnews;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Posts a status to Twitter: OAuth sign-in in a WebView dialog, then the status with a picture.
 */
public class Twitt_Sharing {

	/**
	 * The redirect target sent with the token request; the WebView recognises the end of sign-in
	 * by this prefix.
	 */
	static final String CALLBACK_URL = "cmmnews-twitter://callback";

	private final Activity activity;
	private final Twitter twitter;

	public Twitt_Sharing(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
	}

	/**
	 * Signs in, then posts text with the picture read from image (text alone when image is null).
	 */
	public void shareToTwitter(final String text, final InputStream image) {
		new AsyncTask<Void, Void, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					// This is a network call, so it runs in doInBackground; a failure returns
					// null, and a toast is shown instead of the dialog.
					return twitter.getOAuthRequestToken(CALLBACK_URL);
				} catch (TwitterException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken requestToken) {
				if (requestToken == null)
					Toast.makeText(activity, "Twitter sign-in failed.", Toast.LENGTH_SHORT).show();
				else
					showLoginDialog(requestToken, text, image);
			}
		}.execute();
	}

	private void showLoginDialog(final RequestToken requestToken, final String text, final InputStream image) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other pages, such as the sign-in form itself, load in the WebView as usual.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				// The verifier comes from the callback's oauth_verifier query parameter and is
				// null when that parameter is absent.
				new PostStatusTask(requestToken, Uri.parse(url).getQueryParameter("oauth_verifier"), text, image)
						.execute();
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	private class PostStatusTask extends AsyncTask<Void, Void, Boolean> {
		private final RequestToken requestToken;
		private final String verifier;
		private final String text;
		private final InputStream image;

		PostStatusTask(RequestToken requestToken, String verifier, String text, InputStream image) {
			this.requestToken = requestToken;
			this.verifier = verifier;
			this.text = text;
			this.image = image;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Exchanging the token and verifier stores the access token in the shared Twitter
				// instance, which updateStatus then uses.
				twitter.getOAuthAccessToken(requestToken, verifier);
				StatusUpdate status = new StatusUpdate(text);
				// The picture is uploaded under the file name icon.png, whatever its content.
				if (image != null)
					status.setMedia("icon.png", image);
				twitter.updateStatus(status);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean posted) {
			// Any exception in the exchange or the post ends up here as the failure toast.
			Toast.makeText(activity, posted ? "Posted on Twitter successfully." : "Twitter posting failed.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
