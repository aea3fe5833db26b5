package com.telrora.zfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's host for the tests and the example: creates the modules and view managers of
 * MainApplication's packages, initializes the modules and keeps the events that reach JS.
 */
public class JsHost {
    /**
     * The cast in the constructor requires this to be MainApplication, or another
     * ReactApplication.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Insertion order follows the packages, so RunJsCalls destroys modules in creation order. A
     * repeated name replaces the earlier entry.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> views = new LinkedHashMap<>();
    /** Each event that reached JS, as "name: data". */
    public final List<String> events = new ArrayList<>();

    public JsHost() {
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Each call handed to the instance is stored as "first argument: second argument", which
        // the tests read as event name and data.
        context.initializeWithInstance((proxy, method, args) -> events.add(args[0] + ": " + args[1]));
        for (ReactPackage reactPackage : ((ReactApplication) app).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
                module.initialize();
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                views.put(manager.getName(), manager);
            }
        }
        // Runs work that initialize posted, so callers start with an idle main looper.
        idle();
    }

    /** The player notification that NotificationModule posts, or null. */
    public Notification player() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and the package-name hash must match what NotificationModule posts, or this
        // returns null.
        return shadowOf(manager).getNotification("rn_player", app.getPackageName().hashCode());
    }

    public static int imageOf(View view, int id) {
        // The resource id the drawable was created from. A view without a drawable fails here.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, at most ten seconds, until Fresco's pipeline has fetched and decoded the image at uri,
     * then lets its callbacks run on the main thread.
     */
    public static void settle(String uri) throws InterruptedException {
        DataSource<?> dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(uri)), null);
        // 500 waits of 20 ms each is at most ten seconds. It returns without error even if the
        // fetch has not finished.
        for (int i = 0; i < 500 && !dataSource.isFinished(); i++) {
            Thread.sleep(20);
        }
        // Five rounds let callbacks that pipeline threads post to the main looper run. The count
        // is fixed, not waited on.
        for (int i = 0; i < 5; i++) {
            idle();
            Thread.sleep(20);
        }
        // Closing releases this data source's reference to the decoded image.
        dataSource.close();
    }
}
