// Stand-in for Yandex AppMetrica (analytics service, not rebuilt): activation is kept, nothing is sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {

    private static YandexMetricaConfig config;

    public static void activate(Context context, YandexMetricaConfig yandexMetricaConfig) {
        config = yandexMetricaConfig;
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
