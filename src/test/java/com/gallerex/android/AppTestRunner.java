package com.gallerex.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.server.StandIn;

/**
 * Robolectric with the API stand-in running and the base-URL setting pointed at it before the
 * app's classes load.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        System.setProperty("eventapp.base_url", StandIn.server().baseUrl());
        // Retrofit posts callbacks to the main thread only when it sees the device's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Each test starts like a new process: no API client cached with an earlier test's token,
        // no FileProvider roots in an earlier test's app folders, no view-model factory holding an
        // earlier test's Application, no outcome of an earlier download.
        ClassLoader app = sandbox.getRobolectricClassLoader();
        app.loadClass("com.gallerex.android.api.RetroService").getMethod("disposeOkhttpClient").invoke(null);
        Field roots = app.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field factory = app.loadClass("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory").getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Class<?> downloads = app.loadClass("com.gallerex.android.download.DownloadsActivity");
        for (String flag : new String[] {"displayInitialFilesError", "displayResetFilesError", "displayRefreshFilesError", "cancelClicked"}) {
            downloads.getField(flag).setBoolean(null, false);
        }
    }
}
