package com.dortevia.sdk;

import java.util.Map;

/**
 * The app's listener for a code experiment: it hears the variation to run, or the baseline.
 */
public interface DorteviaCodeExperimentListener {
    void experimentVariation(String variationName, Map<String, Object> params);

    void baselineVariation(Map<String, Object> params);
}
