package chat;

/**
  * Rotation by an angle in degrees about one axis, kept as its sine and cosine.
  */

public class Rotation {
  protected double cos, sin;

  /**
   * The angle is in degrees. For example, 90 gives a cos of about 6e-17 and a sin of 1.
   */
  public Rotation(double angle) {
    cos = Math.cos(angle*Math.PI/180);
    sin = Math.sin(angle*Math.PI/180);
  }
}
