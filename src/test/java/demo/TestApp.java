package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.os.Looper;

import com.fensatec.FNAnalysis;
import com.fensatec.FNContext;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fnserver.SdkServer;

/**
 * Does the host's part of a start under Robolectric, which creates no manifest providers: starts
 * the SDK server stand-in, creates each provider the manifest declares, then the application.
 * Test classes using it are annotated @LazyApplication(LazyApplication.LazyLoad.ON).
 */
public class TestApp {
    public static Application start(FNAnalysis.IAnalysisFactory... extraProviders) throws Exception {
        SdkServer.start(18089);
        // Robolectric keeps static state between tests; each start gets a fresh SDK context.
        try {
            FNContext.destroyInstance();
        } catch (NullPointerException notInitialized) {
            // the previous context never had an application
        }
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<provider[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            ((ContentProvider) Class.forName(m.group(1)).getDeclaredConstructor().newInstance()).onCreate();
        }
        for (FNAnalysis.IAnalysisFactory factory : extraProviders) {
            FNContext.getInstance().getAnalysis().addAnalysisFactory(factory);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
