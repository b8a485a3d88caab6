/*
 * Builds a blue four-vertex polygon whose edges run between two opposite corners, and gives it a
 * unit normal with no vertical component.
 */
package chat;

import java.awt.Color;

public class Square3D extends Polygon3D
{
    public Square3D(Vertex3D corner1, Vertex3D corner2)
	{
		Vertex3D up = new Vertex3D();
		Vertex3D across = new Vertex3D();
		
		// Corners
		addVertex(new Vertex3D(corner1));
		addVertex(new Vertex3D(corner1.x, corner2.y, corner1.z));
		addVertex(new Vertex3D(corner2));
		addVertex(new Vertex3D(corner2.x, corner1.y, corner2.z));
		
		// Build surface vectors
		up.x = 0;
		up.y = corner2.y - corner1.y;
		up.z = 0;
		
		across.x = corner2.x - corner1.x;
		across.y = 0;
		across.z = corner2.z - corner1.z;
		
		// Cross product
		double normalX = across.z * up.y;
		double normalY = 0;
		double normalZ = -(up.y * across.x);
		
		// Normalize
		double normalizer = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
		
		// For corners (0,0,0) and (2,3,0), normalX is 0 and normalZ is -6, so dividing by the
		// normalizer 6 gives normal (0,0,-1).
		normal.x = normalX / normalizer;
		normal.y = normalY / normalizer;
		normal.z = normalZ / normalizer;
		
		color = new Color(0, 0, 255);
    }
}
