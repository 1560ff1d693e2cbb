package com.bribetia.withsound2021.simplemetaldetector;

import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.util.Capabilities;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand in for the device's OpenGL ES driver (EGL), which Robolectric lacks, where Rajawali asks
 * it: the GLES version before its SurfaceView takes a renderer, and whether a GL context is
 * current when the surface goes. Nothing is drawn. Listed in src/test/resources/robolectric.properties.
 */
public class RajawaliGlShadows {
    @Implements(Capabilities.class)
    public static class ShadowCapabilities {
        @Implementation
        protected static int getGLESMajorVersion() {
            return 2;
        }
    }

    @Implements(Renderer.class)
    public static class ShadowRenderer {
        @Implementation
        protected static boolean hasGLContext() {
            return false;
        }
    }
}
