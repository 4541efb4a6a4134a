/*
 * Third scene. Holding a finger on the foreground image plays the activity's looping sound and
 * pulses the background image. Each 3-second cycle grows the image from zero to twice its size and
 * fades it out at the end. Lifting the finger pauses the sound and fades the background from its
 * current alpha to zero. mStinkCanceled records that the press has ended, so stopStink runs once
 * per press, whether from touch up or from onSceneHide.
 */
package com.ixritec.stinkysmellingphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

public class FragmentStinkScene extends SceneControllerActivity.FragmentScene<SceneControllerActivity> {

	private ImageIdHolder mStinkImageIDs;
	private ImageView mImageBack;
	private ImageView mImageFront;

	/**
	 * Called by the choose scene before this scene is shown, and needs onCreateView to have run
	 * because both image views are used. homless and manure fill the view and are cropped; every
	 * other front image is fitted whole.
	 */
	public void setImageIDs(ImageIdHolder ids){
		this.mStinkImageIDs = ids;
		mImageBack.setImageResource(ids.imgBackId);
		mImageFront.setImageResource(ids.imgFrontId);
		switch (ids.imgFrontId){
			case R.drawable.homless:
			case R.drawable.manure:
				mImageFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			default:
				mImageFront.setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_stink_scene, container, false);
		mImageBack = (ImageView) v.findViewById(R.id.stink_image_back);
		mImageFront = (ImageView) v.findViewById(R.id.stink_image_front);
		
		// Built here, after mImageBack is assigned, because the animators target that view.
		mStinkAnimator = getStinkAnimator(3000, ValueAnimator.INFINITE);
		v.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		// Returns true for every event so the view keeps receiving the gesture after ACTION_DOWN.
		// Without that, no ACTION_UP would arrive and the stink would never stop.
		mImageFront.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action){
				case MotionEvent.ACTION_DOWN:
					startStink();
					break;
				case MotionEvent.ACTION_UP:
					if (!mStinkCanceled)
						stopStink();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_MOVE:
					default:
						break;
					
				}
				return true;
			}
		});
		// Hidden until the first press. INVISIBLE keeps its size for the pivot in onLayoutInflated.
		mImageBack.setVisibility(View.INVISIBLE);
		return v;
	}
	
	@Override
	public void onLayoutInflated() {
		// Runs once the view has a nonzero size. A center pivot makes the scale grow from the
		// middle rather than the top-left corner; for example, a 400x300 view pivots at (200,
		// 150).
		AnimatorProxy.wrap(mImageBack).setPivotX(mImageBack.getWidth() / 2);
		AnimatorProxy.wrap(mImageBack).setPivotY(mImageBack.getHeight() / 2);
		
	}
	

	private void startStink() {
		mStinkCanceled = false;
		mActivity.mPlayer.start();
		mStinkAnimator.start();
		mImageBack.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Starts false, so leaving the scene before any press still calls stopStink. That is tolerated
	 * because stopStink pauses the player only when it is playing.
	 */
	private boolean mStinkCanceled = false;
	private void stopStink() {
		mStinkCanceled = true;
		if (mActivity.mPlayer.isPlaying())
			mActivity.mPlayer.pause();
		mStinkAnimator.cancel();
		getFinalAnimator().start();
	}
	
	private Animator getFinalAnimator(){
		// Starting from the current alpha avoids a visible jump: a pulse cut off at alpha 0.6
		// fades from 0.6 to 0 over 250 ms.
		float alp = AnimatorProxy.wrap(mImageBack).getAlpha();
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mImageBack, "alpha", alp, 0f);
		alpha.setDuration(250);
		return alpha;
	}

	private Animator mStinkAnimator;
	private Animation mStinkAnimScale;
	private Animation mStinkAnimAlpha;
	/**
	 * The three animators share the duration and repeat count, and the infinite count used in
	 * onCreateView runs them until stopStink cancels the set. The alpha keyframes 1, 1, 1, 0 are
	 * spaced evenly. With dur 3000, the image stays opaque until 2000 ms and then fades to zero by
	 * 3000 ms, just as the scale reaches 2.
	 */
	private Animator getStinkAnimator(long dur, int repeatCount){
		AnimatorSet animset = new AnimatorSet();
		animset.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mImageBack, "scaleX", 0, 2);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mImageBack, "scaleY", 0, 2);
		scaleX.setRepeatCount(repeatCount);
		scaleX.setDuration(dur);
		scaleY.setRepeatCount(repeatCount);
		scaleY.setDuration(dur);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mImageBack, "alpha", 1f, 1f, 1f, 0f);
		alpha.setRepeatCount(repeatCount);
		alpha.setDuration(dur);
		
		AnimatorSet scale = new AnimatorSet();
		scale.playTogether(scaleX, scaleY);
		animset.playTogether(scale, alpha);
		
		return animset;
	}
	
	@Override
	public void onSceneHide(boolean isPausing) {
		if (!mStinkCanceled) {
			stopStink();
		}
	}

	/**
	 * Pair of drawable ids passed from the choose scene to setImageIDs. The fields are
	 * package-private and read there directly.
	 */
	public static class ImageIdHolder {
		int imgBackId;
		int imgFrontId;
		
		ImageIdHolder(int back, int front){
			this.imgBackId = back;
			this.imgFrontId = front;
		}
	}
}
