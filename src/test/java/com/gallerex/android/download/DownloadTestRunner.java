package com.gallerex.android.download;

import com.gallerex.android.AppTestRunner;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The app's test host in a sandbox of its own where, as on a device, Retrofit delivers callbacks on
 * the main thread (the download screen builds Handlers in them), and each test starts like a new
 * process, with no V2 client cached from an earlier test's token.
 */
public class DownloadTestRunner extends AppTestRunner {

    public DownloadTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(DownloadTestRunner.class)
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Retrofit picks its platform once per sandbox, from java.vm.name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, sandbox.getRobolectricClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        sandbox.getRobolectricClassLoader().loadClass("com.gallerex.android.api.RetroService")
                .getMethod("disposeOkhttpClient").invoke(null);
    }
}
