/*
 * Drives a four-page guide screen. onCreateView inflates the layout, finds the four indicator dots
 * and highlights the first. It connects a scroll layout whose callbacks update the dots when
 * scrolling stops, and slide a text flipper forward or back in step with the images. The go button
 * calls a remove handler, which the host must supply through setRemoveHandler; without one the
 * button does nothing. context is set in onCreate and again in onActivityCreated because the
 * flipper animations load their resources through it.
 */
package com.pelralor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixrazo.nis.njust.MyScrollLayout;
import com.ixrazo.nis.njust.OnRemoveFragmentHandler;
import com.ixrazo.nis.njust.OnSrcollLayoutListener;
import com.ixrazo.nis.njust.R;

public class GuidFragment extends Fragment {

	MyScrollLayout mScrollLayout;// 滚动条
	Context context;
	ImageView guide_page1, guide_page2, guide_page3, guide_page4, guide_go;
	ViewFlipper guide_txt_flipper;

	OnRemoveFragmentHandler removeHandler;

	View guideView;

	/**
	 * The argument bundle is empty; no method here reads any arguments.
	 */
	public static GuidFragment newInstance() {
		GuidFragment f = new GuidFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getActivity returns the same host as in onCreate, so this only refreshes the field the
		// scroll callbacks use.
		context = this.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		guideView = inflater.inflate(R.layout.guide_activity, container, false);

		guide_page1 = (ImageView) guideView.findViewById(R.id.guide_page1);
		guide_page2 = (ImageView) guideView.findViewById(R.id.guide_page2);
		guide_page3 = (ImageView) guideView.findViewById(R.id.guide_page3);
		guide_page4 = (ImageView) guideView.findViewById(R.id.guide_page4);
		
		// This must run after the four dots are looked up, since selectPagePoint sets images on
		// all of them.
		selectPagePoint(0);

		guide_go = (ImageView) guideView.findViewById(R.id.guide_go);
		guide_txt_flipper = (ViewFlipper) guideView
				.findViewById(R.id.guide_txt_flipper);

		mScrollLayout = (MyScrollLayout) guideView
				.findViewById(R.id.guide_img_scroll);
		mScrollLayout.setOnSrcollLayoutListener(new OnSrcollLayoutListener() {

			@Override
			public void onSrcollFinish(int whichScreen, int totalScreen) {
				// whichScreen is expected as a page index from 0 to 3; any other value matches no
				// case and leaves the dots unchanged.
				selectPagePoint(whichScreen);
			}

			@Override
			public void onSrcollNext() {
				// Going forward, the old text leaves to the left and the new text enters from the
				// right, matching the image scroll direction; the animations are reloaded on each
				// call.
				guide_txt_flipper.setOutAnimation(AnimationUtils.loadAnimation(
						context.getApplicationContext(),
						R.anim.guide_txt_left_out));
				guide_txt_flipper.setInAnimation(AnimationUtils.loadAnimation(
						context.getApplicationContext(),
						R.anim.guide_txt_right_in));
				guide_txt_flipper.showNext();
			}

			@Override
			public void onSrcollPrevious() {
				// Going back uses the mirrored pair: old text leaves to the right, new text enters
				// from the left, then the flipper steps to its previous child.
				guide_txt_flipper.setOutAnimation(AnimationUtils
						.loadAnimation(context.getApplicationContext(),
								R.anim.guide_txt_right_out));
				guide_txt_flipper.setInAnimation(AnimationUtils.loadAnimation(
						context.getApplicationContext(),
						R.anim.guide_txt_left_in));
				guide_txt_flipper.showPrevious();
			}
		});

		guide_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The handler field is read when the click happens, so setting it after the view
				// exists still works.
				if (removeHandler != null) {
					removeHandler.handler();
				}
			}
		});

		return guideView;
	}

	/**
	 * Highlights the dot for page index which and greys the others; for example, 1 gives dot two
	 * its own image and shows all dots.
	 */
	public void selectPagePoint(int which) {
		switch (which) {
		case 0:
			guide_page1.setImageResource(R.drawable.guide_point_1);
			guide_page2.setImageResource(R.drawable.guide_point_unselected);
			guide_page3.setImageResource(R.drawable.guide_point_unselected);
			guide_page4.setImageResource(R.drawable.guide_point_unselected);
			
			guide_page1.setVisibility(View.VISIBLE);
			guide_page2.setVisibility(View.VISIBLE);
			guide_page3.setVisibility(View.VISIBLE);
			guide_page4.setVisibility(View.VISIBLE);
			break;
		case 1:
			guide_page1.setImageResource(R.drawable.guide_point_unselected);
			guide_page2.setImageResource(R.drawable.guide_point_2);
			guide_page3.setImageResource(R.drawable.guide_point_unselected);
			guide_page4.setImageResource(R.drawable.guide_point_unselected);
			
			guide_page1.setVisibility(View.VISIBLE);
			guide_page2.setVisibility(View.VISIBLE);
			guide_page3.setVisibility(View.VISIBLE);
			guide_page4.setVisibility(View.VISIBLE);
			break;
		case 2:
			guide_page1.setImageResource(R.drawable.guide_point_unselected);
			guide_page2.setImageResource(R.drawable.guide_point_unselected);
			guide_page3.setImageResource(R.drawable.guide_point_3);
			guide_page4.setImageResource(R.drawable.guide_point_unselected);
			
			guide_page1.setVisibility(View.VISIBLE);
			guide_page2.setVisibility(View.VISIBLE);
			guide_page3.setVisibility(View.VISIBLE);
			guide_page4.setVisibility(View.VISIBLE);
			break;
		case 3:
			guide_page1.setImageResource(R.drawable.guide_point_unselected);
			guide_page2.setImageResource(R.drawable.guide_point_unselected);
			guide_page3.setImageResource(R.drawable.guide_point_unselected);
			guide_page4.setImageResource(R.drawable.guide_point_3);
			
			// On the last page every dot is set to GONE, so the row takes no layout space while
			// the go button is in view.
			guide_page1.setVisibility(View.GONE);
			guide_page2.setVisibility(View.GONE);
			guide_page3.setVisibility(View.GONE);
			guide_page4.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * This can be called before or after onCreateView, since only the click listener reads the
	 * field.
	 */
	public void setRemoveHandler(OnRemoveFragmentHandler removeHandler) {
		this.removeHandler = removeHandler;
	}

}
