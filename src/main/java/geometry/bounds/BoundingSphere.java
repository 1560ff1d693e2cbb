/*
 * Bounds a mesh with a sphere whose local radius is the largest distance of any vertex from the
 * local origin. updateFromTransform then moves the centre to the transformed origin and scales the
 * radius by the largest axis scale of the matrix. render draws a wireframe unit sphere at that
 * centre and size.
 */
package geometry.bounds;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.math.vector.Vector3;

public class BoundingSphere {
    protected final Matrix4 matrix = new Matrix4();
    protected Geometry3D geometry;
    protected int color = 0xFFFFFF00;
    protected Sphere debugSphere;
    /**
     * Stays 0 until updateFromTransform runs, so getRadius and render give a zero radius before
     * that.
     */
    protected double scale;
    protected final Vector3 center = new Vector3();
    protected final Vector3 scratch = new Vector3();
    protected final double[] components = new double[3];
    protected double radius;


    public BoundingSphere() {

    }

    public BoundingSphere(Geometry3D geometry) {
        this();
        this.geometry = geometry;
        updateFromGeometry(this.geometry);
    }

    public void updateFromGeometry(Geometry3D geometry) {
        Vector3 tmp = new Vector3();

        double max =0.0;

        // A geometry with no vertex buffer throws NullPointerException at the rewind below.
        FloatBuffer pos = geometry.getVertices();
        // ensure rewind state
        ((Buffer) pos).rewind();

        while (pos.hasRemaining()) {
            tmp.x = pos.get();
            tmp.y = pos.get();
            tmp.z = pos.get();

            // Distance is measured from the local origin, not from the centroid of the vertices.
            double len = tmp.length();
            if (len > max)
                max = len;
        }
        this.radius = max;
    }

    public void render(Camera camera, Matrix4 project, Matrix4 view, Matrix4 vMatrix, Matrix4 parentMatrix) {
        if (this.debugSphere == null) {
            debugSphere = new Sphere(1, 8, 8);
            Material mat = new Material();
            debugSphere.setMaterial(mat);
            debugSphere.setColor(0xFFFFFF00);
            debugSphere.setDrawingMode(GLES20.GL_LINE_LOOP);
            debugSphere.setDoubleSided(true);
        }

        debugSphere.setPosition(center);
        debugSphere.setScale(this.radius * this.scale);
        debugSphere.render(camera, project, view, vMatrix, matrix, null);
    }

    public double getRadius() {
        return this.radius * this.scale;
    }

    public Object3D getDebugObject() {
        return this.debugSphere;
    }

    public void updateFromTransform(final Matrix4 mat) {
        this.center.setAll(0.0, 0.0, 0.0);
        this.center.multiply(mat);

        mat.getScaling(this.scratch);

        // The largest of the three axis scales keeps the sphere around the mesh under uneven
        // scaling; for example, scaling (1, 3, 2) gives 3.
        this.scale = this.scratch.x > this.scratch.y ? this.scratch.x : this.scratch.y;

        this.scale = this.scale > this.scratch.z ? this.scale : this.scratch.z;

    }

    @Override
    public String toString() {
        return "BoundingSphere radius: " + Double.toString(this.getRadius());
    }
}
