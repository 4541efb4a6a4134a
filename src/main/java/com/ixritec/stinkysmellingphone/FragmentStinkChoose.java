/*
 * Second scene: six choice views, each tagged with an ImageIdHolder that pairs a background
 * drawable with a foreground drawable. A click hands that pair to the activity's stink scene
 * through setImageIDs and then advances to it. This works because the stink scene is a fragment
 * found in the activity layout, so its image views exist before any click.
 */
package com.ixritec.stinkysmellingphone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FragmentStinkChoose extends SceneControllerActivity.FragmentScene<SceneControllerActivity> implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.layout_stink_choose_scene, container, false);

        v.findViewById(R.id.stinkchoose1).setOnClickListener(this);
        v.findViewById(R.id.stinkchoose2).setOnClickListener(this);
        v.findViewById(R.id.stinkchoose3).setOnClickListener(this);
        v.findViewById(R.id.stinkchoose5).setOnClickListener(this);
        v.findViewById(R.id.stinkchoose6).setOnClickListener(this);
        v.findViewById(R.id.stinkchoose7).setOnClickListener(this);

        // onClick reads these tags back. Choices 3, 5 and 7 share the fish_back background and
        // differ only in their foreground.
        v.findViewById(R.id.stinkchoose1).setTag(new FragmentStinkScene.ImageIdHolder(R.drawable.skunk_back, R.drawable.skunk));
        v.findViewById(R.id.stinkchoose2).setTag(new FragmentStinkScene.ImageIdHolder(R.drawable.homless_back, R.drawable.homless));
        v.findViewById(R.id.stinkchoose3).setTag(new FragmentStinkScene.ImageIdHolder(R.drawable.fish_back, R.drawable.fish));
        v.findViewById(R.id.stinkchoose5).setTag(new FragmentStinkScene.ImageIdHolder(R.drawable.fish_back, R.drawable.manure));
        v.findViewById(R.id.stinkchoose6).setTag(new FragmentStinkScene.ImageIdHolder(R.drawable.bucket_back, R.drawable.bucket));
        v.findViewById(R.id.stinkchoose7).setTag(new FragmentStinkScene.ImageIdHolder(R.drawable.fish_back, R.drawable.socks));

        // Goes through the activity's back handling, which steps to the previous scene and may
        // show an interstitial.
        v.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mActivity.onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener above carries an ImageIdHolder tag, so the cast holds. A
        // listener added to an untagged view would pass null into setImageIDs.
        FragmentStinkScene.ImageIdHolder ids = (FragmentStinkScene.ImageIdHolder) v.getTag();
        mActivity.mSceneStink.setImageIDs(ids);
        mActivity.showNextScene();
    }
}
