/*
 * Holds the three axis angles, each paired with a Rotation built from it.
 */
package chat;

/**
  * Container for the three rotation components associated with a 3D object's
  * orientation.
  */

public class Orientation {
  protected Rotation xRotation, yRotation, zRotation;
  protected double xAngle, yAngle, zAngle;

  public Orientation() {
    this(0, 0, 0);
  }

  public Orientation(double xAngle, double yAngle, double zAngle) {
    this.xAngle = xAngle;
    this.yAngle = yAngle;
    this.zAngle = zAngle;
    xRotation = new Rotation(xAngle);
    yRotation = new Rotation(yAngle);
    zRotation = new Rotation(zAngle);
  }

  /**
   * The copy shares the source's Rotation objects instead of building new ones.
   */
  public Orientation(Orientation o) {
    xRotation = o.xRotation;
    yRotation = o.yRotation;
    zRotation = o.zRotation;
    xAngle = o.xAngle;
    yAngle = o.yAngle;
    zAngle = o.zAngle;
  }
}
