/*
 * Builds one gallery page in code: a full-size ImageView that Glide fills from the assets, under a
 * dark bar holding two white text lines at the bottom. newInstance stores the asset path, title,
 * caption and caption flag in the arguments, so they outlive recreation; the app config lives only
 * in a field. onCreateView builds the views from those arguments and applies the stored flag
 * without animation. setCaptionsVisible writes the flag back first, so it also works before the
 * view exists.
 */
package com.mivorio.dev466877.app425943;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the gallery: the photo from the assets, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String FILE_PATH = "filePath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	AppConfig appConfig;
	private View captionsView;

	public static PhotoViewerFragment newInstance(String filePath, String title, String caption,
			boolean captionsVisible, AppConfig appConfig) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(FILE_PATH, filePath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		// Not kept in the arguments, so a fragment the system recreates has this field null.
		fragment.appConfig = appConfig;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = inflater.getContext();
		Bundle args = getArguments();
		FrameLayout root = new FrameLayout(context);

		ImageView photo = new ImageView(context);
		root.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// FILE_PATH must be relative to the assets folder; Glide loads asynchronously, so the
		// drawable appears only later.
		Glide.with(this).load("file:///android_asset/" + args.getString(FILE_PATH)).into(photo);
		// A long press opens the activity's context menu.
		registerForContextMenu(photo);

		LinearLayout captions = new LinearLayout(context);
		captions.setOrientation(LinearLayout.VERTICAL);
		// Alpha 0x99 is 153 of 255, about 60% opaque black behind the white text.
		captions.setBackgroundColor(0x99000000);
		for (String text : new String[]{args.getString(TITLE), args.getString(CAPTION)}) {
			TextView textView = new TextView(context);
			textView.setText(text);
			textView.setTextColor(Color.WHITE);
			captions.addView(textView);
		}
		root.addView(captions, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		captionsView = captions;
		// Runs after captionsView is set and without animation, so a page made while captions are
		// hidden starts hidden.
		setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);
		return root;
	}

	/**
	 * Shows or hides the title and caption, fading when animate. The state is kept in the
	 * arguments, so a view made later, or after recreation, shows it too.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Written first: while captionsView is still null, this flag alone decides what the next
		// onCreateView shows.
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		if (captionsView != null) {
			if (animate) {
				AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
				fade.setDuration(300);
				captionsView.startAnimation(fade);
			}
			captionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
