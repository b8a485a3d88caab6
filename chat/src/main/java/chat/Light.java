package chat;

/**
  * Directional light source.  A polygon facing <code>position</code> is lit
  * with the brightness <code>position</code>&middot;normal/<code>strength</code>.
  */

public class Light {
  protected Vertex3D position;
  /**
   * Divides the dot product in Polygon3D.shade, so it must not be zero.
   */
  protected double strength;

  public Light(Vertex3D position, double strength) {
    this.position = position;
    this.strength = strength;
  }
}
