/*
 * Reads a file of JS-style calls and performs each one against a JsHost under Robolectric. Each
 * line is parsed with CALL and ARG, then dispatched by reflection to a module method or to a view
 * manager's props. Any URL argument is fetched through Fresco and the main looper is drained.
 * report then prints what the call produced: events, a toast, a started activity and the player
 * notification. Lines that do not match CALL are skipped unprinted.
 */
package com.telrora.zfo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.telrora.zfo.JsHost;
import com.telrora.zfo.R;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the JS side for the README's start command: runs the calls of the file named by -Dcalls, one
 * a line, on the modules and views of MainApplication's packages, by module and @ReactMethod name (a
 * view by its manager's name and @ReactProp names), and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class RunJsCalls {
    /**
     * Group 1 is the module or view name and group 2 the method, absent for a view. Group 3 is the
     * text up to the last closing parenthesis, so NotificationModule.exit() gives
     * NotificationModule, exit and an empty argument text.
     */
    static final Pattern CALL = Pattern.compile("(\\w+)(?:\\.(\\w+))?\\((.*)\\)");
    static final Pattern ARG = Pattern.compile("(?:\"(\\w+)\"\\s*:\\s*)?(\"[^\"]*\"|[^\\s,{}]+)");

    JsHost host;

    @Test
    public void run() throws Exception {
        host = new JsHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            Matcher call = CALL.matcher(line.trim());
            if (!call.matches()) {
                continue;
            }
            System.out.println("> " + line.trim());
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (Matcher arg = ARG.matcher(call.group(3)); arg.find(); ) {
                names.add(arg.group(1));
                values.add(arg.group(2).replaceAll("^\"|\"$", ""));
            }
            // These counts let report print only what this line added.
            int events = host.events.size();
            int toasts = ShadowToast.shownToastCount();
            // A view call uses the keys; a module call takes the values by position and ignores
            // any keys.
            if (call.group(2) == null) {
                render(host.views.get(call.group(1)), names, values);
            } else {
                invoke(host.modules.get(call.group(1)), call.group(2), values);
            }
            // An argument holding "://" is waited on as an image URI, so the view or notification
            // read next shows the decoded cover.
            for (String value : values) {
                if (value.contains("://")) {
                    JsHost.settle(value);
                }
            }
            JsHost.idle();
            report(events, toasts);
        }
        for (NativeModule module : host.modules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    void invoke(NativeModule module, String name, List<String> values) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0, v = 0; i < types.length; i++) {
                    args[i] = types[i] == Callback.class ? (Callback) result -> System.out.println(
                            "  callback: " + Arrays.toString(result)) : convert(values.get(v++), types[i]);
                }
                method.invoke(module, args);
            }
        }
    }

    /**
     * Only props whose names appear among the keys are set, each from the first matching key;
     * parameter 1 of a prop setter is the value.
     */
    void render(ViewManager manager, List<String> names, List<String> values) throws Exception {
        View view = manager.createView(new ThemedReactContext(host.app));
        for (Method method : manager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && names.contains(prop.name())) {
                method.invoke(manager, view, convert(values.get(names.indexOf(prop.name())), method.getParameterTypes()[1]));
            }
        }
        SimpleDraweeView image = (SimpleDraweeView) view;
        // getMainUri is not public, so reflection is used to show which image the controller
        // loads.
        Method mainUri = AbstractDraweeController.class.getDeclaredMethod("getMainUri");
        mainUri.setAccessible(true);
        System.out.println("  view " + manager.getName() + ": image " + mainUri.invoke(image.getController())
                + ", corner radius " + image.getHierarchy().getRoundingParams().getCornersRadii()[0] + " px");
    }

    /**
     * "8" becomes Integer 8 for an int parameter; a type other than int or float gets the string
     * as it stands.
     */
    static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        return type == float.class ? (Object) Float.parseFloat(value) : value;
    }

    void report(int events, int toasts) {
        for (String event : host.events.subList(events, host.events.size())) {
            System.out.println("  event " + event);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes what it returns, so each start is printed once.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        if (started != null) {
            System.out.println("  activity started: " + started);
        }
        Notification player = host.player();
        if (player == null) {
            System.out.println("  player notification: none");
            return;
        }
        // Inflating the RemoteViews gives real views to read; the pause icon means the song plays.
        View view = player.contentView.apply(host.app, null);
        System.out.println("  player notification: " + JsHost.textOf(view, R.id.nc_song_name) + " / "
                + JsHost.textOf(view, R.id.nc_song_type) + " / "
                + (JsHost.imageOf(view, R.id.nc_control_play_pause) == R.drawable.ic_nc_pause ? "pause" : "play") + " icon");
    }
}
