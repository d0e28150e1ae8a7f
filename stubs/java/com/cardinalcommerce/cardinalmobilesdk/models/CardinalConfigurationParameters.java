// Stand-in for Cardinal's CardinalConfigurationParameters (Cardinal's SDK is not served).
package com.cardinalcommerce.cardinalmobilesdk.models;

import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalEnvironment;
import com.cardinalcommerce.cardinalmobilesdk.enums.CardinalUiType;
import org.json.JSONArray;

/**
 * Stores the settings passed to Cardinal.configure; this stub has no getters, so the values affect
 * nothing and only a non-null object matters.
 */
public class CardinalConfigurationParameters {
    private CardinalEnvironment environment = CardinalEnvironment.PRODUCTION;
    private int requestTimeout;
    private boolean enableDFSync;
    private CardinalUiType uiType = CardinalUiType.BOTH;
    private JSONArray renderType;

    public void setEnvironment(CardinalEnvironment environment) {
        this.environment = environment;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setEnableDFSync(boolean enableDFSync) {
        this.enableDFSync = enableDFSync;
    }

    public void setUiType(CardinalUiType uiType) {
        this.uiType = uiType;
    }

    public void setRenderType(JSONArray renderType) {
        this.renderType = renderType;
    }
}
