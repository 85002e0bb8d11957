package com.torravio.f24.euro;
import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
/** The JVM has no Android native libraries to load: SoLoader's start-up is a no-op here. */
@Implements(com.facebook.soloader.SoLoader.class)
public class ShadowSoLoader {
  @Implementation protected static void init(Context context, int flags) {}
}
