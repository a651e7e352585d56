/*
 * Checks ConfigRequestListener and ConfigResponseHandler. A fetched config becomes current and
 * resolves the promise, and the experiment is then answered at once. A cached config is restored
 * only when its app key matches. A failed request rejects the promise, and a callback added
 * afterwards still receives the error.
 */
package com.dortevia.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dortevia.sdk.datatypes.ConfigData;
import com.dortevia.sdk.utils.promises.Promise;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigFlowTest {

    private final ConfigManager manager = ConfigManager.getInstance();

    /**
     * Keeps whichever outcome arrived last, either the config or the exception.
     */
    static class Outcome implements Promise.Callback<ConfigData> {
        Object value;

        @Override public void onResolve(ConfigData config) { value = config; }

        @Override public void onReject(Exception error) { value = error; }
    }

    @Test
    public void requestedConfigBecomesCurrentAndResolvesThePromise() throws Exception {
        SdkTestSupport.start();
        Promise<ConfigData> promise = new Promise<ConfigData>();
        Outcome outcome = new Outcome();
        promise.addCallback(outcome);
        ConfigData config = new ConfigData(new JSONObject().put(SdkTestSupport.HIDDEN, new JSONObject()));
        // This call both makes the config current and resolves the promise.
        new ConfigRequestListener(manager, promise).onSuccess(config);

        assertSame(config, manager.getCurrentConfig());
        assertSame(config, outcome.value);

        // with a config there, the experiment answers at once: no options are assigned, so the baseline
        ConfigManagerTest.Listener listener = new ConfigManagerTest.Listener();
        manager.getExperimentVariation("checkout", false, listener);
        assertEquals("[baseline null]", listener.heard.toString());
    }

    @Test
    public void cachedConfigIsRestoredOnlyForTheSameAppKey() throws Exception {
        SdkTestSupport.start();
        ConfigData other = new ConfigData(new JSONObject().put(SdkTestSupport.HIDDEN, "another-key"));
        // The key differs from app-key, so the cached config is not adopted.
        new ConfigResponseHandler(manager, "app-key").onResult(other, null);
        assertFalse(other == manager.getCurrentConfig());

        ConfigData same = new ConfigData(new JSONObject().put(SdkTestSupport.HIDDEN, "app-key"));
        new ConfigResponseHandler(manager, "app-key").onResult(same, null);
        assertSame(same, manager.getCurrentConfig());
    }

    @Test
    public void failedConfigRequestRejectsThePromise() {
        Promise<ConfigData> promise = new Promise<ConfigData>();
        Outcome outcome = new Outcome();
        Exception error = new Exception("offline");
        new ConfigRequestListener(manager, promise).onError(error);
        // The callback is added after the rejection and still receives the error.
        promise.addCallback(outcome);
        assertSame(error, outcome.value);
    }
}
