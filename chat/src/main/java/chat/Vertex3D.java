package chat;

/**
  * Point or vector in 3D space: x to the right, y up, z into the screen.
  */

public class Vertex3D {
  protected double x, y, z;

  public Vertex3D() {
    this(0, 0, 0);
  }

  public Vertex3D(Vertex3D vertex) {
    this(vertex.x, vertex.y, vertex.z);
  }

  public Vertex3D(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
    * Returns the dot product with another vertex.
    */
  public double dot(Vertex3D v) {
    // Zero when the vectors are perpendicular.
    return x*v.x + y*v.y + z*v.z;
  }

  /**
    * Rotates the vertex about the x, then the y, then the z axis.
    */
  public void applyOrientation(Orientation o) {
    // Each rotation keeps one coordinate in t, so that the old value is read before it is
    // overwritten. Changing the order of the x, y and z rotations changes the result.
    double t;
    t = y*o.xRotation.cos - z*o.xRotation.sin;
    z = y*o.xRotation.sin + z*o.xRotation.cos;
    y = t;
    t = x*o.yRotation.cos + z*o.yRotation.sin;
    z = -x*o.yRotation.sin + z*o.yRotation.cos;
    x = t;
    t = x*o.zRotation.cos - y*o.zRotation.sin;
    y = x*o.zRotation.sin + y*o.zRotation.cos;
    x = t;
  }
}
