// The part of Android that Robolectric leaves out: the app's own services run when the app binds or starts them.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyrero.movebond.AndroidApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application of the host: before the app's own onCreate binds its services, each service of the manifest is
 * handed to bindService as a binder that creates the service on first use (one instance per service, as Android
 * keeps it). {@link #settle()} runs the main looper and the services the app started.
 */
public class AndroidHost extends AndroidApplication {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application app;

    @Override
    public void onCreate() {
        app = this;
        services.clear();
        try {
            ServiceInfo[] infos = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : infos) {
                ComponentName name = new ComponentName(this, info.name);
                shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(name), name, new LazyBinder(info.name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The running instance of a service of the app, created (onCreate) if it isn't yet. */
    public static synchronized Service service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                Class<? extends Service> cls = Class.forName(className).asSubclass(Service.class);
                controller = Robolectric.buildService(cls, new Intent().setClassName(app, className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // kept before onCreate, which may already bind or call the service itself
            services.put(className, controller);
            controller.create();
        }
        return controller.get();
    }

    /** Lets the main looper run and hands each startService of the app to its service, until both are idle. */
    public static void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app.getPackageName())) {
                service(started.getComponent().getClassName());
                synchronized (AndroidHost.class) {
                    services.get(started.getComponent().getClassName()).withIntent(started).startCommand(0, round + 1);
                }
            }
        }
    }

    /** Stands for a service's binder until the service is first called; then creates it and passes calls on. */
    private static class LazyBinder extends Binder {
        private final String className;
        private IBinder target;

        LazyBinder(String className) {
            this.className = className;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            synchronized (this) {
                if (target == null) {
                    Service service = service(className);
                    target = service.onBind(new Intent().setClassName(service, className));
                }
            }
            return target.transact(code, data, reply, flags);
        }
    }
}
