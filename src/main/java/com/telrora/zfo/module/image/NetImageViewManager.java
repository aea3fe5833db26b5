/*
 * Exposes Fresco's SimpleDraweeView to React Native under the JS name RCTNetImageView. Each new
 * instance uses ic_default_audio as both its placeholder and its failure image. The src prop loads
 * an image URI, and borderRadius rounds the corners.
 */
package com.telrora.zfo.module.image;

import android.support.annotation.Nullable;

import com.telrora.zfo.R;
import com.telrora.zfo.utils.DensityUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class NetImageViewManager extends SimpleViewManager<SimpleDraweeView> {

    @Override
    public String getName() {
        return "RCTNetImageView";
    }

    @Override
    protected SimpleDraweeView createViewInstance(ThemedReactContext reactContext) {
        SimpleDraweeView draweeView = new SimpleDraweeView(reactContext);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.ic_default_audio);
        hierarchy.setFailureImage(R.drawable.ic_default_audio);
        return draweeView;
    }

    @ReactProp(name = "src")
    public void setSrc (SimpleDraweeView view, @Nullable String src) {
        view.setImageURI(src);
    }

    /**
     * The radius arrives in dp and is converted to pixels with DensityUtil.dip2px. A fresh
     * RoundingParams replaces any earlier one, and the default of 0 leaves the corners square.
     */
    @ReactProp(name = "borderRadius", defaultFloat = 0f)
    public void setBorderRadius (SimpleDraweeView view, float radius) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(radius));
        hierarchy.setRoundingParams(roundingParams);
    }

}
