/*
 * Checks the three simpler pieces JS reaches, each fetched from a JsHost by its JS name. These are
 * the app information sent to a callback, the market page or its fallback toast, and the network
 * image view's source and corner radius.
 */
package com.telrora.zfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telrora.zfo.module.image.NetImageViewManager;
import com.telrora.zfo.module.info.AppInformationModule;
import com.telrora.zfo.module.info.RNMarketCommentModule;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    JsHost host = new JsHost();

    @Test
    public void appInformationGoesToTheCallback() {
        List<Object> results = new ArrayList<>();
        ((AppInformationModule) host.modules.get("AppInformationModule")).getAppBaseInformation(args -> results.add(args[0]));
        Map<String, Object> expected = new LinkedHashMap<>();
        expected.put("appVersion", "1.0.0");
        expected.put("appName", "zfo");
        expected.put("appId", "com.telrora.zfo");
        expected.put("appFlavor", "华为");
        // The callback must be called once, with one map holding these four entries.
        assertEquals(List.of(expected), results);
    }

    @Test
    public void marketPageOpensOrToastsWithoutAMarket() {
        RNMarketCommentModule module = (RNMarketCommentModule) host.modules.get("RNMarketCommentModule");
        module.show();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals("market://details?id=com.qmtt.qmtt", started.getDataString());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With this set, starting an activity that nothing resolves throws, so the second show
        // takes the no-market path.
        shadowOf(host.app).checkActivities(true);
        module.show();
        assertEquals("您没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void netImageViewLoadsItsSrcWithRoundedCorners() {
        NetImageViewManager manager = (NetImageViewManager) host.views.get("RCTNetImageView");
        SimpleDraweeView view = manager.createView(new ThemedReactContext(host.app));
        // A placeholder is in place before any source is set.
        assertTrue(view.getHierarchy().hasPlaceholderImage());
        manager.setSrc(view, "file:///sdcard/cover.png");
        manager.setBorderRadius(view, 8);
        // The URI is looked for in the controller's string form.
        assertTrue(view.getController().toString().contains("file:///sdcard/cover.png"));
        assertEquals(16f, view.getHierarchy().getRoundingParams().getCornersRadii()[0], 0f);
    }
}
