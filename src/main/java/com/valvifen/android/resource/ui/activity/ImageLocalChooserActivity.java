/*
 * Shows local image files full-screen in a swipeable pager and lets the user toggle each one into
 * a selection list with a maximum size. The launching intent supplies every path, the
 * already-selected paths, the start page and the maximum. rend builds an adapter whose per-page
 * check icon adds or removes that page's path in the shared selectedImages list and refreshes the
 * counter. The confirm button returns the list with RESULT_OK. Back finishes at once unless a
 * toggle has happened, in which case it asks first.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.HackyViewPager;
import com.valvifen.android.resource.utility.PlayerTimeUtils;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.senab.photoview.PhotoView;

public class ImageLocalChooserActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(ImageLocalChooserActivity.class);

    private HackyViewPager hk_lchooser;
    private TextView tv_lchooser_checked;
    private TextView tv_lchooser_number;
    private TextView tv_lchooser_determine;
    /**
     * Index of the page on screen. It starts from the "position" extra and onPageSelected keeps it
     * current.
     */
    private int mposition;
    private ArrayList<String> allImages;
    /**
     * Every page's check listener edits this one list, and the same list is put into the result
     * bundle on confirm.
     */
    private ArrayList<String> selectedImages;
    /**
     * Set on any add or remove, even one later undone. closeActivity then asks before leaving.
     */
    private boolean changestate=false;

    // default used when no maximum is passed in the intent
    private static final int MAX_SELECTED_COUNT = 9;
    private int maxImageCount=0;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_localimages_chooser;
    }

    @Override
    public void find() {
        hk_lchooser = (HackyViewPager) getView(R.id.hk_lchooser);
        tv_lchooser_checked = (TextView) getView(R.id.tv_lchooser_checked);
        tv_lchooser_number = (TextView) getView(R.id.tv_lchooser_number);
        tv_lchooser_determine = (TextView) getView(R.id.tv_lchooser_determine);
    }

    @Override
    public void bind() {
        hk_lchooser.setOnPageChangeListener(onPageChangeListener);
        tv_lchooser_determine.setOnClickListener(onClickListener);
    }

    @Override
    public void rend() {
        // These extras are read here, and the views assigned in find are written below, so find
        // must have run before rend.
        allImages = getIntent().getStringArrayListExtra("allImages");
        selectedImages = getIntent().getStringArrayListExtra("selectedImages");
        mposition = getIntent().getIntExtra("position",0);
        maxImageCount= getIntent().getIntExtra("maxImageCount",0);

        // A missing or zero extra falls back to MAX_SELECTED_COUNT: an extra of 0 gives 9, and an
        // extra of 3 stays 3.
        maxImageCount=maxImageCount==0?MAX_SELECTED_COUNT:maxImageCount;

        // Missing extras become empty lists, so the size() and contains() calls below never meet
        // null.
        if(allImages==null){
            allImages = new ArrayList<String>();
        }

        if(selectedImages==null){
            selectedImages = new ArrayList<String>();
        }

        tv_lchooser_checked.setText("已选 "+selectedImages.size()+"/"+maxImageCount);
        // The page counter is 1-based, so position 0 of 5 images reads "1/5".
        tv_lchooser_number.setText((mposition+1)+"/"+allImages.size());

        hk_lchooser.setIsShowIndicator(false);
        // Two pages on each side stay built, so instantiateItem and destroyItem run only as pages
        // leave that range.
        hk_lchooser.setOffscreenPageLimit(2);
        PagerAdapter madapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return allImages!=null?allImages.size():0;
            }

            @Override
            public Object instantiateItem(ViewGroup container,final int position) {
                View view = getLayoutInflater().inflate(R.layout.item_localimages_chooser,container,false);
                PhotoView pv_lchooser = (PhotoView) view.findViewById(R.id.pv_lchooser);

                // The pager position indexes straight into allImages. The file loads through
                // Glide, with a default icon if loading fails.
                final String img = allImages.get(position);
                logger.debug("[img]="+img);

                Glide.with((Activity)_container_).load(new File(img)).error(R.mipmap.icon_res_default).into(pv_lchooser);

                final ImageView iv_check = (ImageView) view.findViewById(R.id.iv_lchooser_check);
                // The icon reflects the list at the moment the page is built. Pages rebuilt after
                // a swipe back therefore show the current state.
                final int iv_check_icon = (selectedImages.contains(img)?R.mipmap.icon_picture_selected:R.mipmap.icon_picture_unselected);
                Glide.with((Activity)_container_).load(iv_check_icon).placeholder(R.mipmap.icon_picture_unselected).error(R.mipmap.icon_picture_unselected).into(iv_check);
                iv_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Adding is refused with a toast once the list is full; for example, with
                        // 9 of 9 selected a tenth tap changes nothing. Removing is always allowed.
                        // Both branches redraw the icon and the counter.
                        boolean check = selectedImages.contains(img);
                        if(!check){

                            if(selectedImages.size()>=maxImageCount){
                                toast("最多只能选择"+maxImageCount+"张");
                                return;
                            }

                            changestate=true;
                            // The add runs only after the cap check passes, so this listener never
                            // grows the list when it already holds maxImageCount paths or more.
                            selectedImages.add(img);
                            Glide.with((Activity)_container_).load(R.mipmap.icon_picture_selected).error(R.mipmap.icon_picture_selected).into(iv_check);
                        }else{
                            changestate=true;
                            if(selectedImages.contains(img)){
                                selectedImages.remove(img);
                            }
                            Glide.with((Activity)_container_).load(R.mipmap.icon_picture_unselected).error(R.mipmap.icon_picture_unselected).into(iv_check);
                        }
                        tv_lchooser_checked.setText("已选 "+selectedImages.size()+"/"+maxImageCount);
                    }
                });
                // The inflated view is both attached and returned as the page key.
                // isViewFromObject matches it by identity, and destroyItem removes it.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container,int position,Object object) {
                logger.debug("destroyItem:"+position);
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view,Object object) {
                return view==object;
            }
        };
        hk_lchooser.setAdapter(madapter);
        // The pager opens on the page given in the intent, matching the counter set above.
        hk_lchooser.setCurrentItem(mposition);
    }

    @Override
    public void post() {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps that PlayerTimeUtils.isFastDoubleClick reports as too quick are ignored.
            if(PlayerTimeUtils.isFastDoubleClick(v))return;

            switch (v.getId()){
                case R.id.tv_lchooser_determine:

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The list is returned as it stands, unchanged from the intent when no toggle
                    // happened.
                    bundle.putStringArrayList("selectedImages",selectedImages);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
        public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageSelected(int position) {
            // Stores the new page and refreshes the 1-based counter against the full image count.
            mposition = position;
            tv_lchooser_number.setText((position+1) + "/" + allImages.size());
        }
    };

    @Override
    public void _destroy() {
        super._destroy();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // The back key is routed through closeActivity, and false is returned whatever the key.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            closeActivity();
        }
        return false;
    }

    // asks for confirmation before discarding changed selections
    private void closeActivity(){
        // With no toggle, the activity finishes at once. Otherwise a dialog appears: its positive
        // button finishes without setting a result, and its negative button only dismisses the
        // dialog.
        if(!changestate){
            finish();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this._container_);
            builder.setTitle("是否放弃已选操作?");
            builder.setPositiveButton(getString(R.string._determine_),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string._cancel_),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
