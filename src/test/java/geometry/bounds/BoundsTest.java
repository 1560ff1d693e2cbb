/*
 * Exercises BoundingBox and BoundingSphere with Rajawali geometry under Robolectric. A box can be
 * built from a cube's vertices, from a min and max, or from another box's corners.
 * transformCorners gives axis-aligned transformedMin and transformedMax. render builds a debug
 * cube that matches the transformed box. A sphere's radius scales with the largest axis scale of
 * its transform. A GLES20 shadow for the whole class answers string queries while no GL context
 * exists.
 */
package geometry.bounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Cube;
import org.rajawali3d.renderer.Renderer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoundsTest.ShadowGLES20Strings.class)
public class BoundsTest {

    // There is no GL here: the driver's strings read before drawing are empty.
    @Implements(GLES20.class)
    public static class ShadowGLES20Strings extends ShadowGLES20 {
        @Implementation
        protected static String glGetString(int name) {
            return "";
        }
    }

    /**
     * The 1e-5 tolerance absorbs rounding from the square roots and the 45-degree rotation.
     */
    private static void assertVector(double x, double y, double z, Vector3 v) {
        assertEquals(x, v.x, 1e-5);
        assertEquals(y, v.y, 1e-5);
        assertEquals(z, v.z, 1e-5);
    }

    @Test
    public void boxOfGeometryFollowsTransformAndRendersDebugCube() {
        // A cube of size 2 is centred on the origin, so its vertices span -1 to 1 on each axis.
        BoundingBox box = new BoundingBox(new Cube(2f).getGeometry());
        assertVector(-1, -1, -1, box.getMin());
        assertVector(1, 1, 1, box.getMax());

        // Turned 45 degrees about y and moved 10 along x: x and z span +-sqrt 2 around the new centre.
        box.transformCorners(new Matrix4().setToTranslation(10, 0, 0).rotate(Vector3.Axis.Y, 45));
        double r2 = Math.sqrt(2);
        // Each corner (±1, y, ±1) lies √2 from the y axis. The 45-degree turn puts two of them on
        // the x axis and two on the z axis, which gives the ±√2 spans around x = 10, z = 0.
        assertVector(10 - r2, -1, -r2, box.transformedMin);
        assertVector(10 + r2, 1, r2, box.transformedMax);

        // Rendering happens inside a renderer's frame, which owns the materials.
        Renderer renderer = new Renderer(RuntimeEnvironment.getApplication()) {
            @Override protected void initScene() { }
            @Override public void onOffsetsChanged(float x, float y, float xs, float ys, int xp, int yp) { }
            @Override public void onTouchEvent(MotionEvent event) { }
        };
        MaterialManager.getInstance().registerRenderer(renderer);
        // render is what creates the debug cube, so getDebugObject is read only after this call.
        box.render(new Camera(), new Matrix4(), new Matrix4(), new Matrix4(), new Matrix4());
        MaterialManager.getInstance().unregisterRenderer(renderer);
        Cube debug = (Cube) box.getDebugObject();
        // The debug cube sits at the transformed centre (10, 0, 0). It is scaled to the
        // transformed extents: 10+√2 minus 10-√2 gives 2√2 on x and z, and 2 on y.
        assertVector(10, 0, 0, debug.getPosition());
        assertVector(2 * r2, 2, 2 * r2, debug.getScale());
        assertTrue(debug.isDoubleSided());
        assertEquals(2, debug.getDrawingMode());
    }

    @Test
    public void boxOfCornersOrMinMaxAndSphereAfterTransform() {
        BoundingBox fromMinMax = new BoundingBox(new Vector3(0, 0, 0), new Vector3(2, 4, 6));
        // The corners of the min/max box rebuild the same extents.
        BoundingBox fromCorners = new BoundingBox(fromMinMax.corners);
        assertVector(0, 0, 0, fromCorners.getMin());
        assertVector(2, 4, 6, fromCorners.getMax());

        // The radius reaches the farthest vertex and grows with the largest axis scale.
        BoundingSphere sphere = new BoundingSphere(new Cube(2f).getGeometry());
        // The transform moves by (5, 0, 0) and scales by (1, 3, 2). The cube's farthest vertex is
        // √3 from its centre, and the largest scale is 3, so the radius is 3√3, about 5.196.
        sphere.updateFromTransform(new Matrix4().setToTranslationAndScaling(5, 0, 0, 1, 3, 2));
        assertEquals(3 * Math.sqrt(3), sphere.getRadius(), 1e-5);
        assertVector(5, 0, 0, sphere.center);
    }
}
