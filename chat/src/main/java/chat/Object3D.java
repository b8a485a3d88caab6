package chat;

import java.awt.Graphics;
import java.util.Vector;

/**
  * 3D object consisting of a collection of polygons.
  */

public class Object3D {
  /**
   * The object owns its polygons: addPolygon stores a copy, so callers' polygons never change
   * through it.
   */
  private Vector polygons;

  /**
    * Creates a new empty 3D object.
    */
  public Object3D() {
    super();
    polygons = new Vector();
  }

  /**
    * Creates a new 3D object made up of the polygons in another object.
    */
  public Object3D(Object3D object) {
    this();
    append(object);
  }

  /**
    * Creates a new 3D object consisting of a single polygon.
    */
  public Object3D(Polygon3D polygon) {
    this();
    addPolygon(polygon);
  }

  /**
    * Appends a second object to the current one.
    */
  public synchronized void append(Object3D object) {
    for (int p=0; p<object.polygonCount(); p++)
      addPolygon(new Polygon3D(object.getPolygon(p)));
  }

  /**
    * Adds a polygon to the current object.
    */
  public synchronized void addPolygon(Polygon3D polygon) {
    polygons.addElement(new Polygon3D(polygon));
  }

  /**
    * Projects the object into its final screen coordinates.
    * 
    * @param width X-dimension of the viewport in pixels.
    * @param height Y-dimension of the viewport in pixels.
    * @param light Light source reference.
    * @param mirror <code>true</code> to reflect horizontally; <code>false</code> otherwise.
    */
  public void project(int width, int height, Light light, boolean mirror) {
    // Perspective divides by z and scales both axes by half the width, keeping the aspect ratio. y
    // is negated because screen y grows downward. Example: width 200 and height 100 map (1,1,4) to
    // (125,25). Every vertex needs z > 0.
    final int cx = width/2, cy = height/2;
    double maxz;
    for (int p=0; p<polygonCount(); p++) {
      // Depth is the farthest vertex z. It starts at 0, so negative z counts as 0.
      maxz = 0;
      for (int v=0; v<getPolygon(p).getVertexCount(); v++) {
        maxz = Math.max(maxz, getPolygon(p).vertices[v].z);
        getPolygon(p).xs[v] = (int) (cx + cx*(
            getPolygon(p).vertices[v].x/getPolygon(p).vertices[v].z));
        getPolygon(p).ys[v] = (int) (cy - cx*(
            getPolygon(p).vertices[v].y/getPolygon(p).vertices[v].z));
        if (mirror) getPolygon(p).xs[v] = width - getPolygon(p).xs[v];
      }
      getPolygon(p).depth = maxz;
      // Brightness is recomputed on every projection from the current normal.
      getPolygon(p).shade(light);
    }
  }

  /**
    * Clips the object against a viewing volume.  Returns the clipped object.
    * @param clip Array containing 5 clipping planes.
    */
  public Object3D clip(Plane3D[] clip) {
    Object3D obj = new Object3D();
    for (int p=0; p<polygonCount(); p++) {
      boolean inview, crossed;
      inview = true;
      crossed = false;
      // Back-face test with the eye at the origin: a polygon facing away is dropped without
      // clipping.
      if (getPolygon(p).vertices[0].dot(getPolygon(p).normal) > 0)
        inview = false;
      else {
        // A polygon needs clipping if any vertex has z <= 2 or lies outside |x| < z, |y| < z.
        // Polygons wholly inside are kept as they are.
        for (int v=0; v<getPolygon(p).getVertexCount() && !crossed; v++)
          crossed = (getPolygon(p).vertices[v].z <= 2 ||
              getPolygon(p).vertices[v].z <= Math.abs(getPolygon(p).vertices[v].x) ||
              getPolygon(p).vertices[v].z <= Math.abs(getPolygon(p).vertices[v].y));
        if (crossed) {
          // Polygon reaches outside the view volume
          inview = getPolygon(p).clip(clip[0]);
          if (inview) {
            inview = getPolygon(p).clip(clip[1]);
            if (inview) {
              inview = getPolygon(p).clip(clip[2]);
              if (inview) {
                inview = getPolygon(p).clip(clip[3]);
                if (inview)
                  inview = getPolygon(p).clip(clip[4]);
              }
            }
          }
        }
      }
      if (inview)
        obj.addPolygon(getPolygon(p));
    }
    return obj;
  }

  /**
    * Returns the number of polygons in the current object.
    */
  public synchronized int polygonCount() {
    return polygons.size();
  }

  /**
    * Returns the given polygon.
    * @param p Polygon index.
    */
  public synchronized Polygon3D getPolygon(int p) {
    return (Polygon3D) polygons.elementAt(p);
  }

  /**
    * Painter's polygon depth sorting algorithm.  Sorts the polygons stored in
    * the object from most to least depth.
    */
  public synchronized void sortByDepth() {
    // Binary insertion into a list kept in falling depth, so the farthest polygon is drawn first.
    // The step shrinks to 1, so the search ends where the previous entry is at least as deep and
    // the next is no deeper.
    Vector result = new Vector(polygonCount());
    int step, pos;
    boolean done;
    for (int p=0; p<polygonCount(); p++) {
      step = result.size()/2;
      pos = step;
      done = false;
      while (!done) {
        step = Math.max(1, step/2);
        if (pos-step>=0 && getPolygon(p).depth>((Polygon3D) result.elementAt(pos-1)).depth)
          pos -= step;
        else if (pos+step<=result.size() &&
            getPolygon(p).depth<((Polygon3D) result.elementAt(pos)).depth)
          pos += step;
        else done = true;
      }
      result.insertElementAt(getPolygon(p), pos);
    }
    polygons = result;
  }

  /**
    * Draws all polygons in the current object on a graphics context.  They
    * should be appropriately ordered beforehand using <code>sortByDepth()</code>.
    * @param g Graphics object.
    */
  public void draw(Graphics g) {
    // Uses the screen coordinates from the last project() call.
    for (int p=0; p<polygonCount(); p++)
      getPolygon(p).draw(g);
  }

  /**
   * Rotates every point in the object.
   *
   * @param x Rotation about the x-axis.
   * @param y Rotation about the y-axis.
   * @param z Rotation about the z-axis.
   */
  public void rotate(int x, int y, int z) {
    applyOrientation(new Orientation(x, y, z));
  }

  public void applyOrientation(Orientation o) {
    for (int p=0; p<polygonCount(); p++)
      getPolygon(p).applyOrientation(o);
  }

  public void translate(Vertex3D delta) {
    for (int p=0; p<polygonCount(); p++)
      getPolygon(p).translate(delta);
  }
}
