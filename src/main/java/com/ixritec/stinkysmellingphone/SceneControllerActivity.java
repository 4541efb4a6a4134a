/*
 * Single activity that hosts three fragment scenes (start, stink choice, stink) in a ViewFlipper.
 * mAllScenes is indexed by the flipper's displayed child, so its order must match the flipper's
 * children. Every scene switch sets the in and out animations, hides the old scene, flips, rereads
 * mCurrentSceneIndex and shows the new scene; onSceneAppear fires when the in-animation ends. The
 * activity also owns the looping MediaPlayer that the stink scene drives and the ad loader, and
 * forwards pause, resume and destroy to both.
 */
package com.ixritec.stinkysmellingphone;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class SceneControllerActivity extends ActionBarActivity {

    public boolean isDestroyed;
    public AdmobLoader mAdLoader;

    public FragmentStartScene mSceneStart;
    public FragmentStinkChoose mSceneStinkChoose;
    public FragmentStinkScene mSceneStink;

    public ViewFlipper mSceneFlipper;

    /**
     * Keyed by animation resource id so the setSceneFlip methods can look them up. The same
     * Animation objects are reused on every flip.
     */
    protected SparseArray<Animation> mFlipAnims;
    /**
     * Negative so they cannot collide with a real scene index, since showSceneByIndex passes
     * absolute indexes through the same parameter.
     */
    private final int FLIP_NEXT = -1;
    private final int FLIP_PREVIOUS = -2;
    public Scene[] mAllScenes;
    public int mCurrentSceneIndex;
    public MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);

        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);

        // The banner view must exist in the layout that setContentView has just loaded.
        mAdLoader = new AdmobLoader(true).loadAd(this, R.id.down_ad_banner, false);

        initScenes();
        initSceneFlipAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right
        );

        initSounds();
    }

    private void initScenes() {
        // Fragments declared in the layout exist once setContentView returns, so these lookups by
        // id find them.
        mSceneStart = (FragmentStartScene) getSupportFragmentManager().findFragmentById(R.id.start_scene);
        mSceneStinkChoose = (FragmentStinkChoose) getSupportFragmentManager().findFragmentById(R.id.game_scene);
        mSceneStink = (FragmentStinkScene) getSupportFragmentManager().findFragmentById(R.id.end_scene);


        // Order 0, 1, 2 must match the flipper's children, because onBackPressed and the flip
        // methods treat these indexes as positions.
        mAllScenes = new Scene[3];
        mAllScenes[0] = mSceneStart;
        mAllScenes[1] = mSceneStinkChoose;
        mAllScenes[2] = mSceneStink;
    }

    private void initSounds() {
        mPlayer = MediaPlayer.create(this, R.raw.fly);
        mPlayer.setLooping(true);
    }

    /**
     * Loads each animation once at startup so flips reuse them instead of reloading resources.
     */
    private void initSceneFlipAnimations(int... animIds) {
        mFlipAnims = new SparseArray<Animation>();
        for (int i = 0; i < animIds.length; i++) {
            int animId = animIds[i];
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            mFlipAnims.append(animId, anim);
        }
    }

    /**
     * Links the incoming scene's listener before the flip, so that scene gets onSceneAppear when
     * the animation ends. flipDirection is FLIP_NEXT, FLIP_PREVIOUS or an absolute index; for
     * example, at index 1, FLIP_NEXT links scene 2. FLIP_NEXT needs a scene after the current one,
     * and FLIP_PREVIOUS needs one before it.
     */
    public void setSceneFlipInAnim(int animId, int flipDirection) {
        Animation anim = mFlipAnims.get(animId);

        switch (flipDirection){
            case FLIP_NEXT:
                mAllScenes[mCurrentSceneIndex + 1].linkSceneAnimation(anim);
                break;
            case FLIP_PREVIOUS:
                mAllScenes[mCurrentSceneIndex - 1].linkSceneAnimation(anim);
                break;
            default:
                mAllScenes[flipDirection].linkSceneAnimation(anim);
                break;
        }
        mSceneFlipper.setInAnimation(anim);
    }

    public void setSceneFlipOutAnim(int animId) {
        mSceneFlipper.setOutAnimation(mFlipAnims.get(animId));
    }


    /**
     * Animations are set before flipping because the flipper applies them during the flip.
     * onSceneHide runs while the index still names the old scene, and onSceneShow runs after
     * flipFlipper has updated it.
     */
    public void showNextScene(){
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);
        mAllScenes[mCurrentSceneIndex].onSceneHide(false);
        flipFlipper(FLIP_NEXT);
        mAllScenes[mCurrentSceneIndex].onSceneShow(false);
    }

    public void showPreviousScene(){
        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_PREVIOUS);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mAllScenes[mCurrentSceneIndex].onSceneHide(false);
        flipFlipper(FLIP_PREVIOUS);
        mAllScenes[mCurrentSceneIndex].onSceneShow(false);
    }

    /**
     * Always uses the leftward slide pair, whatever the direction of the jump.
     */
    public void showSceneByIndex(int sceneIndex){
        setSceneFlipInAnim(R.anim.slide_in_left, sceneIndex);
        setSceneFlipOutAnim(R.anim.slide_out_right);
        mAllScenes[mCurrentSceneIndex].onSceneHide(false);
        flipFlipper(sceneIndex);
        mAllScenes[mCurrentSceneIndex].onSceneShow(false);
    }

    private void flipFlipper(int direction) {
        switch (direction){
            case FLIP_NEXT:
                mSceneFlipper.showNext();
                break;
            case FLIP_PREVIOUS:
                mSceneFlipper.showPrevious();
                break;
            default:
                mSceneFlipper.setDisplayedChild(direction);
                break;
        }
        // Reads the index back from the flipper rather than counting, so it always equals the
        // child actually displayed.
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mAdLoader.onDestroy();
        // After release the player cannot be used again.
        mPlayer.stop();
        mPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPausing true tells the scene that this is an activity pause, not a scene switch. The
        // stink scene stops its sound and animation here.
        mAllScenes[mCurrentSceneIndex].onSceneHide(true);
        mAdLoader.onPause();
        // Pauses the player if the current scene left it running. Pausing a player that never
        // started is invalid and would break later starts.
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls onSceneAppear directly because no in-animation runs on resume. On first launch the
        // index is still 0, so the start scene gets both calls.
        mAllScenes[mCurrentSceneIndex].onSceneShow(true);
        mAllScenes[mCurrentSceneIndex].onSceneAppear();
        mAdLoader.onResume();
    }

    @Override
    public void onBackPressed() {
        // The scene gets first chance, and returning true consumes the key. Otherwise index 0
        // finishes the activity, while 1 and 2 step back one scene and request the interstitial
        // 200 ms later, which shows only if it is loaded.
        if (!mAllScenes[mCurrentSceneIndex].onBackPressed()) {
            switch (mCurrentSceneIndex) {
                case 0:
                    finish();
                    break;
                case 1:
                case 2:
                    showPreviousScene();
                    mAdLoader.showInterstitialDelayed(200);
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume the menu key
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Base for the scene fragments. The type parameter is the activity type, cast in onAttach so
     * subclasses reach its fields through mActivity, which is null after detach.
     */
    public static class FragmentScene<SceneController> extends Fragment implements Scene {

        protected SceneController mActivity;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = (SceneController) activity;

            // Removes itself when the animation ends, so each link produces exactly one
            // onSceneAppear on this scene.
            mInAnimListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                    onSceneAppear();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }

        @Override
        public void onViewCreated(final View v, final Bundle state) {
            // Waits for the first layout with a nonzero size, then unregisters so onLayoutInflated
            // runs once. The version check is needed because removeOnGlobalLayoutListener exists
            // only from JELLY_BEAN; older releases use the older method name.
            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if ((v.getHeight() > 0) && (v.getWidth() > 0)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        onLayoutInflated();
                    }
                }
            });
        }

        public void onLayoutInflated(){}

        @Override
        public void onDetach() {
            super.onDetach();
            mActivity = null;
        }

        @Override
        public void onSceneShow(boolean isResuming) {
        }

        @Override
        public void onSceneHide(boolean isPausing) {
        }

        @Override
        public void onSceneAppear() {
        }

        @Override
        public void linkSceneAnimation(Animation anim) {
            anim.setAnimationListener(mInAnimListener);
        }

        private Animation.AnimationListener mInAnimListener;

        @Override
        public boolean onBackPressed() {
            return false;
        }

        public float getDimen(int dimenId) {
            return getResources().getDimension(dimenId);
        }

        /**
         * Returns null instead of throwing when the fragment has no view yet or its view was
         * destroyed.
         */
        public View findViewById(int viewId) {
            return getView() != null ? getView().findViewById(viewId) : null;
        }
    }

    /**
     * Contract between the activity and its scenes. onSceneShow and onSceneHide bracket both scene
     * switches and activity pause or resume, and the flag tells the two apart.
     */
    interface Scene {

        void onSceneAppear();

        void onSceneShow(boolean isResuming);

        void onSceneHide(boolean isPausing);

        void linkSceneAnimation(Animation anim);

        boolean onBackPressed();
    }
}
