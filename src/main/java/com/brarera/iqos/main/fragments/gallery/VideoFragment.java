/*
 * Full-screen video player. onCreateView reads the config and asset keys from its arguments and
 * inflates the layout once; setupControls then picks the control mode and gesture detector, and
 * loadVideoUrl finds the URL, through RetryingLinkFetcher for SimpleRequest items outside test
 * mode or else straight from the gallery item. VideoPathResolver turns that URL into a subtitle
 * file path, after which startPlayback sets up the VideoView on the UI thread. Once the video is
 * prepared, a PlaybackTracker polls the position every second and sends play-segment reports.
 * onSaveInstanceState saves the position and stops playback, and onResume reloads and seeks when a
 * MediaController is in use.
 */
package com.brarera.iqos.main.fragments.gallery;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.brarera.iqos.helpers.BuildFlags;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.links.MediaLink;
import com.brarera.iqos.helpers.links.fetch.FetchCallback;
import com.brarera.iqos.helpers.links.fetch.RetryingLinkFetcher;
import com.brarera.iqos.helpers.links.fetch.SimpleRequest;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.video.VideoPathResolver;
import com.brarera.iqos.helpers.webservices.video.ReportVideo23Request;
import com.brarera.iqos.main.activities.GalleryActivity;
import com.brarera.iqos.main.analytics.event.OpenScreenEvent;
import com.brarera.iqos.views.SubtitleView;
import com.brarera.store.PMIAPPM05578.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends GalleryFragment {

	private static final String TAG = "e";
	/**
	 * Belongs to this instance. Stopping tracking in this fragment ends only its own polling
	 * loop, and starting it sets the flag only for this fragment.
	 */
	private boolean keepTracking = true;
	/**
	 * Gets every completion event from onPlaybackCompleted when non-null.
	 */
	private MediaPlayer.OnCompletionListener completionListener;
	private ImageView actionButton;
	private View rootView;
	private ImageView previewImage;
	private VideoView videoPlayer;
	private GestureDetector gestureDetector;
	/**
	 * Asset keys come from the arguments; the play/pause keys are used only when
	 * isUseAssetButtons() is true.
	 */
	private String playIconKey;
	private String pauseIconKey;
	private VideoView videoView;
	private VideoCallback videoCallback;
	private String previewKey;
	/**
	 * Refreshed on every onCreateView and read by reportSegment for the "WxH" resolution string.
	 */
	private DisplayMetrics metrics;
	/**
	 * photoId and token are taken from the resolved URL; reportSegment sends nothing while photoId
	 * is null.
	 */
	private String photoId;
	private FetchCallback urlLoader;
	/**
	 * Milliseconds from getCurrentPosition(); onResume sets it to -1, so only a fresh
	 * onSaveInstanceState value triggers a reload.
	 */
	private int resumePosition;
	private String token;
	private MediaController mediaController;
	private String videoUrl;
	/**
	 * 1 selects the Android MediaController and 0 selects the custom touch controls; setupControls
	 * recomputes it from the config.
	 */
	private int videoScale = 1;
	private String videoTitle;
	private SubtitleView subtitleView;
	private String subtitleFilePath;
	private ImageView closeButton;

	public VideoFragment() {
		screenName = "VIDEO_FULLSCREEN";
	}

	/**
	 * The start offset becomes the tracker's last position, so the first report after a resume
	 * begins there, e.g. a resume at 45000 ms starts the segment at 45.0 s.
	 */
	private void startTrackingAt(final double seconds) {
		keepTracking = true;
		final Handler handler = new Handler();
		handler.post(new PlaybackTracker(seconds, handler));
	}

	/**
	 * Values other than 0 and 1 attach nothing. In mode 1 the controller's back key also calls the
	 * activity's onBackPressed before normal dispatch. While the controller is attached, the close
	 * button is visible; on detach it is hidden and the system UI is hidden again if configured.
	 */
	private void applyMediaController(final int videoScale, final VideoView videoView) {
		switch(videoScale) {
			case 0:
				bindVideoTouch(videoView);
				videoView.setMediaController(null);
				break;
			case 1:
				mediaController = new MediaController(getActivity()) {
					@Override
					public boolean dispatchKeyEvent(final KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							getActivity().onBackPressed();
						}
						return super.dispatchKeyEvent(event);
					}
				};
				videoView.setMediaController(mediaController);
				mediaController.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(final View v) {
						closeButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onViewDetachedFromWindow(final View v) {
						if(config.isHideSystemUi()) {
							hideSystemUi();
						}
						closeButton.setVisibility(View.INVISIBLE);
					}
				});
				break;
		}
	}

	/**
	 * The parameter is the prepared MediaPlayer despite its name; subtitles are bound only when a
	 * path was resolved.
	 */
	private void setupSubtitles(final MediaPlayer videoView) {
		if(subtitleFilePath != null) {
			subtitleView.setPlayer(videoView);
			subtitleView.setSubFile(new File(subtitleFilePath));
		}
	}

	/**
	 * First-play path: it hides the spinner and tracks from 0 s, unlike startVideoAt, which tracks
	 * from the saved position.
	 */
	private void onVideoPrepared(final View view, final MediaPlayer videoView) {
		view.findViewById(R.id.progress_view).setVisibility(View.GONE);
		startTracking();
		setupSubtitles(videoView);
		subtitleView.setReady(true);
	}

	/**
	 * The icon reflects the current state, and clicks toggle playback only during the 2500 ms
	 * fade. When the fade ends, the button is hidden and made unclickable, and the close button is
	 * hidden. fillAfter keeps the faded alpha afterward.
	 */
	private void showControls(final ImageView actionButton, final VideoView videoView) {
		actionButton.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		actionButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener((view) -> togglePlayback(actionButton, videoView, view));
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				actionButton.setVisibility(View.GONE);
				actionButton.setOnClickListener(null);
				actionButton.setClickable(false);
				if(config.isHideSystemUi()) {
					hideSystemUi();
				}
				closeButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		fadeOut.setDuration(2500);
		fadeOut.setFillAfter(true);
		// The system bars are shown while the controls fade; the animation end hides them again if
		// configured.
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		actionButton.startAnimation(fadeOut);
	}

	private void onActionClick(final ImageView actionButton, final VideoView videoView, final View v) {
		showControls(actionButton, videoView);
	}

	/**
	 * setupControls creates the gesture detector before loadVideoUrl starts, so by the time
	 * playback binds touches here, the choice between gestures and plain clicks is already made.
	 */
	private void bindVideoTouch(final VideoView videoView) {
		final View videoControls = rootView.findViewById(R.id.video_wrapper);
		final ImageView actionButton = this.actionButton = (ImageView) rootView.findViewById(R.id.action_video);
		this.videoPlayer = videoView;
		if(gestureDetector != null) {
			videoControls.setOnTouchListener((view, event) -> handleTouch(view, event));
		}
		else {
			videoControls.setOnClickListener((v) -> onActionClick(actionButton, videoView, v));
		}
	}

	/**
	 * Seeks before start() so playback resumes at the saved millisecond offset, then tracks from
	 * the same offset in seconds.
	 */
	private void startVideoAt(final VideoView videoView, final int resumePosition,
							  final View view, final MediaPlayer videoPlayer) {
		videoView.seekTo(resumePosition);
		view.findViewById(R.id.progress_view).setVisibility(View.GONE);
		videoView.start();
		startTrackingAt(((double) resumePosition) / 1000);
		setupSubtitles(videoPlayer);
		subtitleView.setReady(true);
	}

	private void loadLink(final MediaLink link, final Context activity) {
		resolveVideoPath(link.getUrl(), activity);
	}

	/**
	 * photoId and token are read at once from the URL, while the path result arrives through the
	 * callback; showVideo then moves to the UI thread with runOnUiThread.
	 */
	private void resolveVideoPath(final String url, final Context activity) {
		final VideoPathResolver resolver = new VideoPathResolver(url);
		photoId = resolver.getContentId();
		token = resolver.getFileName();
		resolver.resolvePath((value) -> onPathResolved(value), activity);
	}

	/**
	 * Used only for the reload in onResume: it closes the gallery activity and returns true, so
	 * VideoView treats the error as handled.
	 */
	private boolean onPlaybackError(final MediaPlayer player, final int arg1, final int arg2) {
		return closeOnError();
	}

	/**
	 * Also called from the link-fetch error path with a null player and zero codes; none of those
	 * parameters are read.
	 */
	private boolean onVideoError(final View view, final MediaPlayer mediaPlayer, final int what, final int extra) {
		getActivity().setResult(Activity.RESULT_CANCELED);
		view.findViewById(R.id.progress_view).setVisibility(View.GONE);
		stopTracking();
		final String notValid = ConfigManager.getInstance().getText("VIDEO_LINK_NOT_VALID");
		Toast.makeText(getContext().getApplicationContext(), notValid, Toast.LENGTH_LONG).show();
		getActivity().finish();
		return true;
	}

	private boolean handleTouch(final View v, final MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void onPlaybackCompleted(final MediaPlayer mediaPlayer) {
		if(completionListener != null) {
			completionListener.onCompletion(mediaPlayer);
		}
	}

	private void onCloseClicked(View v) {
		closeOnError();
	}

	/**
	 * Acts only while the button is visible, that is, during the fade; the icon is set to the
	 * action the next tap would take.
	 */
	private static void togglePlayback(final ImageView actionButton, final VideoView videoView, final View view) {
		if(actionButton.getVisibility() == View.VISIBLE) {
			if(videoView.isPlaying()) {
				actionButton.setImageResource(android.R.drawable.ic_media_play);
				videoView.pause();
			}
			else {
				actionButton.setImageResource(android.R.drawable.ic_media_pause);
				videoView.start();
			}
		}
	}

	/**
	 * The resolved value is kept as the subtitle file path, which onDestroy later deletes.
	 */
	private void onPathResolved(final String s) {
		this.subtitleFilePath = s;
		showVideo();
	}

	/**
	 * isHideSystemUiOnResume() true gives mode 1 (MediaController), false gives mode 0. A gesture
	 * detector exists only when isLockOrientation() is true. onDown returns true so the detector
	 * keeps receiving the rest of each gesture. A double tap restarts from 0; a confirmed single
	 * tap toggles pause and play.
	 */
	private void setupControls() {
		videoScale = config.isHideSystemUiOnResume() ? 1 : 0;
		if(config.isLockOrientation()) {
			gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					previewImage.setVisibility(View.GONE);
					if(actionButton != null && videoPlayer != null) {
						actionButton.setVisibility(View.INVISIBLE);
						videoPlayer.seekTo(0);
						if(videoCallback != null) {
							videoCallback.onVideoFinished();
						}
						videoPlayer.start();
					}
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					previewImage.setVisibility(View.GONE);
					if(actionButton != null && videoPlayer != null) {
						actionButton.setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
						if(videoPlayer.isPlaying()) {
							if(!config.isUseAssetButtons()) {
								actionButton.setImageResource(android.R.drawable.ic_media_play);
							}
							else {
								ConfigManager.getInstance().setImageWithFallback(actionButton, playIconKey, true);
							}
							videoPlayer.pause();
						}
						else {
							if(!config.isUseAssetButtons()) {
								actionButton.setImageResource(android.R.drawable.ic_media_pause);
							}
							else {
								ConfigManager.getInstance().setImageWithFallback(actionButton, pauseIconKey, true);
							}
							if(videoCallback != null) {
								videoCallback.onVideoFinished();
							}
							videoPlayer.start();
						}
					}
					return true;
				}
			});
		}

		loadVideoUrl();
	}

	/**
	 * Finishes only a GalleryActivity, but always returns true, so error callbacks report the
	 * error as handled.
	 */
	private boolean closeOnError() {
		Activity activity = getActivity();
		if(activity instanceof GalleryActivity) {
			activity.finish();
		}
		return true;
	}

	/**
	 * Without an attached activity nothing loads. videoTitle is set only on the fetcher path, so
	 * configureEvent adds a title only for SimpleRequest items. urlLoader is cleared on both
	 * outcomes; the error is handled on the UI thread and only while the fragment still has an
	 * activity and a root view.
	 */
	private void loadVideoUrl() {
		final Activity activity = getActivity();
		if(activity != null) {
			if(galleryItem instanceof SimpleRequest && !BuildFlags.isTestMode()) {
				videoTitle = ((SimpleRequest) galleryItem).getKey();
				urlLoader = new FetchCallback() {
					@Override
					public Context getContext() {
						return activity;
					}

					@Override
					public void onLinkReady(final MediaLink link) {
						videoUrl = link.getUrl();
						loadLink(link, activity);
						urlLoader = null;
					}

					@Override
					public void onError(final Exception e) {
						urlLoader = null;
						activity.runOnUiThread(() -> {
							if(getActivity() != null && rootView != null) {
								onVideoError(rootView, null, 0, 0);
							}
						});
					}
				};
				RetryingLinkFetcher.create(urlLoader).start(videoTitle);
			}
			else {
				videoUrl = galleryItem.getVideoUrl();
				resolveVideoPath(videoUrl, activity);
			}
		}
	}

	private void showVideo() {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(() -> startPlayback());
		}
	}

	/**
	 * In test mode the URL is replaced by the raw resource for "demovideo" when getRawResourceId
	 * finds it (id > 0). isPlayOnResume() decides whether play starts without a tap.
	 */
	private void startPlayback() {
		final View view = rootView;
		if(view == null) {
			return;
		}
		videoView = (VideoView) view.findViewById(R.id.video_view);
		Uri uri = Uri.parse(videoUrl);
		if(BuildFlags.isTestMode()) {
			final String cleanFileName = ConfigManager.cleanFileName("demovideo");
			int id = ConfigManager.getRawResourceId(cleanFileName, videoView.getContext());
			if(id > 0) {
				uri = Uri.parse("android.resource://" + videoView.getContext().getPackageName() + "/raw/" + id);
			}
		}
		videoView.setVideoURI(uri);
		applyMediaController(videoScale, videoView);
		videoView.requestFocus();
		if(config.isPlayOnResume()) {
			videoView.start();
		}
		videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(view, mediaPlayer, what, extra));
		videoView.setOnCompletionListener((mediaPlayer) -> onPlaybackCompleted(mediaPlayer));
		videoView.setOnPreparedListener((mp) -> onVideoPrepared(view, mp));
	}

	/**
	 * Each call posts a new tracker from 0 s; clearing keepTracking stops any running one at its
	 * next tick.
	 */
	private void startTracking() {
		keepTracking = true;
		final Handler handler = new Handler();
		handler.post(new PlaybackTracker(handler));
	}

	private void stopTracking() {
		keepTracking = false;
	}

	@Override
	protected void configureEvent(final OpenScreenEvent event) {
		super.configureEvent(event);
		event.setSubCategory("Video");
		if(videoTitle != null) {
			event.setTitle("Video - " + videoTitle);
			event.setInstanceSuffix(videoTitle);
		}
	}

	/**
	 * Arguments are read on every call, but the layout is inflated and setupControls runs only
	 * once, and a retained rootView is returned as is. config is replaced only when a
	 * "videoConfiguration" argument is present.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args != null) {
			GalleryConfig videoConfiguration = (GalleryConfig) args.getSerializable("videoConfiguration");
			if(videoConfiguration != null) {
				config = videoConfiguration;
			}
			playIconKey = args.getString("playButtonAssetKey");
			pauseIconKey = args.getString("pauseButtonAssetKey");
			previewKey = args.getString("previewImageAssetKey");
		}
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_video, container, false);
			subtitleView = (SubtitleView) rootView.findViewById(R.id.subs_box);
			previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
			closeButton = (ImageView) rootView.findViewById(R.id.close_button);
			closeButton.setOnClickListener(this::onCloseClicked);
			ConfigManager.getInstance().setImageWithFallback(previewImage, previewKey, true);
			setupControls();
		}
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return rootView;
	}

	/**
	 * Deletes the resolved subtitle file once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(subtitleFilePath != null) {
			new File(subtitleFilePath).delete();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTracking();
		subtitleView.setReady(false);
	}


	/**
	 * super.onResume() runs GalleryFragment's system-UI hiding first. The reload happens only in
	 * MediaController mode with a saved position, since onSaveInstanceState stopped playback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final View view = rootView;
		if(view == null) {
			return;
		}
		if(mediaController != null) {
			if(resumePosition >= 0) {
				VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
				mediaController.show();
				if(videoView != null && videoView.canPause()) {
					view.findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
					// Copied into a local because the field is reset to -1 below, before the
					// prepared callback runs.
					int resumePosition = this.resumePosition;
					videoView.setOnPreparedListener((videoPlayer) -> startVideoAt(videoView, resumePosition, view, videoPlayer));
					videoView.setOnErrorListener((mediaPlayer, i, i1) -> onPlaybackError(mediaPlayer, i, i1));
					videoView.setVideoURI(Uri.parse(videoUrl));
				}
			}
		}
		resumePosition = -1;
	}

	/**
	 * Saves the position in milliseconds and fully stops playback, so onResume must set the URI
	 * again to continue.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final View view = rootView;
		if(view == null) {
			return;
		}
		VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
		if(videoView != null && videoView.canPause()) {
			resumePosition = videoView.getCurrentPosition();
			videoView.stopPlayback();
			stopTracking();
		}
	}

	/**
	 * Positions are in seconds. A report goes out for each forward stretch of at least 10 s, and
	 * once for the final stretch up to the duration.
	 */
	private class PlaybackTracker implements Runnable {
		private Handler handler;
		private double lastPosition = 0;
		private double currentPosition = 0;
		private boolean segmentReported = false;

		PlaybackTracker(double seconds, Handler handler) {
			this.handler = handler;
			this.lastPosition = seconds;
		}

		PlaybackTracker(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Sends a one-element JSON array; timeTotal is the VideoView duration divided by 1000. A
		 * JSONException only prints a stack trace, and nothing is sent.
		 */
		private void reportSegment(double segmentStart, double segmentEnd) {
			if(photoId == null) {
				return;
			}
			final JSONArray requests = new JSONArray();
			final JSONObject report = new JSONObject();
			try {
				report.put("timeStart", segmentStart);
				report.put("timeEnd", segmentEnd);
				double duration = (double) videoView.getDuration() / 1000;
				report.put("timeTotal", duration);
				report.put("reportType", "play");
				report.put("format", "json");
				report.put("token", token);
				report.put("source", "consumer-app-android");
				report.put("photo_id", photoId);
				report.put("type", "clip");
				report.put("user_player_type", "android");
				report.put("user_player_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
				report.put("autoPlay", "1");
				report.put("uuid", SettingsStore.getInstance().getConsumerUuid());
				requests.put(report);
				new ReportVideo23Request(requests).send();
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Example: last 20.0, current 30.4, delta 10.4, so 20.0–30.4 is reported and last becomes
		 * 30.4. A backward seek only moves last back. With a 95400 ms duration, the end check
		 * compares int(current) with 95.
		 */
		@Override
		public void run() {
			currentPosition = (double) videoView.getCurrentPosition() / 1000;
			final double delta = currentPosition - lastPosition;
			if(delta >= 10) {
				reportSegment(lastPosition, currentPosition);
				lastPosition = currentPosition;
				segmentReported = false;
			}
			else if(currentPosition < lastPosition) {
				lastPosition = currentPosition;
				segmentReported = false;
			}
			else {
				// segmentReported stops the final stretch from being sent again on each tick spent
				// at the end; a new segment or a backward seek clears it.
				if((int) currentPosition == (videoView.getDuration() / 1000)) {
					if(currentPosition > 0 && lastPosition != currentPosition) {
						if(segmentReported == false) {
							reportSegment(lastPosition, (double) videoView.getDuration() / 1000);
							segmentReported = true;
						}
					}
				}
			}
			// The loop stops at the first tick after this instance clears its flag.
			if(keepTracking) {
				handler.postDelayed(this, 1000);
			}
		}
	}
}
