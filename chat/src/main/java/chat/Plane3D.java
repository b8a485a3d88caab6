package chat;

/**
  * Plane in 3D space.<P>
  * 
  * Plane is defined by a vertex and a dot product offset.  When clipping,
  * a vertex is kept if its dot product with that vertex is at least the
  * offset.
  */

public class Plane3D {
  protected Vertex3D origin;
  protected double offset;
}
