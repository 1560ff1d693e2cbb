/*
 * Keeps an axis-aligned box around a mesh in two spaces: its local space (min, max and eight
 * corners) and the space after a transform (transformedMin and transformedMax). Local bounds come
 * from the geometry's vertex buffer, from a pair of points or from eight given corners, and
 * computeCorners turns min and max into the corner array. transformCorners must run before render
 * or toString, because both read only the transformed bounds. render draws a unit wireframe cube,
 * stretched and moved to fill those transformed bounds.
 */
package geometry.bounds;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.primitives.Cube;
import org.rajawali3d.math.vector.Vector3;

public class BoundingBox {
    /**
     * Passed as the model matrix when the debug cube is drawn; nothing in this class changes it
     * after construction.
     */
    protected final Matrix4 matrix;
    protected AtomicInteger color;
    protected Geometry3D geometry;
    protected Cube debugObject;
    /**
     * Indices 0 to 3 lie on the min.y face and 4 to 7 on the max.y face, with the same x and z
     * pattern on each face.
     */
    protected final Vector3[] corners;
    protected final Vector3 transformedMin;
    protected final Vector3 transformedMax;
    protected final Vector3[] transformedCorners;
    protected final Vector3 scratchA;
    protected final Vector3 scratchB;
    protected final Vector3 min;
    protected final Vector3 max;
    protected int cornerIndex;

    public BoundingBox() {
        // Passes eight nulls, so every corner starts as a zero vector and min and max stay at
        // their sentinel values until something sets them.
        this(new Vector3[8]);
    }

    public BoundingBox(Vector3 min, Vector3 max) {
        this();
        this.min.setAll(min.x, min.y, min.z);
        this.max.setAll(max.x, max.y, max.z);
        computeCorners();
    }

    public BoundingBox(Geometry3D geometry) {
        this();
        this.geometry = geometry;
        updateFromGeometry(this.geometry);
    }

    /**
     * Null entries are skipped when building min and max but still become zero vectors in corners,
     * so the corners and the range can disagree. If all eight are null, min stays at
     * Double.MAX_VALUE and max at -Double.MAX_VALUE.
     */
    public BoundingBox(Vector3[] corners) {
        int i;
        for (i = 0; i < 8; ++i) {
            // compute min and max
            Vector3 p = corners[i];
            if (p != null) {
                if (p.x < this.min.x)
                    this.min.x = p.x;
                if (p.y < this.min.y)
                    this.min.y = p.y;
                if (p.z < this.min.z)
                    this.min.z = p.z;
                if (p.x > this.max.x)
                    this.max.x = p.x;
                if (p.y > this.max.y)
                    this.max.y = p.y;
                if (p.z > this.max.z)
                    this.max.z = p.z;
            }
            this.corners[i] = corners[i] == null ? new Vector3() : corners[i].clone();
            this.transformedCorners[i] = new Vector3();
        }
    }

    /**
     * Only widens min and max in place and never shrinks them, so callers reset both to the
     * sentinels first.
     */
    private void computeMinMax(FloatBuffer pos, Vector3 min, Vector3 max) {
        if (pos == null)
            return;
        ((Buffer) pos).rewind();
        Vector3 tmp = new Vector3();
        while (pos.hasRemaining()) {

            tmp.x = pos.get();
            tmp.y = pos.get();
            tmp.z = pos.get();

            if (tmp.x < min.x)
                min.x = tmp.x;
            if (tmp.y < min.y)
                min.y = tmp.y;
            if (tmp.z < min.z)
                min.z = tmp.z;


            if (tmp.x > max.x)
                max.x = tmp.x;
            if (tmp.y > max.y)
                max.y = tmp.y;
            if (tmp.z > max.z)
                max.z = tmp.z;
        }
    }

