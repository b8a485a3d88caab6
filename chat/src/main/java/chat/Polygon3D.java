package chat;

import java.awt.Color;
import java.awt.Graphics;

/**
  * 3D polygon.  Contains a list of vertices.
  */

public class Polygon3D {
  /**
   * A polygon holds at most 32 vertices, including those that clipping adds. Exceeding this throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final int MAX_VERTICES = 32;
  protected int[] xs = new int[MAX_VERTICES],
      ys = new int[MAX_VERTICES];
  protected Vertex3D[] vertices = new Vertex3D[MAX_VERTICES];
  protected Vertex3D normal = new Vertex3D();
  protected double brightness;
  protected Color color;
  protected double depth;
  private int vertexCount;

  /**
    * Creates a new empty polygon.
    */
  public Polygon3D() {
    super();
    color = Color.black;
  }

  /**
    * Creates a new polygon identical to <code>polygon</code>.
    */
  public Polygon3D(Polygon3D polygon) {
    // Copies all slots and deep-copies the vertices. The colour copy keeps only red, green and
    // blue, so alpha is dropped.
    for (int i=0; i<xs.length; i++) {
      xs[i] = polygon.xs[i];
      ys[i] = polygon.ys[i];
      if (polygon.vertices[i] != null)
        vertices[i] = new Vertex3D(polygon.vertices[i]);
    }
    normal = new Vertex3D(polygon.normal);
    brightness = polygon.brightness;
    vertexCount = polygon.getVertexCount();
    color = new Color(polygon.color.getRed(), polygon.color.getGreen(),
        polygon.color.getBlue());
    depth = polygon.depth;
  }

  /**
    * Adds a vertex to the current polygon.
    */
  public void addVertex(Vertex3D vertex) {
    vertices[vertexCount++] = new Vertex3D(vertex);
  }

  /**
    * Clips the polygon against a plane.  Returns true if the polygon is still
    * visible after clipping, or false if the polygon has been completely
    * clipped.
    *
    * @param plane Clipping plane.
    */
  public boolean clip(Plane3D plane) {
    int i = 0, p = 0;
    Vertex3D r = new Vertex3D();
    // Starting from a copy carries over the colour, normal, depth and brightness; only the
    // vertices are rebuilt.
    Polygon3D result = new Polygon3D(this);
    boolean visible = false;
    // The plane test is vertex·plane.origin >= plane.offset. Needs at least one vertex. Edge i-1
    // to i wraps to vertex 0 on the last pass.
    double dist = vertices[i].dot(plane.origin);
    boolean topside = dist >= plane.offset, side;
    while (i < vertexCount) {
      if (topside) {
        result.vertices[p++] = new Vertex3D(vertices[i%vertexCount]);
        visible = true;
      }
      i++;
      double nextDist = vertices[i % vertexCount].dot(plane.origin);
      side = nextDist >= plane.offset;
      if (side != topside) {
        // Segment passes through the plane
        double t = (plane.offset-dist)/(nextDist-dist);
        r.x = vertices[i-1].x+t*(vertices[i%vertexCount].x-vertices[i-1].x);
        r.y = vertices[i-1].y+t*(vertices[i%vertexCount].y-vertices[i-1].y);
        r.z = vertices[i-1].z+t*(vertices[i%vertexCount].z-vertices[i-1].z);
        result.vertices[p++] = new Vertex3D(r);
        visible = true;
      }
      topside = side;
      dist = nextDist;
    }
    // If no vertex is on the kept side, the count becomes 0 and clip returns false.
    result.setVertexCount(p);

    // assign trimmed vertices to the polygon
    for (int k=0; k<result.getVertexCount(); k++) {
      // xs and ys are copied unchanged and hold valid values only after the next project().
      xs[k] = result.xs[k];
      ys[k] = result.ys[k];
      if (k < result.getVertexCount())
        vertices[k] = new Vertex3D(result.vertices[k]);
    }
    normal = result.normal;
    brightness = result.brightness;
    vertexCount = result.getVertexCount();
    color = new Color(result.color.getRed(), result.color.getGreen(),
        result.color.getBlue());
    depth = result.depth;
    return visible;
  }

  /**
    * Returns the number of vertices in the current polygon.
    */
  public int getVertexCount() {
    return vertexCount;
  }

  /**
    * Draws the current polygon on a graphics context.
    * @param g Graphics object.
    */
  public void draw(Graphics g) {
    // Brightness above 1 would push a channel past 255 and the Color constructor throws. shade
    // only bounds brightness from below.
    g.setColor(new Color((int) (brightness*color.getRed()),
        (int) (brightness*color.getGreen()),
        (int) (brightness*color.getBlue())));
    g.fillPolygon(xs, ys, vertexCount);
  }

  /**
   * Rotates every point in the polygon.
   *
   * @param x Rotation about the x-axis.
   * @param y Rotation about the y-axis.
   * @param z Rotation about the z-axis.
   */
  public void rotate(int x, int y, int z) {
    applyOrientation(new Orientation(x, y, z));
  }

  public void applyOrientation(Orientation o) {
    int i;
    for (i=0; i<vertexCount; i++) {
      vertices[i].applyOrientation(o);
    }
    // The normal turns with the vertices. translate leaves it alone because a shift does not
    // change direction.
    normal.applyOrientation(o);
  }

  /**
    * Internal method for shading the polygon from the light source.  The
    * brightness never falls below 0.5.
    *
    * @param light The light source reference.
    */
  public void shade(Light light) {
    // The 0.5 floor keeps faces turned from the light half lit. Example: a dot product of 3 with
    // strength 4 gives 0.75.
    brightness = Math.max(0.5,
        light.position.dot(normal)/light.strength);
  }

  /**
   * Slots beyond the new count keep their old contents.
   */
  public void setVertexCount(int vertexCount) {
    this.vertexCount = vertexCount;
  }

  public void translate(Vertex3D delta) {
    for (int i=0; i<vertexCount; i++) {
      vertices[i].x += delta.x;
      vertices[i].y += delta.y;
      vertices[i].z += delta.z;
    }
  }
}