    public void updateFromGeometry(Geometry3D geometry) {
        // Resetting to opposite extremes lets the first vertex set both bounds; for example, a
        // single vertex (1, 2, 3) gives min = max = (1, 2, 3).
        this.min.setAll(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        this.max.setAll(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

        FloatBuffer pos = geometry.getVertices();

        // With no vertex buffer the corners keep their old values while min and max stay at the
        // sentinels.
        if (pos != null) {
            computeMinMax(pos, this.min, this.max);
            computeCorners();
        }
    }

    public void computeCorners() {
        // @0
        this.corners[0].setAll(this.min.x, this.min.y, this.min.z);
        // @1
        this.corners[1].setAll(this.min.x, this.min.y, this.max.z);
        // @2
        this.corners[2].setAll(this.max.x, this.min.y, this.max.z);
        // @3
        this.corners[3].setAll(this.max.x, this.min.y, this.min.z);

        // @4
        this.corners[4].setAll(this.min.x, this.max.y, this.min.z);
        // @5
        this.corners[5].setAll(this.min.x, this.max.y, this.max.z);
        // @6
        this.corners[6].setAll(this.max.x, this.max.y, this.max.z);
        // @7
        this.corners[7].setAll(this.max.x, this.max.y, this.min.z);

    }

    {
        // Java runs an instance initializer before every constructor body, so the final arrays and
        // vectors exist by the time the constructors fill them.
        this.color = new AtomicInteger(0xFFFFFF00);
        this.transformedMin = new Vector3();
        this.transformedMax = new Vector3();
        this.scratchA = new Vector3();
        this.scratchB = new Vector3();
        this.matrix = new Matrix4();
        this.corners = new Vector3[8];
        this.transformedCorners = new Vector3[8];
        this.min = new Vector3(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        this.max = new Vector3(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix) {
        // The cube is built on the first draw and then reused; color is read only here, so later
        // changes to it do not reach the cube.
        if (debugObject == null) {
            debugObject = new Cube(1.0f);
            Material mat = new Material();
            debugObject.setMaterial(mat);
            // will always be yellow
            debugObject.setColor(color.get());
            debugObject.setDrawingMode(GLES20.GL_LINE_LOOP);
            debugObject.setDoubleSided(true);
        }

        // A unit cube scaled by the extents and centred on their midpoint covers the box; for
        // example, transformedMin (0, 0, 0) and transformedMax (2, 4, 6) give scale (2, 4, 6) and
        // position (1, 2, 3).
        debugObject.setScale(Math.abs(this.transformedMax.x - this.transformedMin.x), Math.abs(this.transformedMax.y - this.transformedMin.y), Math.abs(this.transformedMax.z - this.transformedMin.z));
        debugObject.setPosition(
                this.transformedMin.x + ((this.transformedMax.x - this.transformedMin.x) * 0.5),
                this.transformedMin.y + ((this.transformedMax.y - this.transformedMin.y) * 0.5),
                this.transformedMin.z + ((this.transformedMax.z - this.transformedMin.z) * 0.5)
        );


        this.debugObject.render(camera, vpMatrix, projMatrix, vMatrix, this.matrix, null);

    }

    /**
     * Returns the live vector, so writing to it changes the box without recomputing the corners.
     */
    public Vector3 getMax() {
        return this.max;
    }

    public Vector3 getMin() {
        return this.min;
    }

    public Object3D getDebugObject() {
        return this.debugObject;
    }


    public void transformCorners(final Matrix4 matrix) {

        this.transformedMin.setAll(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        this.transformedMax.setAll(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);


        for (this.cornerIndex = 0; this.cornerIndex < 8 ; ++this.cornerIndex) {
            Vector3 corner = this.corners[this.cornerIndex],
                    result = this.transformedCorners[this.cornerIndex];


            // Copying first leaves the local corners untouched, so they can be transformed again
            // by another matrix.
            result.setAll(corner);
            result.multiply(matrix);


            // Bounding all eight transformed corners gives an axis-aligned box, which under a
            // rotation is larger than the rotated box itself.
            if (result.x < this.transformedMin.x)
                this.transformedMin.x = result.x;
            if (result.y < this.transformedMin.y)
                this.transformedMin.y = result.y;
            if (result.z < this.transformedMin.z)
                this.transformedMin.z = result.z;

            if (result.x > this.transformedMax.x)
                this.transformedMax.x = result.x;
            if (result.y > this.transformedMax.y)
                this.transformedMax.y = result.y;
            if (result.z > this.transformedMax.z)
                this.transformedMax.z = result.z;
        }

    }

    @Override
    public String toString() {
        // Reports the transformed bounds, not the local min and max.
        return "BoundingBox min: " + this.transformedMin + " max: " + this.transformedMax;
    }


}
